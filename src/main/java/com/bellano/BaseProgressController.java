/*
 * Shows and hides a lazily built progress indicator over an Activity's content, and passes
 * event-bus registration on to EventBusHolder. Both show calls post one shared DelayedShowTask 300
 * ms later on HandlerHolder's handler. hideProgress cancels that post and hides at once, so a show
 * followed by a hide within 300 ms displays nothing. The first show builds the indicator from a
 * class named in the theme, falls back to createDefaultProgress, and adds it to the Activity in a
 * full-screen layer.
 */
package com.bellano;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources.Theme;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixronex.eventbus.EventBusHolder;
import com.ixronex.utils.HandlerHolder;
import com.brivazo.uikit.progressbar.MGProgressbar;
import com.brivazo.uikit.progressbar.ProgressController;

import java.lang.reflect.Constructor;
import java.util.List;

public class BaseProgressController implements FragmentHost {
    Activity activity;
    protected ProgressController progress;
    protected View view;
    /**
     * One task object is reused for every post, so a second call before it runs overwrites
     * clickable for the pending show, and removeCallbacks in hideProgress drops every queued post
     * of it.
     */
    private DelayedShowTask delayedTask = new DelayedShowTask();

    public BaseProgressController(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showProgress() {
        showProgressDelayed(false);
    }

    @Override
    public void showProgressDelayed(boolean clickable) {
        delayedTask.clickable = clickable;
        HandlerHolder.getHandler().postDelayed(delayedTask, 300);
    }

    private void showProgressNow(boolean clickable) {
        if (progress == null) {
            createProgressView();
        }
        // createProgressView ends by calling hideProgress, so the new indicator starts hidden and
        // becomes visible only here.
        progress.showProgress();
        progress.clickable(clickable);
    }

    @Override
    public void hideProgress() {
        HandlerHolder.getHandler().removeCallbacks(delayedTask);
        hideProgressNow();
    }

    private void hideProgressNow() {
        if (progress != null) {
            progress.hideProgress();
        }
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public ProgressController getProgress() {
        return progress;
    }

    @Override
    public boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        //返回所有的运行列表，包括上半部分带services的apk和后台services。
        if (procInfos == null) {
            return false;
        }
        String myProcessName = activity.getPackageName();
        // Only the process whose name equals the package name counts, so another process of the
        // app in the foreground still gives false.
        for (ActivityManager.RunningAppProcessInfo info : procInfos) {
            if (info.processName.equals(myProcessName) && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                //返回true表示正在运行，false表示未运行
                //看看自己的应用有没有在运行
                return true;
            }
        }
        return false;
    }

    private class DelayedShowTask implements Runnable {
        boolean clickable;

        @Override
        public void run() {
            // clickable is read when the task runs, so the value from the latest
            // showProgressDelayed call before then wins.
            showProgressNow(clickable);
        }
    }

    @Override
    public void register(Object subscriber) {
        EventBusHolder.register(subscriber);
    }

    @Override
    public void unregister(Object subscriber) {
        EventBusHolder.unregister(subscriber);
    }

    private void createProgressView() {
        ViewGroup group = (ViewGroup) LayoutInflater.from(activity).inflate(ProgressResources.Layout.progress_ly, null);
        progress = createThemeProgress();
        if (progress == null) {
            progress = createDefaultProgress();
        }
        // The controller is added to a ViewGroup below, so one that is not a View is rejected here
        // before the cast.
        if (!(progress instanceof View)) {
            throw new IllegalArgumentException("Object which returned from method obtainProgress must be " +
                    "an subclass of View!");
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        lp.gravity = Gravity.CENTER;
        ((View) progress).setLayoutParams(lp);

        group.addView((View) progress);
        // This hides the indicator and cancels pending posts of delayedTask before it is ever
        // visible; showProgressNow shows it right after this method returns.
        hideProgress();

        activity.addContentView(group, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * thememode model
     */
    private ProgressController createThemeProgress() {
        TypedValue tv = new TypedValue();
        Theme theme = activity.getTheme();
        theme.resolveAttribute(ProgressResources.Attr.contextProgressClass, tv, true);
        if (TextUtils.isEmpty(tv.string)) {
            //不存在，就直接返回不进行处理
            return null;
        }
        String className = tv.string.toString();
        try {
            // The class needs a constructor taking one Context, which may be private because
            // setAccessible is called. A missing class or constructor, a failing constructor, or a
            // class that is not a ProgressController each end in null and so in the default.
            Class<?> cls = Class.forName(className);
            Constructor<?> con = cls.getDeclaredConstructor(Context.class);
            con.setAccessible(true);
            return (ProgressController) con.newInstance(activity);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Subclasses can override this to supply another default; the result must still be a View.
     */
    protected ProgressController createDefaultProgress() {
        return new MGProgressbar(activity);
    }
}
