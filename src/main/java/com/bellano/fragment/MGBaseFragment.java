package com.bellano.fragment;

import android.view.View;

import com.bellano.FragmentHost;
import com.bellano.api.BaseApi;
import com.brivazo.uikit.progressbar.ProgressController;
import com.brivazo.vegetaglass.PageFragment;

import java.util.ArrayList;

@Deprecated
public class MGBaseFragment extends PageFragment implements FragmentHost {

    protected enum FRAGMENT_STATUS {
        START, RESUME, PAUSE, STOP, DESTROY
    }

    /**
     * Holds the last lifecycle callback seen. It stays null until onStart first runs.
     */
    protected FRAGMENT_STATUS status;
    protected ArrayList<Integer> requestIds;

    @Override
    public void onPageShow() {
        FragmentHost fragmentHost = getHost();
        if (getHost() != null) {
            fragmentHost.onPageShow();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        FragmentHost fragmentHost = getHost();
        if (getHost() != null) {
            fragmentHost.onVisibilityChanged(visible);
        }
    }

    @Override
    public void onPageHide() {
        FragmentHost fragmentHost = getHost();
        if (getHost() != null) {
            fragmentHost.onPageHide();
        }
    }

    @Override
    public View getContentView() {
        FragmentHost fragmentHost = getHost();
        return getHost() != null ? fragmentHost.getContentView() : null;
    }

    @Override
    public ProgressController getLoadingIndicator() {
        FragmentHost fragmentHost = getHost();
        return getHost() != null ? fragmentHost.getLoadingIndicator() : null;
    }

    @Override
    public boolean isLoading() {
        FragmentHost fragmentHost = getHost();
        return getHost() != null && fragmentHost.isLoading();
    }

    @Override
    public void onMessage(Object msg) {
        FragmentHost fragmentHost = getHost();
        if (getHost() != null) {
            fragmentHost.onMessage(msg);
        }
    }

    @Override
    public void onMessageFailed(Object msg) {
        FragmentHost fragmentHost = getHost();
        if (getHost() != null) {
            fragmentHost.onMessageFailed(msg);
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

    /**
     * Records DESTROY after the framework callback, then cancels every request id held in
     * requestIds through BaseApi with the application context.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        status = FRAGMENT_STATUS.DESTROY;

        for (Integer requestId : requestIds) {
            BaseApi.cancelRequest(getActivity().getApplicationContext(), requestId);
        }
        // Emptied once all ids have been cancelled.
        requestIds.clear();
    }

    /**
     * Yields null both before attach, when there is no activity, and for an activity that does not
     * implement FragmentHost.
     */
    private FragmentHost getHost() {
        if (getActivity() != null && getActivity() instanceof FragmentHost) {
            return (FragmentHost) getActivity();
        } else {
            return null;
        }
    }

}
