package com.brivazo;

/**
 * The appmate library's BuildConfig as a debug package has it (packageType 0), for the tests
 * alone: com.brivazo.appmate.net.WebSocketClient opens its log stream only in a debug package. The
 * app's own build has none, so there the stream stays closed.
 */
public final class BuildConfig {
    public static final int packageType = 0;
}
