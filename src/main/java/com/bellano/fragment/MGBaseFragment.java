/*
 * Base page fragment that forwards progress, view, foreground and register calls to its hosting
 * activity when that activity implements FragmentHost, and does nothing, returns null or returns
 * false otherwise. Each lifecycle callback runs the superclass first and then records the stage in
 * status, so status holds the latest callback reached. On destroy, every id in requestIds is
 * passed to BaseApi.cancelRequest with the application context, and the list is then emptied.
 */
package com.bellano.fragment;

import android.view.View;

import com.bellano.FragmentHost;
import com.bellano.api.BaseApi;
import com.brivazo.uikit.progressbar.ProgressController;
import com.brivazo.vegetaglass.PageFragment;

import java.util.ArrayList;

@Deprecated
public class MGBaseFragment extends PageFragment implements FragmentHost {

    /**
     * Stages written by the lifecycle callbacks below; there is no create stage, so status is null
     * until onStart runs.
     */
    protected enum FRAGMENT_STATUS {
        START, RESUME, PAUSE, STOP, DESTROY
    }

    protected FRAGMENT_STATUS status;
    /**
     * Ids of requests tied to this fragment; onDestroy cancels each one and then clears the list.
     */
    protected ArrayList<Integer> requestIds = new ArrayList<Integer>();

    @Override
    public void showProgress() {
        FragmentHost fragmentHost = getFragmentHost();
        if (getFragmentHost() != null) {
            fragmentHost.showProgress();
        }
    }

    @Override
    public void showProgressDelayed(boolean visible) {
        FragmentHost fragmentHost = getFragmentHost();
        if (getFragmentHost() != null) {
            fragmentHost.showProgressDelayed(visible);
        }
    }

    @Override
    public void hideProgress() {
        FragmentHost fragmentHost = getFragmentHost();
        if (getFragmentHost() != null) {
            fragmentHost.hideProgress();
        }
    }

    public View getContentView() {
        FragmentHost fragmentHost = getFragmentHost();
        // Returns the view reported by the host's getView, not this fragment's own view; null when
        // no FragmentHost activity is attached.
        return getFragmentHost() != null ? fragmentHost.getView() : null;
    }

    @Override
    public ProgressController getProgress() {
        FragmentHost fragmentHost = getFragmentHost();
        return getFragmentHost() != null ? fragmentHost.getProgress() : null;
    }

    @Override
    public boolean isAppInForeground() {
        FragmentHost fragmentHost = getFragmentHost();
        // False both when detached and when the activity does not implement FragmentHost.
        return getFragmentHost() != null && fragmentHost.isAppInForeground();
    }

    @Override
    public void register(Object msg) {
        FragmentHost fragmentHost = getFragmentHost();
        if (getFragmentHost() != null) {
            fragmentHost.register(msg);
        }
    }

    @Override
    public void unregister(Object msg) {
        FragmentHost fragmentHost = getFragmentHost();
        if (getFragmentHost() != null) {
            fragmentHost.unregister(msg);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        status = FRAGMENT_STATUS.START;
    }

    @Override
    public void onStop() {
        super.onStop();
        status = FRAGMENT_STATUS.STOP;
    }

    @Override
    public void onResume() {
        super.onResume();
        status = FRAGMENT_STATUS.RESUME;
    }

    @Override
    public void onPause() {
        super.onPause();
        status = FRAGMENT_STATUS.PAUSE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        status = FRAGMENT_STATUS.DESTROY;

        // The application context is read from getActivity() at this point, after super.onDestroy
        // has run.
        for (Integer requestId : requestIds) {
            BaseApi.cancelRequest(getActivity().getApplicationContext(), requestId);
        }
        // Emptied so the list no longer holds ids whose requests were just canceled.
        requestIds.clear();
    }

    private FragmentHost getFragmentHost() {
        // An activity that does not implement FragmentHost is treated the same as having no
        // activity at all.
        if (getActivity() != null && getActivity() instanceof FragmentHost) {
            return (FragmentHost) getActivity();
        } else {
            return null;
        }
    }

}
