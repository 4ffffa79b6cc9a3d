/*
 * Gives screens one host through which they show or hide a progress indicator, check foreground
 * state and register event subscribers.
 */
package com.bellano;

import android.view.View;

import com.brivazo.uikit.progressbar.ProgressController;

public interface FragmentHost {

    void showProgress();

    void showProgressDelayed(boolean clickable);

    void hideProgress();

    View getView();

    /**
     * 是否在前台
     */
    boolean isAppInForeground();

    ProgressController getProgress();

    void register(Object subscriber);

    void unregister(Object subscriber);
}
