package com.brivazo.mwcs.library;

import com.brivazo.mwcs.library.status.CloseReason;

import java.util.Map;

/**
 * Events of one native session, forwarded by Session on its own queue.
 */
public interface ConnectionCallback {

    void onConnected(long ts);

    void onClosed(CloseReason reason);

    void onError(String message);

    void onPingAck(String pingContent);

    void onSaveTicket(byte[] serverPK, int pkVersion);

    void onSaveSecret(byte[] ticket, byte[] aesKey, long creatTime, byte[] socketId);

    void onPush(int bizCode, int seq, Map<Integer, String> headers, int timestamp, int compression, byte[] body);
}
