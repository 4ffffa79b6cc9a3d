/*
 * Stores strings and Serializable objects in one private SharedPreferences file. An object is
 * written with ObjectOutputStream, hex-encoded by toHex and saved as a string. getObject reverses
 * this with fromHex and ObjectInputStream. Every method looks up the preferences again by
 * PREFERENCES_NAME, and every write uses commit, which returns whether the write succeeded.
 */
package com.brivazo.mwcs.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

public class PreferenceUtils {
  /**
   * Not final, so assigning it changes which file every later call reads and writes.
   */
  public static String PREFERENCES_NAME = "mwp_preferences";

  public static boolean putString(Context context, String key, String value) {
    SharedPreferences sharedPre = context.getSharedPreferences(PREFERENCES_NAME,
      Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPre.edit();
    editor.putString(key, value);
    return editor.commit();
  }

  public static String getString(Context context, String key) {
    // Returns null when the key is absent.
    return getString(context, key, null);
  }

  public static String getString(Context context, String key, String defValue) {
    SharedPreferences sharedPre = context.getSharedPreferences(PREFERENCES_NAME,
      Context.MODE_PRIVATE);
    return sharedPre.getString(key, defValue);
  }

  public static boolean remove(Context context, String key) {
    SharedPreferences sharedPre = context.getSharedPreferences(PREFERENCES_NAME,
      Context.MODE_PRIVATE);
    // An absent key counts as success and returns true without opening an editor.
    if (sharedPre.contains(key)) {
      SharedPreferences.Editor editor = sharedPre.edit();
      editor.remove(key);
      return editor.commit();
    }
    return true;
  }

  public static Object getObject(Context context, String key) {
    SharedPreferences sharedPre = context.getSharedPreferences(PREFERENCES_NAME,
      Context.MODE_PRIVATE);
    String objStr = sharedPre.getString(key, null);
    return deserialize(objStr);
  }

  public static <T extends Serializable> boolean putObject(Context context, String key, T obj) {
    SharedPreferences sharedPre = context.getSharedPreferences(PREFERENCES_NAME,
      Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPre.edit();
    String objStr = serialize(obj);
    // If serialize returns null, the key is left as it was, but the empty edit is still committed
    // and its result returned.
    if (objStr != null) {
      editor.putString(key, objStr);
    }
    return editor.commit();
  }

  public static String serialize(Object obj) {
    // Returns null for a null object or on an IOException, for example when the object graph holds
    // a non-serializable member.
    if (obj == null) {
      return null;
    }
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ObjectOutputStream oos;
    try {
      oos = new ObjectOutputStream(bos);
      oos.writeObject(obj);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    return toHex(bos.toByteArray());
  }

  public static Object deserialize(String objStr) {
    // A missing key, an IOException or an unknown class all give null, so callers cannot tell
    // these cases apart.
    if (objStr == null) {
      return null;
    }
    byte[] bt = fromHex(objStr);
    ByteArrayInputStream bis = new ByteArrayInputStream(bt);
    try {
      ObjectInputStream ois = new ObjectInputStream(bis);
      return ois.readObject();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static String toHex(byte[] b) {
    StringBuilder sb = new StringBuilder(2 * b.length);
    for (int i = 0; i < b.length; i++) {
      // Masking with 0xFF turns a negative byte into 0..255, and the padding keeps two digits per
      // byte. For example, byte -1 gives "FF" and byte 10 gives "0A".
      int v = b[i] & 0xFF;
      if (v < 16) {
        sb.append('0');
      }
      sb.append(Integer.toHexString(v));
    }
    return sb.toString().toUpperCase(Locale.US);
  }

  public static byte[] fromHex(String s) {
    // Expects an even-length string as toHex produces; each pair of characters becomes one byte,
    // high digit first.
    int len = s.length();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i += 2) {
      data[i / 2] =
        (byte) ((Character.digit(s.charAt(i), 16) << 4)
          + Character.digit(s.charAt(i + 1), 16));
    }
    return data;
  }
}
