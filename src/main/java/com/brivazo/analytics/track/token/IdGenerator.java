/*
 * Produces short alphanumeric identifiers from a 62-character alphabet: random tokens with a
 * trailing checksum character, and compact hashes of strings. newToken and shortHash are the entry
 * points used for trace ids and page hashes. newToken always gives eight characters and shortHash
 * at most eight.
 */
package com.brivazo.analytics.track.token;

import java.util.Random;

class IdGenerator {
    /**
     * Lowercase, then uppercase, then digits: index 0 is 'a', 26 is 'A' and 52 is '0', with 62
     * entries in all.
     */
    private final static char[] alphabet;
    private final static int alphabetSize;

    static {
        StringBuilder sb = new StringBuilder();
        for (char c = 'a'; c <= 'z'; c++) {
            sb.append(c);
        }
        for (char c = 'A'; c <= 'Z'; c++) {
            sb.append(c);
        }
        for (char c = '0'; c <= '9'; c++) {
            sb.append(c);
        }
        alphabet = sb.toString().toCharArray();
        alphabetSize = alphabet.length;
    }

    public static String randomString(int iLength) {
        // Creates a new Random on every call.
        Random rand = new Random();
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < iLength; i++) {
            str.append(alphabet[rand.nextInt(alphabetSize)]);
        }
        return str.toString();
    }

    // Encodes the polynomial hash of the input as up to iStringLength alphabet digits, least significant first.
    public static String hashToBase(final String input, int iSeed, int iStringLength) {
        if (input == null || iStringLength < 1) {
            return "";
        }
        int hash = polynomialHash(input, iSeed);
        StringBuilder sb = new StringBuilder();
        // Example: hash 125 gives 125 % 62 = 1 ('b'), then 2 gives 'c', and the zero quotient
        // stops the loop, so the result is "bc"; a zero hash yields "a".
        while (sb.length() < iStringLength) {
            int ndiv = hash / alphabetSize;
            int mod = hash % alphabetSize;
            sb.append(alphabet[mod]);
            if (ndiv == 0) {
                break;
            }
            hash = ndiv;
        }
        return sb.toString();
    }

    private static int polynomialHash(final String input, int iSeed) {
        char[] chars = input.toCharArray();
        int hash = 0;
        for (int i = 0; i < chars.length; i++) {
            char code = chars[i];
            // Characters outside ASCII count as 0; char is unsigned, so only the upper bound can
            // apply.
            if (code < 0 || code > 127) {
                code = 0;
            }
            // Masking to 24 bits keeps the product within int range for seeds 31 and 33, so
            // shortHash hashes stay non-negative. Example with seed 31: "ab" gives 97, then
            // 97*31+98 = 3105.
            hash = ((hash & 0x00FFFFFF) * iSeed) + code;
        }
        return hash;
    }

    public static String withChecksum(final String token) {
        return token + checksum(token);
    }

    /**
     * The sum of the char codes modulo 62 picks one alphabet character.
     */
    private static char checksum(final String input) {
        char[] chars = input.toCharArray();
        int sum = 0;
        for (char c : chars) {
            sum += c;
        }

        return alphabet[sum % alphabetSize];
    }

    public static String shortHash(String input) {
        return hashToBase(input, 31, 4) + hashToBase(input, 33, 4);
    }

    public static String newToken() {
        return withChecksum(randomString(7));
    }

}
