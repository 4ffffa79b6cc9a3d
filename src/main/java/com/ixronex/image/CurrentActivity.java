/*
 * Eager singleton, built in a static initializer, that keeps an Activity only through a
 * WeakReference. getActivity returns null when no reference is held or when its Activity has been
 * collected.
 */
package com.ixronex.image;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class CurrentActivity {

    private WeakReference<Activity> activity;

    private static CurrentActivity instance;
    static {
        instance = new CurrentActivity();
    }

    private CurrentActivity(){}

    public static CurrentActivity getInstance(){
        return instance;
    }

    public Activity getActivity(){
        return activity != null ? activity.get() : null;
    }

}
