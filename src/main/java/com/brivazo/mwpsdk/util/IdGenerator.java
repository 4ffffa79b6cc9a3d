package com.brivazo.mwpsdk.util;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sequence ids for log lines, and header helpers.
 */
public final class IdGenerator {

    private static final AtomicInteger SEQ = new AtomicInteger();

    private IdGenerator() {
    }

    public static Integer nextId() {
        return SEQ.incrementAndGet();
    }

    /**
     * The value of a header, its name matched ignoring case; null when absent or headers is null.
     */
    public static String getHeader(Map<String, String> headers, String name) {
        if (headers == null || name == null) {
            return null;
        }
        String value = headers.get(name);
        if (value != null) {
            return value;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Bytes of the headers as sent: "name: value\r\n" per header.
     */
    public static long headerSize(Map<String, String> headers) {
        long size = 0;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String key = entry.getKey() != null ? entry.getKey() : "";
            String value = entry.getValue() != null ? entry.getValue() : "";
            size += key.length() + value.length() + 4;
        }
        return size;
    }
}
