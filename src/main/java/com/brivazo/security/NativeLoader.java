package com.brivazo.security;

/**
 * Loads a native library by its short name; an UnsatisfiedLinkError tells the caller it is
 * missing.
 */
public class NativeLoader {
    public static void loadLibrary(String name) {
        System.loadLibrary(name);
    }
}
