package com.brivazo.vegetaglass;

/**
 * The kind of a collected event; type is the short name written in its log line, the same one
 * the analytics events use ("e", "p", "n", "s").
 */
public enum EventType {
    Crash("c"),
    WebCrash("wc"),
    Page("p"),
    Custom("e"),
    NetWork("n"),
    SocketNet("s");

    public final String type;

    EventType(String type) {
        this.type = type;
    }
}
