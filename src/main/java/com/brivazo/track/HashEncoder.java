/*
 * Turns strings into short codes over a 62-character alphabet of a–z, A–Z and 0–9. A polynomial
 * hash of the string's characters is written out in base 62, least significant digit first.
 * fingerprint joins two such codes made with different multipliers. randomString draws characters
 * from the same alphabet.
 */
package com.brivazo.track;

import java.util.Random;

public class HashEncoder {
    private static final char[] ALPHABET;
    private static final int ALPHABET_LENGTH;

    static {
        final StringBuilder buf = new StringBuilder();
        for (char c = 'a'; c <= 'z'; c++) {
            buf.append(c);
        }
        for (char c = 'A'; c <= 'Z'; c++) {
            buf.append(c);
        }
        for (char c = '0'; c <= '9'; c++) {
            buf.append(c);
        }
        ALPHABET = buf.toString().toCharArray();
        ALPHABET_LENGTH = ALPHABET.length;
    }

    public static String randomString(int length) {
        Random random = new Random();
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < length; i++) {
            buf.append(ALPHABET[random.nextInt(ALPHABET_LENGTH)]);
        }
        return buf.toString();
    }

    /**
     * Digits are emitted low-order first and the loop stops after maxLen characters, dropping any
     * higher digits. For "a" with multiplier 31, the code is 97: 97/62 gives remainder 35 ('J')
     * and quotient 1, which then gives 'b', so the result is "Jb". An empty string hashes to 0 and
     * yields "a".
     */
    public static String encodeHash(String s, final int multiplier, int maxLen) {
        if (s == null || maxLen < 1) {
            return "";
        }
        int code = polyHash(s, multiplier);
        StringBuilder buf = new StringBuilder();
        while (buf.length() < maxLen) {
            final int quotient = code / ALPHABET_LENGTH;
            final int remainder = code % ALPHABET_LENGTH;
            buf.append(ALPHABET[remainder]);
            if (quotient == 0) {
                break;
            }
            code = quotient;
        }
        return buf.toString();
    }

    private static int polyHash(String s, final int multiplier) {
        int h = 0;
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // non-ASCII characters count as zero
            if (c < 0 || c > 127) {
                c = 0;
            }
            // Masking h to 24 bits before each multiply keeps the product below 2^31 for
            // multipliers up to 127, such as 31 and 33, so the code stays non-negative.
            h = (h & 0x00ffffff) * multiplier + c;
        }
        return h;
    }

    public static String fingerprint(String s) {
        // Gives up to 8 characters, at most 4 from each hash; "a" gives "Jb" + "Jb" = "JbJb".
        return encodeHash(s, 31, 4) + encodeHash(s, 33, 4);
    }
}
