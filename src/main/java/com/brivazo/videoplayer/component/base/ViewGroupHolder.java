/*
 * Supplies the ViewGroup that child components place their views in; BaseComponent2 throws if it
 * returns null.
 */
package com.brivazo.videoplayer.component.base;

import android.view.ViewGroup;

import com.brivazo.videoplayer.VideoComponent;

public interface ViewGroupHolder extends VideoComponent {
    ViewGroup getViewGroup();
}
