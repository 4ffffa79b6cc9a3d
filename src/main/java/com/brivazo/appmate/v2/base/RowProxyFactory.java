/*
 * Singleton that hands row-view generator creation to a pluggable RowViewProxyFactory;
 * setViewFactory must be called before createRowProxy, which passes the row id through unchanged
 * and returns whatever that factory produces.
 */
package com.brivazo.appmate.v2.base;

import com.brivazo.appmate.v2.base.proxy.RowViewGenerator;
import com.brivazo.appmate.v2.base.view.RowViewProxyFactory;

public class RowProxyFactory {

    public static RowProxyFactory instance;
    public RowViewProxyFactory viewFactory;

    private RowProxyFactory() {
    }

    public static RowProxyFactory getInstance() {
        if (instance == null) {
            instance = new RowProxyFactory();
        }
        return instance;
    }

    public void setViewFactory(RowViewProxyFactory viewFactory) {
        this.viewFactory = viewFactory;
    }

    public RowViewGenerator createRowProxy(String rowId) {
        return viewFactory.createRowViewProxy(rowId);
    }

}
