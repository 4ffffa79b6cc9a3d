/*
 * Builds a video view with a fixed stack of UI components and ties playback to network changes.
 * Construction adds every component in one call and keeps references to those that later setters
 * or initialization need. The first setupHooks call, judged by a null listener on entry, creates a
 * connectivity helper and a prompt helper, wires their callbacks to pause or resume the listener,
 * pauses other registered views and registers this one. releaseHooks unregisters and drops both
 * helpers. Toasts and network checks use either the parent's context, held weakly from attach
 * time, or hostContext.
 */
package com.brivazo.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.brivazo.floatwindow.view.FloatWindowManager;
import com.brivazo.uikit.progressbar.ProgressController;
import com.brivazo.videoplayer.component.ClickComponent;
import com.brivazo.videoplayer.component.CloseComponent;
import com.brivazo.videoplayer.component.ComponentBase;
import com.brivazo.videoplayer.component.CoverComponent;
import com.brivazo.videoplayer.component.ErrorComponent;
import com.brivazo.videoplayer.component.IconComponent;
import com.brivazo.videoplayer.component.GestureBrightnessComponent;
import com.brivazo.videoplayer.component.GestureVolumeComponent;
import com.brivazo.videoplayer.component.MultiComponent;
import com.brivazo.videoplayer.component.ProgressComponent;
import com.brivazo.videoplayer.component.TitleComponent;
import com.brivazo.videoplayer.component.bottom.ComponentGroup;
import com.brivazo.videoplayer.component.bottom.ExitOnEndComponent;
import com.brivazo.videoplayer.component.bottom.PlayButtonComponent;
import com.brivazo.videoplayer.component.goods.GoodsComponent;
import com.brivazo.videoplayer.component.seekbar.MoguVideoSeekComponent;
import com.brivazo.videoplayer.component.top.PlaybackComponentGroup;
import com.brivazo.videoplayer.control.FloatWindowCallback;
import com.brivazo.videoplayer.control.FloatWindowHelper;
import com.brivazo.videoplayer.control.VideoViewRegistry;
import com.brivazo.videoplayer.control.WindowHelper;

import java.lang.ref.WeakReference;

/**
 * Video view with a fixed set of UI components. Once hooks are set up, it links playback to the
 * network: a connectivity watcher (FloatWindowHelper) and the mobile-network prompt (WindowHelper).
 */
public class MoguVideoView extends VideoView {
    /**
     * These three are kept only so initComponents can call initialize on them after addComponents
     * returns.
     */
    private VideoComponent gestureComponent;
    private VideoComponent volumeComponent;
    private VideoComponent brightnessComponent;
    /**
     * Target of setSeekBarDrawable; it is assigned during construction, inside the addComponents
     * argument list.
     */
    private MoguVideoSeekComponent seekBarComponent;
    /**
     * Read in initComponents, during construction, to choose the close slot and whether an
     * ExitOnEndComponent is created.
     */
    private boolean simpleMode;
    private ProgressComponent progressBarComponent;
    /**
     * Stays null when simpleMode makes the group receive null instead, and then
     * setExitFullScreenIfPlayEnd does nothing.
     */
    private ExitOnEndComponent exitOnEndComponent;
    /**
     * Both helpers exist only between the first setupHooks and releaseHooks, so code outside that
     * window must tolerate null.
     */
    private FloatWindowHelper floatWindowHelper;
    private WindowHelper windowHelper;

    /**
     * Delegates with null attributes and style 0, so both constructors reach initComponents.
     */
    public MoguVideoView(Context context) {
        this(context, null, 0);
    }

    public MoguVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponents();
    }

    private void initComponents() {
        setBackgroundColor(Color.BLACK);
        // The component fields are assigned as the arguments are evaluated left to right, so all
        // of them are set before addComponents runs.
        addComponents(
                new ClickComponent(),
                new ComponentGroup(
                        new PlayButtonComponent(),
                        seekBarComponent = new MoguVideoSeekComponent(),
                        simpleMode ? null : (exitOnEndComponent = new ExitOnEndComponent())),
                new ErrorComponent(),
                new CoverComponent(),
                new PlaybackComponentGroup(
                        simpleMode ? new ComponentBase() : new CloseComponent(),
                        new TitleComponent()),
                new IconComponent(),
                progressBarComponent = new ProgressComponent(),
                gestureComponent = new MultiComponent(),
                brightnessComponent = new GestureBrightnessComponent(),
                volumeComponent = new GestureVolumeComponent(),
                new GoodsComponent()/*商品组件*/
        );
        // Only these three are initialized here, and only after every component has been added.
        volumeComponent.initialize();
        brightnessComponent.initialize();
        gestureComponent.initialize();
    }

    @Override
    protected void setupHooks() {
        // the helpers are created only when no listener existed before this setup
        boolean firstSetup = (listener == null);
        // Moving this call above the null check would make firstSetup depend on whatever the
        // superclass does to listener.
        super.setupHooks();
        if (firstSetup) {
            floatWindowHelper = new FloatWindowHelper(getContext());
            floatWindowHelper.register();

            windowHelper = new WindowHelper();
            // Cancelling the prompt pauses playback and confirming resumes it, while dismissing
            // changes nothing; listener is read and null-checked at call time, not captured.
            windowHelper.setCallback(new WindowHelper.WindowCallback() {
                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.pause();
                    }
                }

                @Override
                public void onConfirm() {
                    if (listener != null) {
                        listener.resume();
                    }
                }

                @Override
                public void onDismiss() {
                }
            });
            // A mobile connection hands off to the prompt helper's network check on hostContext,
            // and a wifi connection resumes playback and then shows the wifi toast.
            floatWindowHelper.setListener(new FloatWindowCallback() {
                @Override
                public void onMobileConnected() {
                    if (windowHelper != null) {
                        windowHelper.checkNetwork(hostContext);
                    }
                }

                @Override
                public void onWifiConnected() {
                    if (listener != null) {
                        listener.resume();
                    }
                    if (windowHelper != null) {
                        // Example: with the parent context still alive and no preview reported by
                        // FloatWindowManager, the toast uses the parent's context; the same case
                        // with a preview showing uses hostContext, as does a cleared or missing
                        // reference.
                        Context usedContext = (hostContextRef == null || hostContextRef.get() == null
                                || FloatWindowManager.getInstance().hasPreview())
                                ? hostContext
                                : hostContextRef.get();
                        windowHelper.showWifiToast(usedContext);
                    }
                }
            });

            // Runs only on a first setup, so other views are paused and this one is registered
            // once per helper lifetime.
            VideoViewRegistry.pauseOthers(this);
            VideoViewRegistry.register(this);
        }
    }

    @Override
    protected void resumeOrPrompt() {
        // Creates the helpers if needed; when a listener already exists, this adds no helpers and
        // no registry entry.
        setupHooks();
        // On a mobile network playback is paused and nothing is shown. Otherwise the wifi toast is
        // shown on the parent's context while it is alive, or else on hostContext.
        if (listener != null && FloatWindowHelper.isMobileNetwork(getContext())) {
            listener.pause();
        } else if (windowHelper != null) {
            // Unlike the wifi callback in setupHooks, this choice ignores whether a float window
            // preview is showing.
            Context usedContext = (hostContextRef == null || hostContextRef.get() == null)
                    ? hostContext
                    : hostContextRef.get();
            windowHelper.showWifiToast(usedContext);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            Context ctx = parent.getContext();
            Context appCtx = parent.getContext().getApplicationContext();
            // The parent's context is kept only when it differs from the application context, and
            // weakly, so the view does not keep it alive. When there is no parent, or it uses the
            // application context, any earlier reference is left unchanged.
            if (ctx != appCtx) {
                hostContextRef = new WeakReference<>(parent.getContext());
            }
        }
        // The reference is set before the superclass attach logic runs.
        super.onAttachedToWindow();
    }

    @Override
    public void releaseHooks() {
        // The superclass releases first; the connectivity helper is then unregistered before its
        // reference is dropped, because nothing here could unregister it afterwards.
        super.releaseHooks();
        if (floatWindowHelper != null) {
            floatWindowHelper.unregister();
            floatWindowHelper = null;
        }
        // With both helpers null, a later setupHooks that sees a null listener builds fresh ones.
        windowHelper = null;
    }

    /**
     * SeekBar中滑块（Progress）样式
     *
     * @param progressDrawable - progress drawable resource
     */
    public void setSeekBarDrawable(int progressDrawable) {
        if (seekBarComponent != null) {
            seekBarComponent.setDrawable(progressDrawable);
        }
    }

    public void setProgressBar(ProgressController progressBar) {
        if (progressBarComponent != null) {
            progressBarComponent.setProgressBar(progressBar);
        }
    }

    /**
     * Has an effect only when an ExitOnEndComponent was created at construction.
     */
    public void setExitFullScreenIfPlayEnd(boolean yes) {
        if (exitOnEndComponent != null) {
            exitOnEndComponent.setExitOnEnd(yes);
        }
    }

    @Override
    public void handleBack() {
        // Back is swallowed only on a mobile (or unknown) network while the "continue on mobile"
        // choice has expired. In every other case the superclass handles it.
        if (FloatWindowHelper.isMobileType(FloatWindowHelper.getNetworkType(hostContext))) {
            if (WindowHelper.isContinueExpired(hostContext)) {
                return;
            }
        }
        super.handleBack();
    }
}
