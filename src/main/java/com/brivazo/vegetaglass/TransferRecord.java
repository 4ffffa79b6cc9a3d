/*
 * Network event that carries a callback head, a raw byte body and a key.
 */
package com.brivazo.vegetaglass;

public class TransferRecord extends NetworkEvent {
    public JsonCallback head;
    public byte[] body;
    public String key;

    public long getTimestamp() {
        // getTimestamp returns the duration field, and getDuration returns the server seconds
        // field.
        return duration;
    }

    public long getDuration() {
        return seconds;
    }
}
