/*
 * Sequential reader over a string with one-step pushback, used by the tokenizer.
 */
package com.brivazo.xcore.parser;

public class CharReader {
    private int position = 0;
    private String input;
    private int length;

    public CharReader(String text) {
        input = text;
        length = input.length();
    }

    public boolean hasNext() {
        return position < length;
    }

    public char next() {
        // Past the end this returns '\0' without moving.
        return hasNext() ? input.charAt(position++) : '\0';
    }

    public void unread() {
        position--;
    }
}
