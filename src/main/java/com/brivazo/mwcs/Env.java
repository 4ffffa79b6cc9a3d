package com.brivazo.mwcs;

/**
 * The long-link environments and the MWCS host of each. TEST is used when a debug address is set.
 */
public enum Env {
    RELEASE("mwcs.mwp.example"),
    PRE_RELEASE("pre.mwcs.mwp.example"),
    DAILY("daily.mwcs.mwp.example"),
    TEST("test.mwcs.mwp.example");

    private final String mwcs;

    Env(String mwcs) {
        this.mwcs = mwcs;
    }

    public String mwcs() {
        return mwcs;
    }
}
