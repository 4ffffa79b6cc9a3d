package com.ixronex.net;

import android.content.Context;

public final class HttpExecutorFactory {

    private HttpExecutorFactory() {
    }

    /**
     * A null config takes the defaults of {@link ExecutorConfig}. Every executor sends through the
     * one request queue of the process.
     */
    public static HttpExecutor create(Context context, ExecutorConfig config) {
        return new NetworkClient(context, config != null ? config : new ExecutorConfig());
    }
}
