package com.brivazo.mwcs;

/**
 * A push-binding request the dispatcher runs next to calls; like a call it can be cancelled.
 */
public interface ClientBind extends Runnable {

    void cancel();
}
