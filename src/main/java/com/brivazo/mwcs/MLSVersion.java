package com.brivazo.mwcs;

/**
 * Version of the secure-session protocol spoken over the long link.
 */
public enum MLSVersion {
    V1_0(0),
    V1_1(1);

    private final int code;

    MLSVersion(int code) {
        this.code = code;
    }

    /**
     * The value the native session takes.
     */
    public int code() {
        return code;
    }
}
