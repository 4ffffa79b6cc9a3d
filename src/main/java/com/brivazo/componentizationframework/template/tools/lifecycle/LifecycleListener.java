/*
 * Receives enter and exit events with an untyped payload from LifecycleDispatcher.
 */
package com.brivazo.componentizationframework.template.tools.lifecycle;

public interface LifecycleListener {

    void onEnter(Object map);

    void onExit(Object map);
}
