/*
 * Singleton that hands page-view generator creation to a pluggable PageViewProxyFactory;
 * setViewFactory must be called before createPageProxy, which passes the page id through unchanged
 * and returns whatever that factory produces.
 */
package com.brivazo.appmate.v2.base;

import com.brivazo.appmate.v2.base.proxy.PageViewGenerator;
import com.brivazo.appmate.v2.base.view.PageViewProxyFactory;

public class PageProxyFactory {

    public static PageProxyFactory instance;
    public PageViewProxyFactory viewFactory;

    private PageProxyFactory() {
    }

    public static PageProxyFactory getInstance() {
        if (instance == null) {
            instance = new PageProxyFactory();
        }
        return instance;
    }

    public PageViewGenerator createPageProxy(String pageId) {
        return viewFactory.createPageViewProxy(pageId);
    }

    public void setViewFactory(PageViewProxyFactory viewFactory) {
        this.viewFactory = viewFactory;
    }
}
