/*
 * Formats log messages by filling each unescaped {} anchor, left to right, with the next argument,
 * then decides whether the last argument is the message's throwable. arrayFormat does the scan,
 * and render turns each argument into text.
 */
package com.brivazo.slf4j.android.logger;

import java.util.Arrays;

/**
 * Puts arguments into the "{}" anchors of a message, in order. "\{}" stands for a literal "{}".
 * A Throwable left over after the last anchor is the message's throwable.
 */
public final class MessageFormatter {

    private static final String ANCHOR = "{}";

    private MessageFormatter() {
    }

    public static FormattingTuple arrayFormat(String pattern, Object[] args) {
        Throwable throwable = null;
        int usable = args == null ? 0 : args.length;
        // The throwable is picked before formatting and dropped again below if an anchor uses it.
        // For "a {}" with ("x", e), only "x" is used, so e stays the throwable.
        if (usable > 0 && args[usable - 1] instanceof Throwable) {
            throwable = (Throwable) args[usable - 1];
        }
        if (pattern == null) {
            return new FormattingTuple(null, throwable);
        }

        StringBuilder out = new StringBuilder(pattern.length() + 32);
        int from = 0;
        int used = 0;
        while (used < usable) {
            int at = pattern.indexOf(ANCHOR, from);
            if (at < 0) {
                break;
            }
            // An escaped anchor loses its backslash, keeps a literal {} and uses no argument, so a
            // backslash, {}, a space and {} with ("x") gives "{} x".
            if (at > 0 && pattern.charAt(at - 1) == '\\') {
                out.append(pattern, from, at - 1).append(ANCHOR);
            } else {
                out.append(pattern, from, at).append(render(args[used++]));
            }
            from = at + ANCHOR.length();
        }
        // The rest of the pattern is copied as it is, including any anchors left unfilled when the
        // arguments ran out.
        out.append(pattern, from, pattern.length());
        // A throwable that filled an anchor is an argument, not the message's throwable.
        if (used == usable && usable > 0 && throwable == args[usable - 1]) {
            throwable = null;
        }
        return new FormattingTuple(out.toString(), throwable);
    }

    private static String render(Object arg) {
        // Object arrays print their contents, nested arrays too; a primitive array is not an
        // Object[] and goes through String.valueOf.
        if (arg instanceof Object[]) {
            return Arrays.deepToString((Object[]) arg);
        }
        return String.valueOf(arg);
    }

    public static final class FormattingTuple {
        private final String message;
        private final Throwable throwable;

        FormattingTuple(String message, Throwable throwable) {
            this.message = message;
            this.throwable = throwable;
        }

        public String getMessage() {
            return message;
        }

        public Throwable getThrowable() {
            return throwable;
        }
    }
}
