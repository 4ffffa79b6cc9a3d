/*
 * Loads the securityHelper native library when the class is first initialized, and declares one
 * native method that maps a byte array and a length to a byte array.
 */
package com.brivazo.securityhelper;

import com.brivazo.security.LibraryLoader;

public class SecurityHelper {
    static {
        LibraryLoader.loadLibrary("securityHelper");
    }

    public native static byte[] EncryptString(byte[] data, int length);
}
