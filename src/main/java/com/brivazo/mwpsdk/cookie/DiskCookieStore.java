/*
 * Persists cookies in an app-private SharedPreferences file and serves reads from an in-memory
 * map. Each cookie is Java-serialized through SerializableCookie, hex-encoded and stored under
 * "cookie_" plus its identity key. A comma-joined "names" entry lists the keys that the
 * constructor reloads. saveCookie and removeExpired update the map and the preferences together,
 * while loadCookies reads and prunes only the map.
 */
package com.brivazo.mwpsdk.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DiskCookieStore implements CookieStore2 {

    /**
     * Keyed by identityKey; a ConcurrentHashMap lets removeExpired and loadCookies remove entries
     * while iterating without ConcurrentModificationException.
     */
    private final Map<String, Cookie> cookies;
    private final SharedPreferences prefs;

    public DiskCookieStore(Context context) {
        cookies = new ConcurrentHashMap<String, Cookie>();
        prefs = context.getSharedPreferences("mwp_cookies_prefs", Context.MODE_PRIVATE);

        // Load any previously stored cookies into the store
        String storedCookieNames = prefs.getString("names", null);
        // Reload runs only when a "names" entry exists. Keys whose stored value is missing or
        // fails to decode are skipped, and expired cookies are then pruned from both the map and
        // the storage.
        if (storedCookieNames != null) {
            String[] cookieNames = TextUtils.split(storedCookieNames, ",");
            for (String name : cookieNames) {
                String encodedCookie = prefs.getString("cookie_" + name, null);
                if (encodedCookie != null) {
                    Cookie decodedCookie = decodeCookie(encodedCookie);
                    if (decodedCookie != null) {
                        cookies.put(name, decodedCookie);
                    }
                }
            }

            // Clear out expired cookies
            removeExpired(new Date());
        }
    }

    protected String identityKey(Cookie cookie) {
        return cookie.getPath() + "@" + cookie.getDomain() + '@' + cookie.getName();
    }

    /**
     * Returns whether anything was dropped; "names" is rewritten only in that case, while apply()
     * runs either way and commits asynchronously.
     */
    public boolean removeExpired(Date now) {
        boolean modified = false;
        SharedPreferences.Editor editor = prefs.edit();

        for (Map.Entry<String, Cookie> entry : cookies.entrySet()) {
            String name = entry.getKey();
            Cookie cookie = entry.getValue();
            if (cookie.isExpired(now)) {
                modified = true;
                cookies.remove(name);
                editor.remove("cookie_" + name);
            }
        }

        if (modified) {
            editor.putString("names", TextUtils.join(",", cookies.keySet()));
        }

        editor.apply();
        return modified;
    }

    @Override
    public void saveCookies(URL url, List<Cookie> cookies) {
        // A null url, a null list or an empty list saves nothing.
        if (url == null || cookies == null || cookies.isEmpty()) {
            return;
        }

        for (Cookie cookie : cookies) {
            saveCookie(url, cookie);
        }
    }

    /**
     * An expired cookie is removed from the map, and its entry under "cookie_" + key is removed
     * too. Because "names" no longer lists it, the constructor will not load it. Each
     * cookie gets its own editor and apply().
     */
    private void saveCookie(URL url, Cookie cookie) {
        String name = identityKey(cookie);
        boolean expired = cookie.isExpired(new Date());
        if (expired) {
            cookies.remove(name);
        } else {
            cookies.put(name, cookie);
        }

        SharedPreferences.Editor editor = prefs.edit();
        // "names" is rebuilt from the map after the put or remove, so it lists the map's keys at
        // that moment.
        editor.putString("names", TextUtils.join(",", cookies.keySet()));
        if (expired) {
            editor.remove("cookie_" + name);
        } else {
            editor.putString("cookie_" + name, encodeCookie(new SerializableCookie(cookie)));
        }
        editor.apply();
    }

    @Override
    public List<Cookie> loadCookies(URL url) {
        if (url == null) {
            return Collections.emptyList();
        }

        List<Cookie> ret = null;
        if (cookies != null && !cookies.isEmpty()) {
            for (Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Cookie> e = it.next();
                Cookie cookie = e.getValue();
                if (cookie != null && cookie.matches(url)) {
                    // A cookie is live only while getExpiresAt() is later than the current
                    // wall-clock millisecond. An expired match is removed from the map only; its
                    // stored copy is dropped when the constructor's removeExpired runs on a later
                    // load.
                    if (cookie.getExpiresAt() > System.currentTimeMillis()) {
                        if (ret == null) {
                            ret = new ArrayList<Cookie>();
                        }
                        ret.add(cookie);
                    } else {
                        // Remove expired cookie
                        it.remove();
                    }
                }
            }
        }

        // The empty result is the shared immutable Collections list, which throws on add; a
        // non-empty result is a fresh ArrayList.
        return ret == null ? Collections.<Cookie>emptyList() : ret;
    }

    protected String encodeCookie(SerializableCookie cookie) {
        if (cookie == null) {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
        } catch (IOException e) {
            Log.d("PersistentCookieStore", "IOException in encodeCookie", e);
            // A serialization failure is logged and yields null.
            return null;
        }

        return bytesToHex(os.toByteArray());
    }

    protected Cookie decodeCookie(String cookieString) {
        byte[] bytes = hexToBytes(cookieString);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        Cookie cookie = null;
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            cookie = ((SerializableCookie) objectInputStream.readObject()).getCookie();
        } catch (IOException e) {
            Log.d("PersistentCookieStore", "IOException in decodeCookie", e);
        } catch (ClassNotFoundException e) {
            Log.d("PersistentCookieStore", "ClassNotFoundException in decodeCookie", e);
        }

        return cookie;
    }

    // Converts a byte array to an upper-case hex string
    protected String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte element : bytes) {
            // Masking with 0xff turns a signed byte into 0–255, and values below 16 get a leading
            // zero so every byte takes two digits: byte -1 becomes "FF" and byte 10 becomes "0A".
            int v = element & 0xff;
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    // Converts hex values from strings to byte array
    protected byte[] hexToBytes(String hexString) {
        // Reads two hex digits per byte, high nibble first, so "0AFF" gives bytes 10 and -1; the
        // input is expected to have the even length that bytesToHex produces.
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }
}
