package com.brivazo.xcore.net;

import com.brivazo.xcore.net.callback.CompositeNetObserver;
import com.brivazo.xcore.ui.CoreContext;

public class NetObserverFactory {
    /** The observer a page's tasks report to: loading indicator and error toast. */
    public static NetObserver create(CoreContext context) {
        return new CompositeNetObserver(context);
    }
}
