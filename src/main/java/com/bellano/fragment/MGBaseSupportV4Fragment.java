/*
 * Support-library page fragment that passes FragmentHost calls (progress display, content view,
 * foreground state, register and unregister) through to its activity when that activity implements
 * FragmentHost, and otherwise does nothing, returns null or returns false. The start, resume,
 * pause, stop and destroy callbacks call the superclass first and then store the matching stage in
 * status. During onDestroy every id in requestIds is canceled through BaseApi using the
 * application context, and the list is cleared.
 */
package com.bellano.fragment;

import android.view.View;

import com.bellano.FragmentHost;
import com.bellano.api.BaseApi;
import com.brivazo.uikit.progressbar.ProgressController;
import com.brivazo.vegetaglass.SupportPageFragment;

import java.util.ArrayList;

@Deprecated
public class MGBaseSupportV4Fragment extends SupportPageFragment implements FragmentHost{

    /**
     * No create stage exists, so status stays null until onStart.
     */
    protected enum FRAGMENT_STATUS {START, RESUME, PAUSE, STOP, DESTROY}

    protected FRAGMENT_STATUS status;
    /**
     * Ids of requests that onDestroy cancels one by one before clearing the list.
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
        // Gives the host's view from its getView, not this fragment's view; null without a
        // FragmentHost activity.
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
        // False when there is no activity or the activity does not implement FragmentHost.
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

        for (Integer requestId : requestIds) {
            // The application context comes from getActivity() after super.onDestroy has run.
            BaseApi.cancelRequest(getActivity().getApplicationContext(), requestId);
        }
        // Cleared so the list does not keep ids whose requests were just canceled.
        requestIds.clear();
    }

    private FragmentHost getFragmentHost() {
        // Activities that do not implement FragmentHost count the same as no activity.
        if (getActivity() != null && getActivity() instanceof FragmentHost) {
            return (FragmentHost) getActivity();
        } else {
            return null;
        }
    }

}
