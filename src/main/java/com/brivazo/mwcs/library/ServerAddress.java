/*
 * Pairs a resolved address with the socket address it maps to. The constructor requires both to be
 * non-null, and equality and hashing use both values together.
 */
package com.brivazo.mwcs.library;

import java.net.InetSocketAddress;

/**
 * Mwcs server address.
 */
public final class ServerAddress {
    final ResolvedAddress address;
    final InetSocketAddress socketAddress;
    
    public ServerAddress(ResolvedAddress address, InetSocketAddress inetSocketAddress) {
        if (address == null) {
            throw new NullPointerException("address == null");
        }
        if (inetSocketAddress == null) {
            throw new NullPointerException("inetSocketAddress == null");
        }
        this.address = address;
        this.socketAddress = inetSocketAddress;
    }

    public ResolvedAddress getAddress() {
        return address;
    }

    public InetSocketAddress getSocketAddress() {
        return socketAddress;
    }

    @Override
    public boolean equals(Object arg) {
        boolean ret = false;
        if (arg instanceof ServerAddress) {
            ServerAddress other = (ServerAddress) arg;
            // Two instances are equal only when both the resolved address and the socket address
            // are equal, and no instance equals an object of another type.
            ret = address.equals(other.address) && (socketAddress.equals(other.socketAddress));
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Folds the two hashes into 17 with multiplier 31, giving (17*31 + a)*31 + b = 16337 + 31a
        // + b, where int overflow wraps around.
        int fields[] = { address.hashCode(), socketAddress.hashCode() };
        int ret = 17;
        for(int f : fields) {
            ret = ret * 31 + f;
        }
        return ret;
    }
}
