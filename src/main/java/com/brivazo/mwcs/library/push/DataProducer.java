package com.brivazo.mwcs.library.push;

/**
 * The push side of the long link: it keeps the app's registration and hands pushed messages on.
 * INSTANCE does nothing; the Android platform uses DefaultDataProducer.
 */
public abstract class DataProducer implements PushHandler {

    public static final DataProducer INSTANCE = new DataProducer() {
        @Override
        public void dispatch(PushMessage message) {
        }

        @Override
        public void register(String packageName, String appKey, String ttid) {
        }

        @Override
        public void bindUser(String packageName, String uid) {
        }

        @Override
        public void onDisconnected() {
        }
    };

    public abstract void dispatch(PushMessage message);
}
