package com.brivazo.xcore.ui;

/**
 * Three callbacks an implementer receives to pause, resume and destroy.
 */
public interface Lifecycle {
    void onPause();
    void onResume();
    void onDestroy();
}
