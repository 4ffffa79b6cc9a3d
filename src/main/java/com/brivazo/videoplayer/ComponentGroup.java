package com.brivazo.videoplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The components of a player or of a container component: attached together, each given the
 * events in the order they were added.
 */
public class ComponentGroup {
    private final List<VideoComponent> components = new ArrayList<>();
    private Host host;

    /**
     * Told of each component before it attaches, so it can give it the view to add to.
     */
    public interface Host {
        void attachChild(VideoComponent component);
    }

    public void setHost(Host host) {
        this.host = host;
    }

    /**
     * Null entries (an optional component left out) are skipped.
     */
    public void addComponents(VideoComponent... components) {
        for (VideoComponent component : components) {
            if (component != null) {
                this.components.add(component);
            }
        }
    }

    public void attach(VideoContext context) {
        for (VideoComponent component : components) {
            if (host != null) {
                host.attachChild(component);
            }
            component.attach(context);
        }
    }

    public void dispatchEvent(IVideo.Event event, Object... args) {
        for (VideoComponent component : components) {
            component.onEvent(event, args);
        }
    }
}
