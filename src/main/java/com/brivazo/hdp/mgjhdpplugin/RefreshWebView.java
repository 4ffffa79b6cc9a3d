/*
 * A pull-to-refresh layout wrapped around a Cordova web view, which decides from the web view's
 * scroll position when a pull may start. The gate is the public enableFresh flag, which starts off
 * and is set from PullRefreshPlugin.
 */
package com.brivazo.hdp.mgjhdpplugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brivazo.hdp.plugins.mitengine.MITWebView;
import com.garvebex.RefreshLayout;

import brivazo.impl.android.AndroidWebView;
import brivazo.impl.x5.X5WebView;

import org.apache.cordova.CordovaWebView;

public class RefreshWebView extends RefreshLayout {

    public RefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean enableFresh = false;

    private CordovaWebView appView;

    /**
     * Stores the Cordova web view whose scroll offset childIsOnTop inspects.
     */
    public RefreshWebView(Context context, CordovaWebView cwv) {
        this(context, (android.util.AttributeSet) null);
        appView = cwv;
    }

    /**
     * Reports the child at the top only while enableFresh is on and the wrapped view is an
     * MITWebView whose inner view is an AndroidWebView or an X5WebView. Those two types read
     * scroll through different calls, getScrollY and getWebScrollY. An offset of 0 or 1 counts as
     * the top, and any other inner type returns false.
     */
    @Override
    protected boolean childIsOnTop() {
        if(!enableFresh){
            return false;
        }

        if(appView.getView() instanceof MITWebView){
            MITWebView webView = (MITWebView)appView.getView();
            if(webView.getWebView() instanceof AndroidWebView){
                return ((AndroidWebView)webView.getWebView()).getScrollY() <=1;
            }else if(webView.getWebView() instanceof X5WebView){
                return ((X5WebView)webView.getWebView()).getWebScrollY() <=1;
            }
        }

        return false;
    }

    @Override
    protected View createRefreshView() {
        return null;
    }
}
