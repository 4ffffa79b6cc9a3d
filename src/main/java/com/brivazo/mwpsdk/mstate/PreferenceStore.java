package com.brivazo.mwpsdk.mstate;

import com.brivazo.mwpsdk.RemoteImpl;
import com.brivazo.mwpsdk.api.MState;

/**
 * Writes and reads the remote's global state (RemoteImpl's MState), the one the request headers
 * are built from.
 */
public final class PreferenceStore {

    private static final PreferenceStore INSTANCE = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }

    private MState state() {
        return RemoteImpl.getInstance().getMState();
    }

    public void putString(String key, String value) {
        state().putString(key, value);
    }

    public String getString(String key) {
        return state().getString(key);
    }

    public String getTimeOffset() {
        return state().getTimeOffset();
    }
}
