/*
 * Process-wide singleton holding a shared key-value map, an active flag and two weakly held
 * callbacks. A ResultCallback receives at most one outcome: dispatchResult or dispatchCancel
 * notifies it if it is still reachable and then drops it, so a second dispatch does nothing until
 * a new callback is set.
 */
package com.brivazo.videoplayer.control;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SessionStore {
    private static final byte[] LOCK = new byte[0];
    private static SessionStore instance;
    /**
     * get returns null both for absent keys and for keys stored with a null value.
     */
    private final Map<String, Object> values;
    private boolean active;
    /**
     * Weak references mean the store never keeps a callback alive; the caller must hold its own
     * strong reference or the callback is silently lost.
     */
    private WeakReference<ResultCallback> resultCallback;
    private WeakReference<ReadyCallback> readyCallback;

    private SessionStore() {
        values = new HashMap<>();
        active = false;
    }

    public static SessionStore getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new SessionStore();
                }
            }
        }

        return instance;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void put(String key, Object obj) {
        values.put(key, obj);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void clear() {
        values.clear();
    }

    public void setReadyCallback(ReadyCallback callback) {
        this.readyCallback = new WeakReference<>(callback);
    }

    public ReadyCallback getReadyCallback() {
        if (readyCallback != null) {
            return readyCallback.get();
        } else {
            return null;
        }
    }

    public void setResultCallback(ResultCallback callback) {
        this.resultCallback = new WeakReference<>(callback);
    }

    public void dispatchResult(boolean result) {
        if (resultCallback != null) {
            ResultCallback callback = resultCallback.get();
            if (callback != null) {
                callback.onResult(result);
            }

            // Cleared even when the referenced callback was already collected.
            resultCallback = null;
        }
    }

    public void dispatchCancel() {
        if (resultCallback != null) {
            ResultCallback callback = resultCallback.get();
            if (callback != null) {
                callback.onCancel();
            }

            resultCallback = null;
        }
    }

    public interface ReadyCallback {
        public void onReady();
    }

    public interface ResultCallback {
        public void onResult(boolean result);

        public void onCancel();
    }
}
