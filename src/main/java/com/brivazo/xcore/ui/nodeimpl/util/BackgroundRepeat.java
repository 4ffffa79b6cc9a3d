/*
 * Named background-repeat values with a lookup by CSS keyword; value returns REPEAT for any
 * unmatched name, null included.
 */
package com.brivazo.xcore.ui.nodeimpl.util;

public enum BackgroundRepeat {
    REPEAT("repeat"),
    NO_REPEAT("no-repeat"),
    REPEAT_X("repeat-x"),
    REPEAT_Y("repeat-y");

    private String name;

    BackgroundRepeat(String name) {
        this.name = name;
    }

    public static BackgroundRepeat value(String name) {
        for (BackgroundRepeat r : BackgroundRepeat.values()) {
            if (r.name.equals(name)) {
                return r;
            }
        }
        return REPEAT;
    }
}
