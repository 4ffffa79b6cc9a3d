/*
 * Decides, per page, whether to open it with XCore and hands matching pages to an XCoreDelegate.
 * The process-wide instance is built from the application context, installs the whitelist config
 * and creates the delegate only when the XCoreWebView class can be loaded. Callers set the URL
 * first, then call shouldUseXcore, which checks the whitelist and asks the delegate to load.
 * Later, enableXCore combines that decision with the flag the delegate recorded and consumes the
 * flag. mEnableXcore and mUrl are shared fields, so these calls must come in that order for one
 * page at a time.
 */
package com.brivazo.xcoreapp4mgj;

import android.content.Context;
import android.text.TextUtils;

import com.brivazo.xcore.webView.ParserXcCallBack;
import com.brivazo.xcoreapp4mgj.model.StringPair;
import com.brivazo.xcoreapp4mgj.whitelist.HoustonWhitelistConfig;
import com.brivazo.xcoreapp4mgj.whitelist.UrlWhitelist;

public class XCoreAppController {
    private static final String TAG = "XCoreAppController";

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static XCoreAppController sController;

    private boolean mEnableXcore;
    private String mUrl;
    private String mMayBeFilePath;

    public static synchronized XCoreAppController getInstance(Context context) {
        if (sController == null) {
            sController = new XCoreAppController(context.getApplicationContext());
        }
        return sController;
    }

    private final String keyToUseXCore = "_xcore=1";
    private String urlGroup = null;
    private Context mContext = null;
    private UrlWhitelist mUrlWhitelist = null;
    private XCoreDelegate mDelegate;

    private XCoreAppController(Context context) {
        mContext = context.getApplicationContext();

        HoustonWhitelistConfig.install();
        this.mUrlWhitelist = UrlWhitelist.getInstance();

        try {
            // Class.forName throws when the class is missing rather than returning null, and the
            // catch then leaves mDelegate null.
            if (Class.forName(sWebViewClass) != null) {
                mDelegate = new DefaultXCoreDelegate(context.getApplicationContext());
            }
        } catch (Throwable e) {
            // It's ok
        }
    }

    public void startupPrepare(){
        // Starts delegate initialization on a new background thread, but only when some whitelist
        // entry is enabled.
        if (mContext != null && mUrlWhitelist.isAnyEnabled()) {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    mDelegate.initialize();
                }
            });
            th.start();
        }
    }

    @Deprecated
    public void setUrlGroup(String urlGroup) {
        this.urlGroup = urlGroup;
    }

    @Deprecated
    public boolean isUrlMaped(String pageURL) {
        // A plain substring test, so any pageURL found inside the group string counts as mapped.
        return null != urlGroup && urlGroup.contains(pageURL);
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setMayBeFilePath(String filePath) {
        mMayBeFilePath = filePath;
    }

    public boolean enableXCore() {
        // If the whitelist matched and the delegate recorded true for mUrl, this returns true and
        // clears the entry; a second call then finds no entry and returns false.
        mEnableXcore = mEnableXcore && mDelegate.isEnabled(mUrl);
        mDelegate.removeEnabled(mUrl);
        return mEnableXcore;
    }

    @Deprecated
    public boolean isXCoreLibExist() {
        return true;
    }

    public void shouldUseXcore(StringPair mayBeFilePath, ParserXcCallBack callBack) {
        mEnableXcore = false;
        // All three must hold: some entry enabled, mUrl whitelisted and mUrl not blacklisted.
        if (mUrlWhitelist.isAnyEnabled() &&
                mUrlWhitelist.isInWhitelist(mUrl) &&
                !mUrlWhitelist.isInBlacklist(mUrl)) {
            mEnableXcore = true;
        }
        // Fails whenever the page did not match; only a matching page goes to the delegate.
        if (!mEnableXcore) {
            callBack.onFailed(null, "Houston 配置该页面不打开 XCore");
        } else {
            // mayBeFilePath is passed through as the delegate's URL pair, and callBack goes to the
            // delegate unwrapped.
            mDelegate.loadXc(mUrl, mayBeFilePath, callBack);
        }
    }

    public void setApiCanUse(String url, boolean isAvailable) {
        mDelegate.setEnabled(url, isAvailable);
    }

    public boolean urlContainXcoreSymbol(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Matches "_xcore=1" anywhere, so both "...?_xcore=1" and "...&_xcore=10" return true.
        return url.contains(keyToUseXCore);
    }


    private final static String sWebViewClass = "com.brivazo.xcore.webView.XCoreWebView";
}
