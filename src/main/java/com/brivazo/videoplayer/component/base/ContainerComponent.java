/*
 * Component that also hosts child components inside its own view. attach first attaches the
 * container itself and registers it as host of its ComponentGroup. It then lets the subclass add
 * children in initComponents and attaches the group with the same VideoContext. Playback events go
 * to the container first and then to the children, but only once it is attached.
 */
package com.brivazo.videoplayer.component.base;

import android.view.ViewGroup;

import com.brivazo.videoplayer.ComponentGroup;
import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.VideoComponent;
import com.brivazo.videoplayer.VideoContext;
import com.brivazo.videoplayer.VideoException;

/**
 * Base class for a container component,
 * it can contain any child components in the view
 * that created of context's container.
 */
public abstract class ContainerComponent extends BaseComponent2 implements ComponentGroup.Host, ViewGroupHolder {
    private final ComponentGroup childComponents;

    public ContainerComponent() {
        childComponents = new ComponentGroup();
    }

    @Override
    public void attachChild(VideoComponent component) {
        // Only BaseComponent2 children get this container as view provider, so their views go into
        // this component's view instead of the context container.
        if (component instanceof BaseComponent2) {
            BaseComponent2 componentImpl = (BaseComponent2) component;

            componentImpl.setViewProvider(this);
        }
    }

    @Override
    public ViewGroup getViewGroup() {
        // A child that inflates before this component has a view gets this exception through
        // getContainer.
        if (view == null) {
            throw new VideoException(getClass().getName() + "`s view must not be null.");
        }

        if (!(view instanceof ViewGroup)) {
            throw new VideoException(getClass().getName() + "`s view" +
                    " is not a ViewGroup instance.");
        }
        return (ViewGroup) view;
    }

    @Override
    public void attach(VideoContext playerContext) {
        super.attach(playerContext);
        childComponents.setHost(this);
        // initComponents runs after setHost and before the group's attach, so components added
        // there are already in the group when it attaches.
        initComponents();
        childComponents.attach(playerContext);
    }

    @Override
    public void onEvent(IVideo.Event event, Object... args) {
        super.onEvent(event, args);
        if (isAttached()) {
            childComponents.dispatchEvent(event, args);
        }
    }

    public void addComponents(VideoComponent... components) {
        childComponents.addComponents(components);
    }

    protected abstract void initComponents();
}
