package com.ixronex.net;

import com.android.volley.DefaultRetryPolicy;

/**
 * Settings for {@link HttpExecutorFactory#create}.
 */
public class ExecutorConfig {

    /** Sent as User-Agent when the request sets none. */
    public String userAgent;

    /** true for the legacy (Volley) stack, false for cronet; only the Volley stack is built in. */
    public boolean legacyMode = true;

    /** Socket timeout of one attempt, in milliseconds. */
    public int timeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
}
