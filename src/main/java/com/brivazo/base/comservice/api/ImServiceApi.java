package com.brivazo.base.comservice.api;

/**
 * The IM module's service ("mgj_com_service_im"): its connection, unread count and sync, and the
 * listeners of its connection and messages.
 */
public interface ImServiceApi {

    interface ConnectionListener {
    }

    interface MessageListener {
    }

    int getUnreadCount();

    boolean isConnected();

    void sync();

    void addConnectionListener(ConnectionListener listener);

    void removeConnectionListener(ConnectionListener listener);

    void addMessageListener(MessageListener listener);

    void removeMessageListener(MessageListener listener);
}
