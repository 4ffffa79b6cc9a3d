/*
 * Contract for recording per-address connection results, persisting them and filtering banned
 * addresses; DEFAULT is a shared IpBanStoreImpl.
 */
package com.brivazo.mwcs.library;

import java.net.InetSocketAddress;
import java.util.List;

public interface IpBanStore {

    IpBanStore DEFAULT = new IpBanStoreImpl();

    void load();

    void recordResult(String ip, short port, boolean isSuccess);

    void save();

    List<InetSocketAddress> filterBanned(List<InetSocketAddress> socketAddresses);
}
