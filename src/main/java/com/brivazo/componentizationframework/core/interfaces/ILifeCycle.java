package com.brivazo.componentizationframework.core.interfaces;

/**
 * The page lifecycle a component (or the whole tree, through LegoEngine) follows.
 */
public interface ILifeCycle {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
