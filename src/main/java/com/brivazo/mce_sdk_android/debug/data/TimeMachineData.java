package com.brivazo.mce_sdk_android.debug.data;

/**
 * The data of mwp.cayenne.getDateTime / setDateTime: the server's time machine time in
 * milliseconds, and the message of a set.
 */
public class TimeMachineData {
    private long timestamp;
    private String message;

    public long getTimestamp() {
        return timestamp;
    }

    public String getMessage() {
        return message;
    }
}
