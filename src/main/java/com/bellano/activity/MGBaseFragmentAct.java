/*
 * Base screen for page activities that forwards FragmentHost calls to a delegate built in
 * attachBaseContext, before onCreate, and caches the delegate's view and progress controller. It
 * records the last lifecycle callback in status and cancels every id in requestIds through BaseApi
 * on destroy. Only when shouldListenNetwork is overridden to return true, onCreate registers a
 * connectivity receiver that flushes queued PendingCallbacks once mobile or wifi is connected, and
 * onDestroy unregisters it. Its own getProgress answers null rather than the delegate's
 * controller.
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
import com.brivazo.vegetaglass.PageActivity;

import java.util.ArrayList;

public class MGBaseFragmentAct extends PageActivity implements FragmentHost {

	public static enum ACT_STATUS{
		START,
		RESUME,
		PAUSE,
		STOP,
		DESTROY
	}

	/**
	 * Stays null until onStart, since onCreate records no state.
	 */
	protected ACT_STATUS status;
	protected FragmentHost delegate;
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
	private ArrayList<PendingCallback> pendingCallbacks = new ArrayList<PendingCallback>();
	private boolean flushing = false;
	/**
	 * Returns at once while a flush is running or when shouldListenNetwork is false; a throwing
	 * callback leaves flushing true and the list uncleared, so later calls return without running
	 * anything.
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
	 * Not final, so a subclass may replace the list; onDestroy cancels whatever list is in place
	 * at that time.
	 */
	protected ArrayList<Integer> requestIds = new ArrayList<Integer>();

	@Override
	public void showProgress() {
		// The flag is inverted: with the default isLoadingEnabled() of true, this calls
		// showProgressDelayed(false).
		delegate.showProgressDelayed(! isLoadingEnabled());
	}

	@Override
	public void showProgressDelayed(boolean enable) {
		delegate.showProgressDelayed(enable);
	}

	@Override
	public void hideProgress() {
		delegate.hideProgress();
	}

	@Override
	public android.view.View getView() {
		return delegate.getView();
	}

	/**
	 * Returns null instead of asking the delegate; progressBar, set in attachBaseContext straight
	 * from the delegate, is the way to reach its controller.
	 */
	@Override
	public ProgressController getProgress() {
		return null;
	}

	@Override
	public boolean isAppInForeground() {
		return delegate.isAppInForeground();
	}

	@Override
	public void register(Object targetView) {
		delegate.register(targetView);
	}

	@Override
	public void unregister(Object targetView) {
		delegate.unregister(targetView);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// Must run before onCreate, since contentView, progressBar and every forwarding method
		// depend on the delegate.
		delegate = createDelegate();
		contentView = delegate.getView();
		progressBar = delegate.getProgress();
	}

	/**
	 * Hook for a different FragmentHost; the default wraps this activity in a
	 * BaseProgressController.
	 */
	protected FragmentHost createDelegate() {
		return new BaseProgressController(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawable(null);

		// Opt-in; by default no receiver is created and onDestroy's unregister step is skipped.
		if (shouldListenNetwork()) {
			networkReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					if (connectivityManager != null) {
						// network types 0 (mobile) and 1 (wifi)
						NetworkInfo mobInfo = connectivityManager.getNetworkInfo(0);
						NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
						// A connected mobile or wifi network triggers the flush; anything else
						// leaves callbacks queued.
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

		if (shouldRegister()) {
			register(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Becomes true in onStop only when isAppInForeground is false, and is cleared again on the
	 * next onResume.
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

		// After cancelling, the list is cleared so a repeated destroy has nothing to cancel.
		for (Integer requestId : requestIds) {
			BaseApi.cancelRequest(getApplicationContext(), requestId);
		}
		requestIds.clear();

		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}

        if (shouldRegister()) {
            delegate.unregister(this);
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// ================================================   override ========================================
	protected boolean shouldRegister() {
		return false;
	}

	/**
	 * Feeds showProgress, which passes the negation of this value to showProgressDelayed.
	 */
	protected boolean isLoadingEnabled() {
		return true;
	}

	/**
	 * Public because runPendingCallbacks checks it; false means no receiver and no flushing.
	 */
	public boolean shouldListenNetwork() {
		return false;
	}
}
