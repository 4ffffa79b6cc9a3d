/*
 * Coordinates the floating windows. These are a draggable LivePopView with its QuiteHintView, and
 * a HomeTvPopView that is updated when the user enters or leaves the home screen. getInstance
 * fills the static appContext before the holder builds the one instance, whose constructor creates
 * the views and wires their click, dismiss and home-screen callbacks. requestShow records the
 * active FloatWindowType, and reset clears it along with the live window, preview, helper and
 * receiver. Clicks and dismissals from the live window are forwarded to the caller's
 * FloatViewListener.
 */
package com.brivazo.floatwindow.view;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.ixronex.utils.ApplicationContextGetter;
import com.ixronex.utils.ScreenUtils;
import com.brivazo.base.event.EventHub;
import com.brivazo.base.event.EventListener;
import com.brivazo.floatwindow.FakeActivity;
import com.brivazo.floatwindow.FloatWindowType;
import com.brivazo.floatwindow.callback.CallbackDispatcher;
import com.brivazo.floatwindow.callback.FloatViewListener;
import com.brivazo.floatwindow.callback.PendingAction;
import com.brivazo.floatwindow.callback.VisibilityCallback;
import com.brivazo.floatwindow.helper.FloatHelper;
import com.brivazo.floatwindow.receiver.SystemDialogWatcher;
import com.brivazo.floatwindow.receiver.WindowNoticeManager;
import com.brivazo.uikit.dialog.CommonDialog;

public class FloatWindowManager {


    /**
     * Returns null when either the live window or its preview is absent.
     */
    public View getPreviewView() {
        return (livePopView!=null)?livePopView.getPreview():null;
    }

    public static class SingletonHolder {
        /**
         * The holder is initialised only on first access of INSTANCE, which getInstance makes
         * after appContext is set. The constructor and field initialisers read appContext, so it
         * must be set before this class is first touched.
         */
        private static FloatWindowManager INSTANCE = new FloatWindowManager();
    }

    /**
     * Fetches the application context once. It then initialises ScreenUtils with that context,
     * because the views read screen sizes through the argument-less ScreenUtils.getInstance().
     */
    public static FloatWindowManager getInstance() {
        if(appContext==null)
        {
            appContext = ApplicationContextGetter.instance().get();
        }
        ScreenUtils.getInstance(appContext);
        return SingletonHolder.INSTANCE;
    }

    protected WindowManager windowManager;
    private VisibilityCallback visibilityCallback;
    public LivePopView livePopView;
    public HomeTvPopView homeView;
    private QuiteHintView hintView;

    private FloatHelper floatHelper;
    /**
     * Static so that it can be filled before the singleton is constructed. Every view created here
     * shares it.
     */
    public static Application appContext;

    private CommonDialog permissionDialog;

    /**
     * Built during instance construction, so it receives whatever appContext holds at that moment.
     */
    private SystemDialogWatcher closeWatcher = new SystemDialogWatcher (appContext);
    private WindowNoticeManager receiverManager;
    private FloatViewListener floatListener;
    private DialogInterface.OnDismissListener dismissListener;

    private CallbackDispatcher pendingHandler;

    /**
     * Null means no window is active, and the next requestShow then runs its action at once.
     */
    private FloatWindowType currentType;

    private boolean dismissed = false;
    /**
     * True only while the live window was hidden by onEnterHome. onLeaveHome restores only what it
     * hid, and a click on the home view clears the flag.
     */
    private boolean hiddenByHome;

    /**
     * homeView must exist before reinit, because registerViewListeners inside reinit attaches the
     * home click listener to it.
     */
    public FloatWindowManager() {
        homeView = new HomeTvPopView(appContext);
        reinit();
        registerListeners();
    }

    /**
     * Can be called again. The live and hint views are created only if absent, while the
     * WindowManager, the FloatHelper and every listener are replaced on each call.
     */
    public void reinit() {
        ScreenUtils.getInstance(appContext);
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        if (livePopView == null) {
            livePopView = new LivePopView(appContext);
        }
        if (hintView == null) {
            // The two views link both ways. The hint view follows the live view's position, and
            // the live view shows the hint while it is dragged past an edge.
            hintView = new QuiteHintView(appContext, windowManager, livePopView);
            livePopView.setLivePopHintView(hintView);
        }

        // A new FloatHelper is created on every call, so registerFloatListeners below must follow
        // to give it a home listener.
        floatHelper = new FloatHelper(appContext);


        registerViewListeners();
        registerFloatListeners();


    }

    public void registerListeners() {
        EventHub.getInstance().register(new EventListener() {
        });
        if (closeWatcher != null) {
            closeWatcher.setListener(new SystemDialogWatcher.DialogListener() {

            });
        }
    }

    public void registerFloatListeners() {

        if (floatHelper != null) {
            floatHelper.setHomeListener(new FloatHelper.HomeListener() {
                @Override
                public void onEnterHome() {
                    // Set before hiding so that a later onLeaveHome knows this hide came from the
                    // home screen.
                    hiddenByHome = true;
                    livePopView.hide();
                    if (visibilityCallback != null) {
                        visibilityCallback.onHidden();
                    }
                }

                @Override
                public void onLeaveHome() {
                    // Leaving home restores nothing unless onEnterHome hid the window and no
                    // home-view click has cleared the flag since.
                    if (!hiddenByHome) {
                        return;
                    }
                    hiddenByHome = false;

                    if (homeView != null) {
                        homeView.reset();
                    }

                    // The thumbnail comes back only if a preview is still held. After reset has
                    // dropped the preview, the live window stays hidden.
                    if (livePopView != null) {
                        if (livePopView.getPreview() != null) {
                            livePopView.showThumbnail();
                        }
                    }

                    if (visibilityCallback != null) {
                        visibilityCallback.onShown();
                    }

                }
            });
        }
    }


    /**
     * Adds the live window to the WindowManager if it is not yet attached. It then shows the
     * window at thumbnail size snapped to an edge and switches the home view to its image state.
     */
    public void showWindow() {
        if (livePopView != null) {
            livePopView.attachToWindow();
            livePopView.showThumbnail();
        }
        homeView.showImage();
        homeView.reset();
    }

    /**
     * 重置悬浮窗状态并释放监听。
     */
    public void reset() {
        // Clearing the type lets the next requestShow run its action straight away, without the
        // permission dialog.
        this.currentType = null;
        if (floatHelper != null) {
            floatHelper.release();
        }
        // Removes the live window and its preview from the screen, and hides the hint view as
        // well.
        livePopView.reset();

        releaseReceiver();

        dismissed = false;
        // The visibility callback is dropped, so later home-screen events report to no one until
        // another is set.
        visibilityCallback = null;
    }

    public boolean isDismissed() {
        return dismissed;
    }


    /**
     * Puts the home view back into its image state before resetting the live window.
     */
    public void hideAll() {
        homeView.showImage();
        homeView.reset();
        reset();
    }

    public boolean hasPreview() {
        return livePopView != null && livePopView.getPreview() != null;
    }

    /**
     * When a CallbackDispatcher is set, the action and the flag are handed to its dispatch.
     * Otherwise the action runs at once, and a null action is ignored.
     */
    private void runCallback(PendingAction action, boolean dismissIfReject) {
        if (pendingHandler != null) {
            pendingHandler.dispatch(action, dismissIfReject);
        } else {
            if (action != null) {
                action.execute();
            }
        }
    }

    /**
     * Shows a window of the given type by running action. With no current type, the action runs
     * directly and bypasses runCallback. A change to a different type while permissionDialog is
     * set first shows that dialog: OK routes the action through runCallback and Cancel only
     * dismisses. Every other case records the type and goes through runCallback, with force passed
     * as dismissIfReject. action must be non-null on the direct paths.
     */
    public void requestShow(final PendingAction action, final FloatWindowType type, final boolean force) {

        if (currentType == null) {
            currentType = type;
            action.execute();
            return;
        }

        if (type != currentType && permissionDialog != null) {
            final CommonDialog dialog = permissionDialog;

            // TYPE_TOAST lets the dialog appear without an activity window. The window type has to
            // be set before show().
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
            dialog.setOnDismissListener(dismissListener);
            dialog.setListener(new CommonDialog.ButtonClickListener() {
                @Override
                public void onOKButtonClick(CommonDialog dialog_) {
                    PendingAction pendingAction = new PendingAction() {
                        @Override
                        public void execute() {
                            dialog.dismiss();
                            currentType = type;
                            action.execute();
                        }
                    };
                    runCallback(pendingAction, force);
                }

                @Override
                public void onCancelButtonClick(CommonDialog dialog_) {
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });

            dialog.show();
        } else {
            currentType = type;
            runCallback(action, force);
        }
    }

    public void setFloatViewListener(FloatViewListener listener) {
        this.floatListener = listener;
    }

    public FloatWindowType getCurrentType() {
        return currentType;
    }


    /**
     * The manager is nulled after unregistering, so a second reset does not unregister again.
     */
    private void releaseReceiver() {
        if (receiverManager != null) {
            receiverManager.unregister();
            receiverManager = null;
        }
    }

    /**
     * Routes the views' callbacks. A home-view click opens FakeActivity, live-view clicks go to
     * the caller's listener, and a live-view dismiss resets everything first.
     */
    private void registerViewListeners() {
        if (homeView != null) {
            homeView.setFloatViewListener(new FloatViewListener() {
                @Override
                public void onClick() {
                    // Clearing the flag means a later onLeaveHome will not bring the thumbnail
                    // back by itself.
                    hiddenByHome = false;
                    homeView.showLoading();
                    Intent intent = new Intent(appContext, FakeActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from an
                    // application context. NO_ANIMATION suppresses the transition.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }

                @Override
                public void onDismiss() {

                }

            });
        }

        if (livePopView != null) {
            livePopView.setFloatViewListener(new FloatViewListener() {
                @Override
                public void onClick() {
                    if (floatListener != null) {
                        floatListener.onClick();
                    }
                }

                @Override
                public void onDismiss() {
                    // Reset runs before the caller is told, so the caller already sees currentType
                    // null and the window removed.
                    reset();
                    if (floatListener != null) {
                        floatListener.onDismiss();
                    }
                }

            });
        }




    }
}
