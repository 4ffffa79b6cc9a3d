/*
 * Holds the timestamps of one page load as properties of a JS-visible object. Each setter stores
 * its long argument through the inherited put under a fixed lower-camel key, so page JS reads
 * setSSREnd(t), for example, as timing.ssrEnd.
 */
package com.brivazo.jscore.core;

/**
 * window.performance.timing: the marks of a page load in epoch milliseconds, as JS properties.
 */
public class PerformanceTiming extends JSObject {

    public void setXCoreStart(long time) {
        put("xcoreStart", time);
    }

    public void setXCRequestStart(long time) {
        put("xcRequestStart", time);
    }

    public void setXCRequestEnd(long time) {
        put("xcRequestEnd", time);
    }

    public void setJSRequestStart(long time) {
        put("jsRequestStart", time);
    }

    public void setJSRequestEnd(long time) {
        put("jsRequestEnd", time);
    }

    public void setJSExeStart(long time) {
        put("jsExeStart", time);
    }

    public void setJSExeEnd(long time) {
        put("jsExeEnd", time);
    }

    public void setSSRStart(long time) {
        put("ssrStart", time);
    }

    public void setSSREnd(long time) {
        put("ssrEnd", time);
    }
}
