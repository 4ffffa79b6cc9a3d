package com.brivazo.mwcs;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Resolves a host name to the addresses the long link may connect to.
 */
public interface ServerInfo {

    List<InetAddress> lookup(String host) throws UnknownHostException;
}
