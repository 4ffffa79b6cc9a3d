package com.brivazo.mwpsdk.api;

/**
 * The transports a request can go over; LEGACY is plain HTTP.
 */
public enum NetStack {
    LEGACY("legacy"),
    MWCS("mwcs"),
    MARS("mars");

    private final String name;

    NetStack(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
