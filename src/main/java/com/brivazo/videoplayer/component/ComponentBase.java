/*
 * Shows the close button as soon as it attaches, and its empty onAction skips every inherited
 * handler, so screen-mode switches never hide it.
 */
package com.brivazo.videoplayer.component;

import com.brivazo.videoplayer.VideoContext;

public class ComponentBase extends CloseComponent {
    @Override
    public void attach(VideoContext videoContext) {
        super.attach(videoContext);

        this.showView();
    }

    @Override
    protected void onAction(String action, Object... args) {

    }
}
