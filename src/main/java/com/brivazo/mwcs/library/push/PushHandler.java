package com.brivazo.mwcs.library.push;

/**
 * Told when the long link is ready (register the app, bind the user) and when it is lost.
 */
public interface PushHandler {

    void register(String packageName, String appKey, String ttid);

    void bindUser(String packageName, String uid);

    void onDisconnected();
}
