/*
 * Persists a NetworkAuthorityIpData object as JSON in the app cache directory under
 * ip_service.json and reads it back with Gson. Loading returns null when the file is absent or
 * cannot be read or parsed. Saving overwrites the file and reports errors only by printing them.
 */
package com.bellano.dns;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

final class IpServiceStore {

    public static NetworkAuthorityIpData loadIpService(Context c) {
        File file = new File(c.getCacheDir(), "ip_service.json");
        if (!file.exists()) return null;
        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            byte[] buf = new byte[512];
            int len;
            StringBuilder sb = new StringBuilder(buf.length);
            // The file is decoded 512 bytes at a time and the pieces are joined before parsing, so
            // the whole JSON is held in memory at once.
            while ((len = inputStream.read(buf)) != -1) {
                int length = len;
                if (length < 0) {
                    length = 0;
                } else if (length > buf.length) {
                    length = buf.length;
                }
                String s = new String(buf, 0, length, Charset.forName("utf-8"));
                sb.append(s);
            }
            String json = sb.toString();
            Gson gson = new Gson();
            // An empty file yields null from Gson rather than an exception.
            return gson.fromJson(json, NetworkAuthorityIpData.class);
        } catch (JsonSyntaxException jsonSyntaxException) {
            jsonSyntaxException.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } catch (Throwable throwable) {
            // Any other Throwable is also swallowed, so callers only ever see a result or null.
            throwable.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    public static void saveIpService(Context c, NetworkAuthorityIpData networkIpData) {
        OutputStream outputStream = null;
        try {
            File dir = c.getCacheDir();
            File file = new File(dir, "ip_service.json");
            // Opening the stream truncates any existing file before anything is written.
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            Gson gson = new Gson();
            // The lock on the NetworkAuthorityIpData class object spans both serialization and the
            // write, so code that locks the same object cannot run between them; loadIpService
            // takes no such lock.
            synchronized (NetworkAuthorityIpData.class) {
                outputStream.write(gson.toJson(networkIpData).getBytes(Charset.forName("utf-8")));
                outputStream.flush();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
