package com.brivazo.mwcs.library.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Connect results per ip and port on one network (netInfo); saved as JSON. Records sort newest
 * first.
 */
public class BanRecord implements Comparable<BanRecord> {
    public String netInfo;
    public long time;
    public List<Item> items = new ArrayList<Item>();

    public BanRecord(String netInfo, long time) {
        this.netInfo = netInfo;
        this.time = time;
    }

    @Override
    public int compareTo(BanRecord other) {
        return Long.compare(other.time, time);
    }

    public static class Item {
        public String ip;
        public short port;
        /**
         * Recent results, one bit each, newest in bit 0; a set bit means failed.
         */
        public long historyResult;

        public Item(String ip, short port) {
            this.ip = ip;
            this.port = port;
        }
    }
}
