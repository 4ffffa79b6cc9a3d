/*
 * Common base for player overlay components. attach copies the video, context, container, callback
 * delegate and action dispatcher from the VideoContext and subscribes to action tags; only after
 * that do performAction and onEvent reach the subclass hooks. Each action passes through
 * onEnableAll, which tracks the shared visible flag, and then onAction. A component owns one view,
 * built by inflateView or addViewToContainer inside a container that comes from the context or
 * from a ViewGroupHolder set by a parent container.
 */
package com.brivazo.videoplayer.component.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.PlayerDelegate;
import com.brivazo.videoplayer.PlayerFeatures;
import com.brivazo.videoplayer.VideoComponent;
import com.brivazo.videoplayer.VideoContext;
import com.brivazo.videoplayer.VideoException;
import com.brivazo.videoplayer.action.ActionDispatcher;
import com.brivazo.videoplayer.action.ActionReceiver;

public abstract class BaseComponent2 implements ActionReceiver, VideoComponent {
    protected Context context;
    protected View view;
    protected IVideo video;
    protected ViewGroup container;
    protected VideoContext playerContext;
    protected ActionDispatcher dispatcher;
    protected PlayerDelegate callbackDelegate;
    protected IVideo.Event event;
    private ViewGroupHolder viewProvider;
    private boolean attached = false;
    private boolean subscribed = false;
    protected boolean visible = true;

    @Override
    public final void performAction(String action, Object... params) {
        // Null or empty actions are dropped, as is everything before attach.
        if (!attached || TextUtils.isEmpty(action)) {
            return;
        }

        // Enable-all handling runs before onAction, so subclasses already see the updated visible
        // flag.
        onEnableAll(action, params);
        onAction(action, params);
    }

    protected void onEnableAll(String action, Object[] params) {
        if (view == null) {
            return;
        }

        // Disabling hides the view at once; enabling only sets the flag and leaves the view hidden
        // until showView runs.
        if ("MGVideoView_enableAllComponent".equals(action)) {
            if (params == null || params.length == 0) {
                return;
            }

            Object enable = params[0];

            // A first parameter that is not a Boolean leaves the flag unchanged.
            if (enable instanceof Boolean) {
                visible = (boolean) enable;
                if (!visible) {
                    hideView();
                }
            }
        }
    }

    protected void onAction(String action, Object... params) {
    }

    @Override
    public void onEvent(IVideo.Event event, Object... args) {
        if (!attached) {
            return;
        }
        // Kept so subclasses can read the most recent event.
        this.event = event;
        handleEvent(event, args);
    }

    protected abstract void handleEvent(IVideo.Event event, Object... args);

    protected boolean isAttached() {

        return attached;
    }

    protected void dispatchAction(String action, Object... params) {
        if (dispatcher != null) {
            dispatcher.dispatch(action, params);
        }
    }

    private void subscribeActions() {
        if (dispatcher == null) {
            return;
        }

        // A non-null getActions result takes precedence over the annotation. getAnnotation returns
        // the runtime class's own annotation when it has one, so a subclass's tags replace its
        // parent's rather than adding to them.
        String[] tags = this.getActions();
        if (tags == null) {
            Class<?> clazz = getClass();

            if (clazz.isAnnotationPresent(PlayerFeatures.class)) {
                PlayerFeatures annotation = clazz.getAnnotation(PlayerFeatures.class);
                tags = annotation.tags();
            }
        }
        // Without any tags the component is never registered with the dispatcher.
        if (tags != null && tags.length > 0) {
            dispatcher.subscribe(this, tags);
            subscribed = true;
        }
    }

    protected String[] getActions() {
        return null;
    }

    @Override
    public void attach(VideoContext playerContext) {
        // attached is set first, but subscribing happens last, after every context field is
        // copied.
        attached = true;
        this.playerContext = playerContext;
        video = playerContext.getVideo();
        context = playerContext.getContext();
        container = playerContext.getContainer();
        callbackDelegate = playerContext.getCallbackDelegate();
        dispatcher = playerContext.getController();
        subscribeActions();
    }

    protected void inflateView(int layoutResId) {
        // Takes this component's earlier view out of the container, so repeated inflation does not
        // leave it behind.
        removeFromContainer();
        ViewGroup parent = getContainer();

        // With a non-null parent, inflate adds the layout to it, and the last child becomes this
        // component's view. This needs a non-null container; if the layout adds several children,
        // only the last one is kept.
        LayoutInflater.from(context).inflate(layoutResId, parent);
        view = parent.getChildAt(parent.getChildCount() - 1);
    }

    protected void addViewToContainer(View view, ViewGroup.LayoutParams params) {
        removeFromContainer();

        ViewGroup parent = getContainer();

        // By now the previous view is already removed; with a null parent or view nothing is added
        // and the view field keeps its previous value.
        if (parent == null || view == null) {
            return;
        }

        if (params == null) {
            parent.addView(view);
        } else {
            parent.addView(view, params);
        }
        this.view = view;
    }

    private void removeFromContainer() {
        ViewGroup parent = getContainer();

        // Removes the view only when the container is its direct parent, so a view placed
        // elsewhere is left alone.
        if (view != null && parent != null && view.getParent() == parent) {
            parent.removeView(view);
        }
    }

    /**
     * Package-private so ContainerComponent, in the same package, can install itself as provider.
     */
    void setViewProvider(ViewGroupHolder viewProvider) {
        this.viewProvider = viewProvider;
    }

    public final ViewGroupHolder getViewProvider() {
        return viewProvider;
    }

    private ViewGroup getContainer() {
        ViewGroupHolder viewProvider = getViewProvider();

        // A provider overrides the context container and its result is stored in container; a
        // provider returning null throws VideoException.
        if (viewProvider != null) {
            container = viewProvider.getViewGroup();
            if (container == null) {
                throw new VideoException(viewProvider.getClass()
                        .getName() + "`s view must not be null.");
            }
        }
        return container;
    }

    protected void showView() {
        // Showing is skipped while the component is disabled, whereas hiding is unconditional.
        if (visible) {
            makeVisible(view);
        }
    }

    protected void hideView() {
        makeGone(view);
    }

    protected static void makeVisible(View v) {
        // Null-safe, and skips setVisibility when the view already has that state.
        if (v != null && v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
    }

    protected static void makeGone(View v) {
        if (v != null && v.getVisibility() != View.GONE) {
            v.setVisibility(View.GONE);
        }
    }

    public void show() {
        visible = true;
        showView();
    }

    @Override
    public void initialize() {
        visible = false;
        hideView();
    }
}
