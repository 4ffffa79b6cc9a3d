/*
 * Base activity that passes each lifecycle step to a PageTracker delegate and exposes that
 * delegate's event, tag and analytics calls to subclasses. It also implements PageHost by keeping
 * the page uri, title, referrer and tag list in fields that the delegate reaches through the
 * accessors. The delegate is built during field initialisation through the overridable
 * createDelegate. On create and resume the delegate runs before the framework callback, and on
 * pause and stop it runs after.
 */
package com.brivazo.vegetaglass;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import com.brivazo.track.PageTrackState;
import com.brivazo.tracking.service.PathStatisticsManager;

import java.util.ArrayList;
import java.util.Map;

public class BaseActivity extends Activity implements PageHost {
    /**
     * createDelegate runs during field initialisation, before any subclass constructor body, so an
     * override sees the subclass's own fields still unset; the tracker receives this activity.
     */
    private PageTracker delegate = createDelegate();
    protected String title;
    protected String referrer;
    protected Uri uri;
    protected ArrayList<String> tags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the delegate's restored state is in place before any
        // subclass code that follows its super call.
        delegate.restore(savedInstanceState, this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The delegate writes into outState before the framework saves its own state, and onCreate
        // hands the same bundle back to restore.
        delegate.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        delegate.resume(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop and pause notify the delegate after the framework callback, which is the reverse of
        // the order used in create and resume.
        delegate.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        delegate.pause(this);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Each fetch resets the shared resources' configuration to defaults, so a system font
        // scale setting is replaced by the default scale every time resources are read.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    public ArrayList< String > getPageTags() {
        // Reads the tag list from the delegate instead of returning the tags field directly.
        return delegate.getReferUris();
    }

    protected PageTrackState getTracker() {
        return delegate.analyticsPage;
    }

    protected void trackEvent(String category, String action, Map<String, Object> parms, String label) {
        delegate.enterPage(category, action, parms, label);
    }

    public void setDebug(boolean debugMode) {
        // Writes the delegate's debug field directly; the activity keeps no copy of the flag.
        delegate.debug = debugMode;
    }

    protected void sendEvent(String event, Map<String, Object> params, boolean isShow) {
        delegate.sendPageEvent(event, params, isShow);
    }

    protected void sendEventSimple(String event, Map<String, Object> params) {
        delegate.trackPage(event, params);
    }

    protected String getPageParams() {
        return delegate.newPageLogId();
    }

    protected PathStatisticsManager getAnalytics() {
        return delegate.getPageStore();
    }

    /**
     * These PageHost accessors only store and return fields; setUrl writes title and getUrl
     * reads it back.
     */
    @Override
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public void setUrl(String title) {
        this.title = title;
    }

    @Override
    public void setReferUrl(String referrer) {
        this.referrer = referrer;
    }

    @Override
    public void setReferUris(ArrayList<String> tags) {
        this.tags = tags;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public String getUrl() {
        return title;
    }

    @Override
    public String getReferUrl() {
        return referrer;
    }

    @Override
    public ArrayList<String> getReferUris() {
        return tags;
    }

    /**
     * Override to supply a different tracker, keeping in mind that it is called before the
     * subclass constructor body has run.
     */
    protected PageTracker createDelegate() {
        return new PageTracker(this);
    }
}
