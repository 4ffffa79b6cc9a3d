/*
 * Wraps the Cordova web view in a pull-to-refresh layout and hands that layout out as the page's
 * root view. createViews builds the wrapper, so getWebRootView and getRefreshWebView return null
 * until it has run. A pull fires the page's 'pullRefresh' document event, and after a fixed 2000
 * ms the refresh is ended with a null result. That null result then fires 'stopRefresh'.
 */
package com.brivazo.hdp.mgjhdpplugin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.brivazo.hdp.framework.extend.MeiliWebContainerInterface;
import com.brivazo.hdp.plugins.mitengine.container.MeiliCookieProvider;
import com.brivazo.hdp.plugins.mitengine.container.MeiliWebController;
import com.garvebex.RefreshLayout;

public class MITContainerController extends MeiliWebController {

    private RefreshWebView mRefreshWebView;

    public MITContainerController(Activity activity) {
        super(activity);
    }

    public MITContainerController(Activity activity, String className, String startPageUrl, MeiliCookieProvider cookieProvider) {
        super(activity, className, startPageUrl, cookieProvider);
    }

    public MITContainerController(Activity activity, String className, String startPageUrl, MeiliCookieProvider cookieProvider, MeiliWebContainerInterface eventHandler) {
        super(activity, className, startPageUrl, cookieProvider, eventHandler);
    }

    @Override
    protected void createViews() {
        // Replaces the parent's view creation; appView must already be set when this runs.
        pullRefreshInit();

    }

    protected void pullRefreshInit() {
        mRefreshWebView = new RefreshWebView(activity, appView) {
            @Override
            protected View createRefreshView() {
                // An Android View can have only one parent, so the web view is removed from any
                // current parent before the wrapper adopts it.
                View view = appView.getView();
                ViewParent parent = view.getParent();
                if (parent != null) {
                    ViewGroup group = (ViewGroup) parent;
                    group.removeView(view);
                }
                return view;
            }
        };

        // 下拉刷新
        mRefreshWebView.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                appView.loadUrl("javascript:cordova.fireDocumentEvent('pullRefresh')");
                // 默认2s后自动结束刷新动画
                mRefreshWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshWebView.refreshOver(null);
                    }
                }, 2000l);
            }

            @Override
            public void onPullDown(float percentage) {
            }

            @Override
            public void onRefreshOver(Object obj) {
                // Only a null result fires 'stopRefresh'; a refresh ended with a non-null object
                // sends no event.
                if (obj == null) {
                    appView.loadUrl("javascript:cordova.fireDocumentEvent('stopRefresh')");
                }
            }
        });
    }

    public RefreshWebView getRefreshWebView() {
        return mRefreshWebView;
    }

    /**
     * Returns the wrapper rather than the web view, so whatever attaches this view shows the web
     * view inside the pull-to-refresh layout.
     */
    @Override
    public View getWebRootView() {
        return mRefreshWebView;
    }


}
