/*
 * Reads a whole input stream into one string line by line, decoding with the given charset, or
 * with UTF8 when encoding is null.
 */
package com.brivazo.xcore.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class StreamUtil {
    public static String readStream(InputStream stream, String encoding) {
        // A null stream, an unknown encoding or a read error each yield an empty string rather
        // than an exception.
        if(stream==null){
            return "";
        }

        if (encoding == null) {
            encoding = "UTF8";
        }
        BufferedReader reader;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(stream, encoding));
        }
        catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return "";
        }
        StringBuilder builder = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so each line gets '\n' back: a last line
                // without one still ends in '\n', and CRLF becomes LF.
                builder.append(line);
                builder.append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
