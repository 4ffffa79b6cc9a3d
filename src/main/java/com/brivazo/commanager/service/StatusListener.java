package com.brivazo.commanager.service;

/**
 * Told when the service it listens to becomes available (onOpen), is taken away (onClose) or can't
 * be made (onError).
 */
public interface StatusListener {
    void onOpen();

    void onClose();

    void onError();
}
