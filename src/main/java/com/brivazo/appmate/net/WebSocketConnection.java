package com.brivazo.appmate.net;

import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * A WebSocket connection to the AppMate log server on Java-WebSocket's client: it opens as it is
 * made, sends text frames and hands what happens on to its Listener (on the socket's thread).
 */
public class WebSocketConnection {

    public interface Listener {
        void onOpen();

        void onMessage(String message);

        void onClose(int code, String reason);

        void onError(Exception error);

        void onBinary(byte[] data);
    }

    private final org.java_websocket.client.WebSocketClient client;

    public WebSocketConnection(URI uri, final Listener listener, Map<String, String> headers) {
        client = new org.java_websocket.client.WebSocketClient(uri, headers) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                listener.onOpen();
            }

            @Override
            public void onMessage(String message) {
                listener.onMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                listener.onBinary(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                listener.onClose(code, reason);
            }

            @Override
            public void onError(Exception ex) {
                listener.onError(ex);
            }
        };
        client.connect();
    }

    public boolean isOpen() {
        return client.isOpen();
    }

    public void send(String message) {
        client.send(message);
    }

    /** Opens the connection again; in the background when async (as from the socket's thread). */
    public void reconnect(boolean async) {
        if (async) {
            new Thread(client::reconnect, "appmate-reconnect").start();
        } else {
            client.reconnect();
        }
    }
}
