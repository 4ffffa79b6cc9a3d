/*
 * A process-wide instance guards a deque with synchronized record calls. A null record is ignored.
 * At 100 entries the oldest is removed before the new one is appended, so the 101st record evicts
 * the first.
 */
package com.brivazo.mwpsdk.statistics;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps the latest network records of the process, oldest dropped first.
 */
public class NetworkRecorder {

    private static final int MAX_RECORDS = 100;
    private static final NetworkRecorder INSTANCE = new NetworkRecorder();

    private final Deque<NetworkRecord> records = new ArrayDeque<NetworkRecord>();

    public static NetworkRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized void record(NetworkRecord record) {
        if (record == null) {
            return;
        }
        if (records.size() >= MAX_RECORDS) {
            records.removeFirst();
        }
        records.addLast(record);
    }
}
