/*
 * Builds the debug panel's index page for web containers and follows web activities through
 * Application lifecycle callbacks. When a WebViewActivity is created, a page-params listener fills
 * the base-info rows and the tab title. On resume the activity becomes current, its URL is stored
 * in SessionManager, and its console output goes to the static ConsoleListener. On destroy both
 * listeners are detached. pageClose needs the mApp set in initSection; it unregisters the
 * callbacks and the bus subscription and clears the session holders.
 */
package com.brivazo.web.appmate.page;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixronex.eventbus.EventBusHolder;
import com.ixronex.utils.ApplicationContextGetter;
import com.brivazo.appmate.v2.base.model.page.list.AMListPage;
import com.brivazo.appmate.v2.base.model.page.list.Section;
import com.brivazo.appmate.v2.base.model.row.AMRowPage;
import com.brivazo.appmate.v2.page.PageManager;
import com.brivazo.resources.Resources2;
import com.brivazo.web.appmate.session.CloseActEvent;
import com.brivazo.web.appmate.session.SessionHolder;
import com.brivazo.web.appmate.session.SessionManager;
import com.selbevio.app.web.WebViewActivity;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.Map;

public class XCoreIndexPage extends AMListPage {

    /**
     * Static and shared by every instance; set through setOnConsoleListener, and while null,
     * console output is dropped.
     */
    private static ConsoleListener mConsoleListener;
    /**
     * True once addPage2 has added this page as a tab; reset when a non-web activity resumes, so
     * the next stats update adds it again.
     */
    private boolean hasXCoreTabAppended;
    private boolean enableAutoClearConsole;
    private boolean needPopLastAct;
    /**
     * Held weakly so this page keeps no strong reference to the activity.
     */
    private WeakReference<WebViewActivity> mCurrentAct;
    private Application mApp;
    private Application.ActivityLifecycleCallbacks mLifeCycleCallBack;
    Resources mResources;

    public XCoreIndexPage(Bundle bundle) {
        super(bundle);
        // Registration lets closeCurrenAct receive CloseActEvent posts.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void initSection() {
        mApp = ApplicationContextGetter.instance().get();
        mResources = mApp.getResources();

        Section baseInfoSection = new Section();
        // Titles come from a string array whose order must match BASE_INFO_ROWS_ID, because
        // updateRowsInfo updates row i with the value for the i-th ID.
        for (String title: mResources.getStringArray(Resources2.Integer.BASE_INFO_ROWS_TEXT)) {
            baseInfoSection.add("list_page_item", new AMRowPage.RowPageBuild().
                setTitle(title).
                setSubTitle("").build()
            );
        }
        addSection(baseInfoSection);

        // Second section: rows opening the XCoreSwitch and Performance group pages, plus an
        // enable_debug_js row with an empty bundle.
        addSection(
                new Section().
                        add(
                                "list_page_item",
                                new AMRowPage.RowPageBuild().setTitle("XCore 开关").setIndicatedIcon(true)
                                        .setOnItemClick(
                                                new AMRowPage.PageItemClick() {
                                                    @Override
                                                    public void onClickAction(View v) {
                                                        PageManager.getInstance().openGroupPage("XCoreSwitch", null);
                                                    }
                                                }).build())
                        .add(
                                "list_page_item",
                                new AMRowPage.RowPageBuild().setTitle("性能信息").setIndicatedIcon(true)
                                        .setOnItemClick(
                                                new AMRowPage.PageItemClick() {
                                                    @Override
                                                    public void onClickAction(View v) {
                                                        PageManager.getInstance().openGroupPage("Performance", null);
                                                    }
                                                }).build())
                        .add(
                                "enable_debug_js",
                                new Bundle()));

        mLifeCycleCallBack = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof WebViewActivity) {
                    WebViewActivity newAct = (WebViewActivity) activity;
                    // Installed at creation so stats from the first page load are already
                    // delivered here.
                    newAct.setWebEventListener(new WebViewActivity.PageParamsListener() {
                        @Override
                        public void onPageParamsUpdated(Map<String, String> stats) {
                            if (stats != null) {
                                updateTitleInfo(stats);
                                updateRowsInfo(stats);
                            }
                        }
                    });
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof WebViewActivity) {
                    WebViewActivity currentAct = (WebViewActivity) activity;
                    updateCurrentAct(currentAct);
                    currentAct.setAppMateListener(new WebViewActivity.ConsoleInfoListener() {
                        @Override
                        public void onConsoleInfo(String info, int level) {
                            if (mConsoleListener != null) {
                                mConsoleListener.onConsoleMessage(info ,level);
                            }
                        }
                    });

                } else {
                    // Resuming any non-web activity removes the XCore tab.
                    if (hasXCoreTabAppended) {
                        hasXCoreTabAppended = false;
                        PageManager.getInstance().removePage2(XCORE_TAB_ID);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof WebViewActivity) {
                    WebViewActivity deadAct =  (WebViewActivity)activity;
                    // Both listeners are anonymous classes capturing this page, so clearing them
                    // drops the destroyed activity's references to it.
                    deadAct.setAppMateListener((WebViewActivity.ConsoleInfoListener)null);
                    deadAct.setWebEventListener((WebViewActivity.PageParamsListener)null);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        };
        // Registered here and unregistered in pageClose; each initSection call registers another
        // callback.
        mApp.registerActivityLifecycleCallbacks(mLifeCycleCallBack);
    }

    /**
     * Called on each web activity resume: saves its URL as the last URL that SwitchPage reopens,
     * clears the console when auto-clear is on, and then holds the activity weakly as current.
     */
    private void updateCurrentAct(WebViewActivity act) {
        if (needPopLastAct) {
            needPopLastAct = false;
            if (mCurrentAct.get() != null) mCurrentAct.get().finish();
        }

        SessionManager.getInstance().setLastUrl(act.getCurrentUrl());

        if (enableAutoClearConsole) {
            clearConsoleInfos();
        }

        mCurrentAct = new WeakReference<WebViewActivity>(act);
    }

    @Override
    public void pageClose() {
        mApp.unregisterActivityLifecycleCallbacks(mLifeCycleCallBack);
        EventBusHolder.getBus().unregister(this);
        SessionManager.clear();
        SessionHolder.clear();
        mCurrentAct = null;
    }

    @Subscribe
    public void closeCurrenAct(CloseActEvent event) {
        if (event != null) {
            if (mCurrentAct != null && mCurrentAct.get() != null) {
                mCurrentAct.get().finish();
            }
        }
    }
    private static final String XCORE_TAB_ID = "XCore";
    /**
     * The core type is read under a key taken from a string resource. A non-empty type adds this
     * page as a tab on first use, then renames the XCore tab to that type.
     */
    private void updateTitleInfo(Map<String, String> stats) {
        if (stats != null) {
            String type = stats.get(mApp.getString(Resources2.String.ROW_ID_PAGE_CORE_TYPE));
            if (!TextUtils.isEmpty(type)) {
                if (!hasXCoreTabAppended) {
                    hasXCoreTabAppended = true;
                    PageManager.getInstance().addPage2(this);
                }
                PageManager.getInstance().updatePageName2(XCORE_TAB_ID, type);
            }
        }
    }

    private void updateRowsInfo(Map<String, String> stats) {
        // Row i gets the value for ID i, or 空 when it is missing or empty; with IDs [a, b] and
        // stats {a: x}, row 0 shows x and row 1 shows 空.
        String[] ids = mResources.getStringArray(Resources2.Integer.BASE_INFO_ROWS_ID);
        for (int position = 0; position < ids.length; position++) {
            if (stats != null && !TextUtils.isEmpty(stats.get(ids[position]))) {
                updateItem(position, "subTitle", stats.get(ids[position]));
            } else {
                updateItem(position, "subTitle", "空");
            }
        }
    }

    private void clearConsoleInfos() {
        if (mConsoleListener != null) {
            mConsoleListener.clearConsole();
        }
    }

    /**
     * Package-private; each call replaces the single static listener.
     */
    static void setOnConsoleListener(ConsoleListener consoleListener) {
        XCoreIndexPage.mConsoleListener = consoleListener;
    }

    static interface ConsoleListener {
        void onConsoleMessage(String msg, int level);
        void clearConsole();
    }

}
