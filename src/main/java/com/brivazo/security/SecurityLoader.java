package com.brivazo.security;

import android.util.Log;

/**
 * Loads one of the security native libraries by its short name. A library that is not on the
 * device is logged and reported as false; its callers then take their path without it.
 */
public class SecurityLoader {

    public static boolean load(String name) {
        try {
            NativeLoader.loadLibrary(name);
            return true;
        } catch (Throwable missing) {
            Log.w("SecurityLoader", "native library " + name + " not loaded: " + missing);
            return false;
        }
    }
}
