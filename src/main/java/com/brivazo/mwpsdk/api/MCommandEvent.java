package com.brivazo.mwpsdk.api;

/**
 * One pushed command; the value is the mw-cmd-v header as received.
 */
public class MCommandEvent {

    private final String value;

    public MCommandEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "MCommandEvent{value='" + value + "'}";
    }
}
