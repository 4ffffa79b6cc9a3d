/*
 * Base activity that forwards every FragmentHost call to a delegate built in attachBaseContext, so
 * the view and progress controller exist before onCreate runs. It records the last lifecycle
 * callback in status and cancels the ids in requestIds through BaseApi when destroyed. When a
 * subclass turns on shouldListenNetwork, onCreate registers a connectivity receiver that flushes
 * queued PendingCallbacks once mobile or wifi is connected, and onDestroy unregisters it.
 * Subclasses change behaviour through createDelegate2 and the three hooks at the end.
 */
package com.bellano.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.bellano.FragmentHost;
import com.bellano.BaseProgressController;
import com.bellano.api.BaseApi;
import com.brivazo.uikit.progressbar.ProgressController;
import com.brivazo.vegetaglass.BaseActivity;

import java.util.ArrayList;

@Deprecated
public class MGBaseAct extends BaseActivity implements FragmentHost {

	public static enum ACT_STATUS{
		START,
		RESUME,
		PAUSE,
		STOP,
		DESTROY
	}

	/**
	 * Holds the last lifecycle callback seen; it stays null from construction until onStart,
	 * because onCreate records nothing.
	 */
	protected ACT_STATUS status;
	protected FragmentHost delegate2;
	protected ProgressController progressBar;

	protected boolean destroyed = false;

	protected android.view.View contentView;

	/**
	 * Network
	 */
	private BroadcastReceiver networkReceiver = null;
	public interface PendingCallback {
		void run();
	}
	/**
	 * Callbacks waiting for connectivity; they run in insertion order, and one flush empties the
	 * whole list.
	 */
	private ArrayList<PendingCallback> pendingCallbacks = new ArrayList<PendingCallback>();
	private boolean flushing = false;
	/**
	 * Returns at once while a flush is running, so a callback that calls back into this method
	 * cannot re-enter the loop; it also returns whenever shouldListenNetwork is false. If a
	 * callback throws, the list isn't cleared and flushing stays true, so later calls return
	 * without running anything.
	 */
	public void runPendingCallbacks() {

		if (flushing || !this.shouldListenNetwork()) {
			return;
		}

		flushing = true;
		for (PendingCallback callback : pendingCallbacks) {
			if (callback != null) {
				callback.run();
			}
		}
		pendingCallbacks.clear();
		flushing = false;
	}


	/**
	 * Ids of requests owned by this screen; onDestroy cancels each one and then empties the list.
	 */
	protected final ArrayList<Integer> requestIds = new ArrayList<Integer>();

	@Override
	public void showProgress() {
		// The flag is inverted: with the default isLoadingEnabled() of true, this calls
		// showProgressDelayed(false).
		delegate2.showProgressDelayed(! isLoadingEnabled());
	}

	@Override
	public void showProgressDelayed(boolean enable) {
		delegate2.showProgressDelayed(enable);
	}

	@Override
	public void hideProgress() {
		delegate2.hideProgress();
	}

	@Override
	public android.view.View getView() {
		return delegate2.getView();
	}

	@Override
	public ProgressController getProgress() {
		return delegate2.getProgress();
	}

	@Override
	public boolean isAppInForeground() {
		return delegate2.isAppInForeground();
	}

	@Override
	public void register(Object targetView) {
		delegate2.register(targetView);
	}

	@Override
	public void unregister(Object targetView) {
		delegate2.unregister(targetView);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// The delegate must exist here, before onCreate, because the two fields below and every
		// FragmentHost method read it; a subclass's createDelegate2 therefore runs before its
		// onCreate.
		delegate2 = createDelegate2();
		contentView = delegate2.getView();
		progressBar = delegate2.getProgress();
	}

	/**
	 * Hook for subclasses to supply another FragmentHost; the default wraps this activity in a
	 * BaseProgressController.
	 */
	protected FragmentHost createDelegate2() {
		return new BaseProgressController(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawable(null);

		// With the default hook no receiver is made, networkReceiver stays null, and onDestroy
		// skips the unregister step.
		if (shouldListenNetwork()) {
			networkReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					if (connectivityManager != null) {
						// network types 0 (mobile) and 1 (wifi)
						NetworkInfo mobInfo = connectivityManager.getNetworkInfo(0);
						NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
						// Either network being connected is enough; a broadcast where both are
						// null or disconnected leaves the pending callbacks queued.
						if ((mobInfo != null && mobInfo.isConnected()) || (wifiInfo != null && wifiInfo.isConnected())) {
							runPendingCallbacks();
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(networkReceiver, filter);
		}

		// Paired with the unregister in onDestroy, which calls delegate2 directly instead of going
		// through this class's register wrapper.
		if (shouldRegister()) {
			register(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Set in onStop only when isAppInForeground reports false, and reset on the next onResume.
	 */
	boolean needsRefresh = false;
	@Override
	protected void onResume() {
		super.onResume();
		status = ACT_STATUS.RESUME;

		if (needsRefresh){
			needsRefresh = false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		status = ACT_STATUS.START;
	}

	@Override
	protected void onPause() {
		super.onPause();
		status = ACT_STATUS.PAUSE;
	}

	@Override
	protected void onStop() {
		super.onStop();
		status = ACT_STATUS.STOP;

		if (!isAppInForeground()) {
			needsRefresh = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		status = ACT_STATUS.DESTROY;
		destroyed = true;

		// Clearing after the loop means a second pass finds nothing left to cancel.
		for (Integer requestId : requestIds) {
			BaseApi.cancelRequest(getApplicationContext(), requestId);
		}
		requestIds.clear();

		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}

		if (shouldRegister()) {
			delegate2.unregister(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Shows or hides the window's own title bar (its action bar); a screen that draws its own
	 * title bar hides it.
	 */
	public void setTitleBarVisible(boolean visible) {
		// When getActionBar returns null, the call does nothing for either value.
		android.app.ActionBar bar = getActionBar();
		if (bar != null) {
			if (visible) {
				bar.show();
			} else {
				bar.hide();
			}
		}
	}

	// ================================================   override ========================================
	protected boolean isLoadingEnabled() {
		return true;
	}

	/**
	 * When true, onCreate registers this activity with the delegate and onDestroy unregisters it.
	 */
	protected boolean shouldRegister() {
		return false;
	}

	/**
	 * Public because runPendingCallbacks checks it; while it returns false no receiver exists and
	 * every flush returns at once.
	 */
	public boolean shouldListenNetwork() {
		return false;
	}
}
