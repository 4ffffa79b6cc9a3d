/*
 * Forwards enter and exit events to a Context only when it implements LifecycleListener. Any other
 * context, including null, is ignored.
 */
package com.brivazo.componentizationframework.template.tools.lifecycle;

import android.content.Context;

public class LifecycleDispatcher {

    public static void dispatchEnter(Context context, Object bundle){
        if(context instanceof LifecycleListener){
            ((LifecycleListener) context).onEnter(bundle);
        }
    }

    public static void dispatchExit(Context context, Object bundle){
        if(context instanceof LifecycleListener){
            ((LifecycleListener) context).onExit(bundle);
        }
    }
}
