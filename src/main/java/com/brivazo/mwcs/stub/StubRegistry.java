package com.brivazo.mwcs.stub;

import android.content.Context;

/**
 * Process-wide holder of the application context for the long link's service stubs; init may run
 * more than once and keeps the latest context.
 */
public final class StubRegistry {

    private static final StubRegistry INSTANCE = new StubRegistry();

    private volatile Context context;

    private StubRegistry() {
    }

    public static StubRegistry getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
