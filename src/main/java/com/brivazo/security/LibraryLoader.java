/*
 * Passes the name straight to NativeLoader, whose errors reach the caller unchanged.
 */
package com.brivazo.security;

public class LibraryLoader {
    public static void loadLibrary(String name) {
        NativeLoader.loadLibrary(name);
    }
}
