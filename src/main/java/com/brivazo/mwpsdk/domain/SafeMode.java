package com.brivazo.mwpsdk.domain;

import com.brivazo.mwpsdk.util.ContextHolder;
import com.brivazo.mwpsdk.util.PreferenceUtil;

/**
 * Safe mode, kept in the SDK preferences; a new app version starts with it off.
 */
public final class SafeMode {

    private static final SafeMode INSTANCE = new SafeMode();

    public static SafeMode instance() {
        return INSTANCE;
    }

    public void reset() {
        PreferenceUtil.putInt(ContextHolder.getContext(), "safe_mode", 0);
    }
}
