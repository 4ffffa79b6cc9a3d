package com.brivazo.xcore.coordinator;

import android.view.MotionEvent;

/**
 * A coordinated node whose touches (and scrolls) are passed on to the others of its affinity.
 */
public interface CoordinatorSponsor extends Coordinated {
    boolean dispatchCoordinatorTouch(MotionEvent event);
}
