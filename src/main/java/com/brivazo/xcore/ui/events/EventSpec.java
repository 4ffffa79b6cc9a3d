/*
 * Parses one event binding such as "click.stop.once". The first dot-separated segment becomes the
 * name, and each later segment turns on the matching modifier flag; unknown segments are ignored.
 * tryFire then limits delivery for specs marked once.
 */
package com.brivazo.xcore.ui.events;

public class EventSpec {

    private boolean prevent = false;
    private boolean stop = false;
    private boolean capture = false;
    private boolean self = false;
    private boolean once = false;

    /**
     * Set by the first tryFire, and read only when once is set.
     */
    private boolean fired = false;

    private String fullName;
    private String name;

    public EventSpec(String eventName) {
        fullName = eventName;
        String[] parts = eventName.split("\\.");
        name = parts[0];

        for (int i = 1; i < parts.length; i++) {
            String key = parts[i];
            switch (key) {
                case "prevent":
                    prevent = true;
                    break;
                case "stop":
                    stop = true;
                    break;
                case "capture":
                    capture = true;
                    break;
                case "once":
                    once = true;
                    break;
                case "self":
                    self = true;
                    break;
                default:
                    break;
            }
        }
    }

    public boolean isPrevent() {
        return prevent;
    }

    public boolean isStop() {
        return stop;
    }

    public boolean isCapture() {
        return capture;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isOnce() {
        return once;
    }

    /**
     * Returns true on every call unless once is set; then only the first call returns true. For
     * example, a "tap.once" spec returns true and then false.
     */
    public boolean tryFire() {
        if (isOnce() && fired) {
            return false;
        }
        fired = true;
        return true;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }
}
