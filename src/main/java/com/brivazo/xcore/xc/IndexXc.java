/*
 * Holds the three script bundle strings, logger string, API level, stable version number, title
 * and HTML of one Xc page, plus request start and end timestamps. Setters exist only for the
 * bundles, the HTML and the timestamps. clone gives a shallow copy.
 */
package com.brivazo.xcore.xc;

/**
 * 一个 Xc 文件的 json 结构
 */
public class IndexXc implements Cloneable {
    private String prejsbundle;
    private String jsbundle;
    private String postjsbundle;
    private String jslogger;
    private int apilevel;
    /**
     * Defaults to -1, while apilevel defaults to 0.
     */
    private int stableversion4android = -1;
    private String title;
    private String html;
    /**
     * Both timestamps start at 0 until their setters run.
     */
    private long mRequestStart = 0;
    private long mRequestEnd = 0;


    public String getPrejsbundle() {
        return prejsbundle;
    }

    public String getJsbundle() {
        return jsbundle;
    }

    public String getPostjsbundle() {
        return postjsbundle;
    }

    public String getJslogger() {
        return jslogger;
    }

    public String getTitle() {
        return title;
    }

    public int getApilevel() {
        return apilevel;
    }

    public int getStableversion4android() {
        return stableversion4android;
    }

    public String getHtml() {
        return html;
    }

    public void setPrejsbundle(final String prejsbundle) {
        this.prejsbundle = prejsbundle;
    }

    public void setJsbundle(final String jsbundle) {
        this.jsbundle = jsbundle;
    }

    public void setPostjsbundle(final String postjsbundle) {
        this.postjsbundle = postjsbundle;
    }

    public void setHtml(final String html) {
        this.html = html;
    }

    @Override
    public IndexXc clone() {
        IndexXc indexXc = null;
        try {
            // Object.clone already copies every field, including both timestamps; copy then
            // reassigns the eight other fields from the same source, so values end up equal, not
            // deep-copied.
            indexXc = (IndexXc) super.clone();
            indexXc.copy(this);
        } catch (CloneNotSupportedException e) {
            // On this exception the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return indexXc;
    }

    private void copy(final IndexXc indexXc) {
        this.prejsbundle = indexXc.prejsbundle;
        this.jsbundle = indexXc.jsbundle;
        this.postjsbundle = indexXc.postjsbundle;
        this.jslogger = indexXc.jslogger;
        this.apilevel = indexXc.apilevel;
        this.stableversion4android = indexXc.stableversion4android;
        this.title = indexXc.title;
        this.html = indexXc.html;
    }

    public long getRequestStart() {
        return mRequestStart;
    }

    public long getRequestEnd() {
        return mRequestEnd;
    }

    public void setRequestStart(long mRequestStart) {
        this.mRequestStart = mRequestStart;
    }

    public void setRequestEnd(long mRequestEnd) {
        this.mRequestEnd = mRequestEnd;
    }
}
