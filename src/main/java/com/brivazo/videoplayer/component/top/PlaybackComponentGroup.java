package com.brivazo.videoplayer.component.top;

import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.ResourceIds;
import com.brivazo.videoplayer.VideoComponent;
import com.brivazo.videoplayer.component.base.ContainerComponent;

/**
 * The top bar: its components (close button, title) are laid out in it.
 */
public class PlaybackComponentGroup extends ContainerComponent {

    public PlaybackComponentGroup(VideoComponent... components) {
        addComponents(components);
    }

    @Override
    protected void initComponents() {
        inflateView(ResourceIds.Layout2.subview_top_layout);
    }

    @Override
    protected void handleEvent(IVideo.Event event, Object... args) {
    }
}
