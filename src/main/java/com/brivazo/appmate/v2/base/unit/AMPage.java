/*
 * Base page unit holding a page name, the Bundle given at construction and a lazy-init flag that
 * starts true. Closing a page runs releaseUI. The view methods return null here, so a concrete
 * page supplies its own view by overriding genView and getView.
 */
package com.brivazo.appmate.v2.base.unit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.io.Serializable;

/**
 * AppMate base page 基类，封装了page构建基本属性，具体page实现需要集承于此基类
 * <p/>
 * 第一维度的概念
 */
public class AMPage implements Serializable {
    public String mPageName = "";
    public Bundle mBundle;
    public boolean mIsLazyInit = true;

    public AMPage(Bundle bundle) {
        mBundle = bundle;
    }

    public String getPageName() {
        return mPageName;
    }

    public void setPageName(String pageName) {
        this.mPageName = pageName;
    }


    public void setLazyInit(boolean isLazyInit) {
        this.mIsLazyInit = isLazyInit;
    }

    public boolean isLazyInit() {
        return mIsLazyInit;
    }

    /**
     * 关闭Page,清除缓存
     */
    public void pageClose() {
        releaseUI();
    }

    /**
     * 释放UI元素
     */
    public void releaseUI() {

    }

    public View genView(Context context) {
        return null;
    }

    public View getView() {
        return null;
    }
}
