package com.brivazo.dns;

/**
 * The address HTTP-DNS picked for a host.
 */
public class Record {
    private final String ip;

    public Record(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }
}
