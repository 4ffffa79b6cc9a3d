package com.brivazo.jscore.core;

/**
 * window.performance: the page's load timing marks and a clock.
 */
public class Performance extends JavaObjectWrap {
    private final PerformanceTiming timing = new PerformanceTiming();

    @JSField(field = "timing")
    public PerformanceTiming getTiming() {
        return timing;
    }

    @JSMethod
    public double now() {
        return System.currentTimeMillis();
    }
}
