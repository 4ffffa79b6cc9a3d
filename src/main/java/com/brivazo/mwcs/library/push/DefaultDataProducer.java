/*
 * Turns each pushed message into a broadcast that carries its business code, sequence, timestamp
 * and body under the EXTRA_ keys; headers and compression are not sent. register opens a gate and
 * onDisconnected closes it, so a message that arrives before registration or after a disconnect is
 * dropped, not queued.
 */
package com.brivazo.mwcs.library.push;

import android.content.Context;
import android.content.Intent;

/**
 * Delivers each pushed message to the app as a broadcast limited to its own package (action
 * "<package>.mwcs.PUSH"), while the app is registered on a live link.
 */
public class DefaultDataProducer extends DataProducer {

    public static final String EXTRA_BIZ_CODE = "bizCode";
    public static final String EXTRA_SEQ = "seq";
    public static final String EXTRA_TIMESTAMP = "timestamp";
    public static final String EXTRA_BODY = "body";

    private final Context context;
    private boolean registered;

    public DefaultDataProducer(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void dispatch(PushMessage message) {
        // A message that arrives while unregistered is discarded without any broadcast.
        if (!registered) {
            return;
        }
        Intent intent = new Intent(context.getPackageName() + ".mwcs.PUSH");
        // setPackage restricts delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_BIZ_CODE, message.getBizCode());
        intent.putExtra(EXTRA_SEQ, message.getSeq());
        intent.putExtra(EXTRA_TIMESTAMP, message.getTimestamp());
        intent.putExtra(EXTRA_BODY, message.getBody());
        context.sendBroadcast(intent);
    }

    @Override
    public synchronized void register(String packageName, String appKey, String ttid) {
        // The arguments are ignored; only the flag changes.
        this.registered = true;
    }

    @Override
    public synchronized void bindUser(String packageName, String uid) {
    }

    @Override
    public synchronized void onDisconnected() {
        this.registered = false;
    }
}
