/*
 * Checks small app helpers one at a time: MGInfo's version trimming and network type, ServerTime's
 * offset, and CryptoHelper's MD5 of strings and files.
 */
package com.ixronex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {

    @Test
    public void mgInfoTrimsTheVersionAndAnswersTheNetworkType() {
        // The fourth part, 77, is dropped, and the first three parts are joined without dots.
        assertEquals("101028", MGInfo.trimVersion("1.0.1028.77"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wifi is reported as 4. With no active network the type is 0 and the device is not
        // connected.
        assertEquals(4, MGInfo.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, MGInfo.getNetworkType());
        assertFalse(MGInfo.isNetworkConnected());
    }

    @Test
    public void serverTimeAppliesOffsetInSeconds() {
        ServerTime.setOffset(100);
        long diff = ServerTime.getServerTime() - System.currentTimeMillis();
        // The offset is in seconds, so 100 becomes 100000 ms. The server time is read before
        // currentTimeMillis, so the difference is at most 100000, and the lower bound allows for
        // time passing between the two calls.
        assertTrue(String.valueOf(diff), diff > 99_000 && diff <= 100_000);
        // The offset is static, so it is reset to keep other tests unaffected.
        ServerTime.setOffset(0);
    }

    @Test
    public void md5OfStringAndFile() throws Exception {
        CryptoHelper crypto = CryptoHelper.getInstance();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", crypto.md5Hex("abc"));
        // Null input and a missing file both give an empty string rather than an exception.
        assertEquals("", crypto.md5Hex(null));
        File file = File.createTempFile("md5", ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes("UTF-8"));
        }
        assertEquals("900150983cd24fb0d6963f7d28e17f72", crypto.md5OfFile(file));
        assertEquals("", crypto.md5OfFile(new File(file.getPath() + ".none")));
    }
}
