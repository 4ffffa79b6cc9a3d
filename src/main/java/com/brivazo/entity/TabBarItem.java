/*
 * One serializable tab: its name, label text, target URL, the normal and highlighted icon URLs and
 * a transition type. Each is filled directly or through its setter, and Serializable lets lists of
 * them ride in an intent inside SerilizableMap.
 */
package com.brivazo.entity;

import java.io.Serializable;

/**
 * One tab of the web container's tab bar, built from an mce paging item.
 */
public class TabBarItem implements Serializable {
    public String name;
    public String text;
    public String url;
    public String imageURL;
    public String highlightImageURL;
    /**
     * Defaults to 0 when the setter is never called.
     */
    public int transitionType;

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setHighlightImageURL(String highlightImageURL) {
        this.highlightImageURL = highlightImageURL;
    }

    public void setTransitionType(int transitionType) {
        this.transitionType = transitionType;
    }
}
