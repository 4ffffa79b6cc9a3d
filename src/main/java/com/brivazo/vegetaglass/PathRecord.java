/*
 * Path record written as one tab-separated line of name, time, label, duration, server seconds and
 * JSON params, with no trailing newline.
 */
package com.brivazo.vegetaglass;

public class PathRecord extends NetworkEvent {
    /**
     * Starts false; only code in this package can change it.
     */
    boolean sent = false;

    @Override
    public String toString() {
        return new StringBuilder().append(getName())
                .append("\t").append(time)
                .append("\t").append(getLabel())
                .append("\t").append(duration)
                .append("\t").append(seconds)
                .append("\t").append(params == null ? "" : toJson(params))
                .toString();
    }
}
