/*
 * Tracks connection results per network and per address in two forms. Persistent records are keyed
 * by the network key and hold a 64-bit result history per ip and port, and load and save move them
 * to and from preferences as JSON. In-memory entries for the current network keep an 8-result
 * history and the last success and failure times, and recordResult updates both forms. load
 * replaces the records from storage, drops those older than 24 hours and rebuilds the entries from
 * the current network's record. filterBanned uses the entries to pull banned addresses out of a
 * list and reorder the rest.
 */
package com.brivazo.mwcs.library;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivazo.mwcs.ClientConfig;
import com.brivazo.mwcs.library.model.BanRecord;
import com.brivazo.mwcs.util.Clock;
import com.brivazo.mwcs.util.Preconditions;
import com.brivazo.mwcs.util.PreferenceUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class IpBanStoreImpl implements IpBanStore {

    // Record the latest 24 hours ban record;
    // at most 10 records are saved
    private static final long RETENTION_NANOS = TimeUnit.SECONDS.toNanos(24 * 3600);
    /**
     * An entry stays banned only while its latest failure is under 360 seconds old; see
     * isEntryBanned.
     */
    private static final long WINDOW_NANOS = TimeUnit.SECONDS.toNanos(360);
    private static final Gson gson = new Gson();
    /**
     * In-memory entries for the current network only; guarded by lock, which also guards the item
     * lists inside records.
     */
    private final List<BanEntry> bans = new ArrayList<>();
    /**
     * Persistent records keyed by network key; load, save and recordResult all use this map, while
     * each record's items still need lock.
     */
    private final Map<String, BanRecord> records = new ConcurrentHashMap<>();
    private final Clock clock = Clock.getInstance();
    private final Random random = new Random();
    private final Object lock = new Object();

    IpBanStoreImpl() {
    }

    @Override
    public void load() {
        // Existing records are dropped first, so after a failed or empty read the store holds only
        // what this call managed to parse.
        records.clear();
        if (ClientConfig.getContext() != null) {
            try {
                String json = PreferenceUtils.getString(ClientConfig.getContext(), "mwcs_ban_history_list_keys");
                if (!Preconditions.isNullOrEmpty(json)) {
                    List<BanRecord> loadedRecordList = gson.fromJson(json, new TypeToken<List<BanRecord>>() {

                    }.getType());
                    if (!loadedRecordList.isEmpty()) {
                        for (BanRecord banRecord : loadedRecordList) {
                            if (banRecord != null && !Preconditions.isNullOrEmpty(banRecord.netInfo)) {
                                // Keyed by netInfo, so when two stored records share a network key
                                // the later one in the list wins.
                                records.put(banRecord.netInfo, banRecord);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                PlatformEnv.getInstance().logFormatted(
                        Level.INFO, "[IP&Port] Failed to load ban record history, reason: " + e.getMessage());
            }
        }
        // Pruning runs even without a context, so records older than 24 hours are gone before the
        // entries are rebuilt.
        pruneExpired(records);
        restoreCurrentBans();
    }

    /**
     * Rebuilds the in-memory entries from the current network's stored items; restored entries
     * keep zero for lastFailureNanos and lastSuccessNanos, since only the result bits are stored.
     */
    private void restoreCurrentBans() {
        synchronized (lock) {
            bans.clear();
        }
        String netInfo = PlatformEnv.getInstance().getNetworkMonitor().getNetKey(false);
        if (Preconditions.isNullOrEmpty(netInfo)) {
            return;
        }

        BanRecord record = !records.isEmpty() ? records.get(netInfo) : null;
        if (record == null) {
            return;
        }

        synchronized (lock) {
            if (record.items != null && !record.items.isEmpty()) {
                for (BanRecord.Item savedBanItem : record.items) {
                    if (savedBanItem != null) {
                        BanEntry banEntry = new BanEntry();
                        banEntry.ip = savedBanItem.ip;
                        banEntry.port = savedBanItem.port;
                        // Reads the 8 lowest bits of historyResult, oldest first, so bit 0 stays
                        // the newest result. Each set bit is shifted in as a failure. The stored
                        // item's historyResult is left as it is.
                        for (int i = 7; i >= 0; --i) {
                            boolean isFail = ((savedBanItem.historyResult >> i) & 1) != 0;
                            banEntry.historyBits = shiftByte(banEntry.historyBits, isFail);
                        }
                        bans.add(banEntry);
                    }
                }
            }
        }
    }

    @Override
    public void recordResult(String ip, short port, boolean success) {
        if (Preconditions.isNullOrEmpty(ip)) {
            return;
        }

        String netInfo = PlatformEnv.getInstance().getNetworkMonitor().getNetKey(false);
        if (Preconditions.isNullOrEmpty(netInfo)) {
            return;
        }

        PlatformEnv.getInstance().logFormatted(
                Level.INFO, "[IP&Port] update: ip=%s, port=%d, isSuccess=%b", ip, port, success);
        // Record the item in history, in order to save it later
        BanRecord record = records.get(netInfo);
        if (record == null) {
            // The record's time is set only here, when the network's record is first created, and
            // pruneExpired measures its age from this value.
            record = new BanRecord(netInfo, clock.nanoTime());
            records.put(netInfo, record);
        }

        BanRecord.Item item = null;
        synchronized (lock) {
            if (!record.items.isEmpty()) {
                for (BanRecord.Item historyItem : record.items) {
                    // Matching is by exact ip string and port, so the same host written in another
                    // textual form gets a separate item.
                    if (historyItem != null && historyItem.ip.equals(ip) && historyItem.port == port) {
                        item = historyItem;
                        break;
                    }
                }
            }
            if (item == null) {
                item = new BanRecord.Item(ip, port);
                record.items.add(item);
            }
        }
        // Appends to the 64-bit persistent history with a 1 bit for a failure, e.g. history 0b101
        // followed by a failure gives 0b1011.
        item.historyResult = shiftHistory(item.historyResult, !success);

        // Update current ban list info
        updateEntry(ip, port, success);
    }

    /**
     * Finds or adds the current network's entry for this address, stamps the success or failure
     * time and shifts the result into its 8-bit history.
     */
    private void updateEntry(String ip, short port, boolean success) {
        if (Preconditions.isNullOrEmpty(ip)) {
            return;
        }
        BanEntry entry = findEntry(ip, port);
        if (entry == null) {
            entry = new BanEntry();
            entry.ip = ip;
            entry.port = port;
            synchronized (lock) {
                bans.add(entry);
            }
        }
        if (success) {
            entry.lastSuccessNanos = clock.nanoTime();
        } else {
            entry.lastFailureNanos = clock.nanoTime();
        }
        entry.historyBits = shiftByte(entry.historyBits, !success);
    }

    /**
     * Linear scan under lock that matches ip and port exactly; returns null for an empty ip or
     * when nothing matches.
     */
    private BanEntry findEntry(String ip, short port) {
        if (Preconditions.isNullOrEmpty(ip)) {
            return null;
        }
        synchronized (lock) {
            if (bans.isEmpty()) {
                return null;
            }
            for (BanEntry entry : bans) {
                if (entry != null && !Preconditions.isNullOrEmpty(entry.ip) && ip.equals(entry.ip) && port == entry.port) {
                    return entry;
                }
            }
            return null;
        }
    }

    private boolean isEntryBanned(BanEntry entry) {
        if (entry == null) {
            return false;
        }
        // Banned means at least 3 failures among the last 8 results plus a failure within the last
        // 360 seconds, e.g. bits 0b00010101 with the latest failure 100 s ago is banned, but with
        // it 400 s ago is not.
        return countBits(entry.historyBits) >= 3 && (clock.nanoTime() - entry.lastFailureNanos < WINDOW_NANOS);
    }


    public boolean isBanned(String ip, short port) {
        BanEntry entry = findEntry(ip, port);
        return isEntryBanned(entry);
    }

    private class BanEntry {
        String ip;
        short port;
        /**
         * The last 8 results, with bit 0 the newest and a set bit for a failure.
         */
        byte historyBits;
        long lastFailureNanos;
        long lastSuccessNanos;
    }

    @Override
    public void save() {
        // Pruning happens before writing, so expired records are dropped from memory as well as
        // from the saved list.
        pruneExpired(records);
        if (ClientConfig.getContext() != null) {
            try {
                // The write happens only when records is non-empty, so an empty store leaves the
                // previously saved value in place.
                if (!records.values().isEmpty()) {
                    List<BanRecord> sortedBanRecords = new ArrayList<>(records.values());
                    Collections.sort(sortedBanRecords);
                    // Which 10 are kept depends on BanRecord's natural ordering used by the sort
                    // above.
                    List<BanRecord> savedRecords = sortedBanRecords.size() > 10 ? sortedBanRecords.subList(0, 10) : sortedBanRecords;
                    final String json = gson.toJson(savedRecords, new TypeToken<List<BanRecord>>() {
                    }.getType());
                    if (!Preconditions.isNullOrEmpty(json)) {
                        PlatformEnv.getInstance().logFormatted(
                                Level.INFO, "[IP&Port] Save the ip&port ban history, content: %s", json);
                    }
                    PreferenceUtils.putString(ClientConfig.getContext(), "mwcs_ban_history_list_keys", json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void pruneExpired(Map<String, BanRecord> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        for (Iterator<Map.Entry<String, BanRecord>> iterator = records.entrySet().iterator(); iterator.hasNext(); ) {
            BanRecord banRecord = iterator.next().getValue();
            // Age is measured from the record's time with the current clock; a record exactly 24
            // hours old is kept.
            if (banRecord != null && clock.nanoTime() - banRecord.time > RETENTION_NANOS) {
                PlatformEnv.getInstance().logFormatted(
                        Level.INFO, "[IP&Port] Ban record is removed from banned history, record netInfo[%s]", banRecord.netInfo);
                iterator.remove();
            }
        }
    }

    /**
     * Removes banned addresses from items in place, so items must support removal, and returns the
     * removed ones; addresses with no InetAddress are matched by host name.
     */
    private List<InetSocketAddress> removeBanned(List<InetSocketAddress> items) {
        if (items == null || items.isEmpty()) {
            return Collections.emptyList();
        }
        String ip;
        short port;
        List<InetSocketAddress> unusedList = new ArrayList<>();
        for (Iterator<InetSocketAddress> iterator = items.iterator(); iterator.hasNext(); ) {
            InetSocketAddress addr = iterator.next();
            if (addr != null) {
                InetAddress inetAddress = addr.getAddress();
                if (inetAddress != null) {
                    ip = inetAddress.getHostAddress();
                } else {
                    ip = addr.getHostName();
                }
                // The port is narrowed to short to match how entries store it; ports above 32767
                // wrap to negative values, e.g. 40000 becomes -25536.
                port = (short) addr.getPort();
                if (this.isBanned(ip, port)) {
                    iterator.remove();
                    unusedList.add(addr);
                    PlatformEnv.getInstance().logFormatted(
                            Level.INFO, "[IP&Port] Filter the banned item [%s:%d]", ip, port);
                }
            }
        }
        return unusedList;
    }

    /**
     * Reorders items in place. Addresses with any recorded entry are sorted by AddressComparator,
     * those without keep their order, and the two lists are interleaved at random. Returns early
     * when no entries exist at all.
     */
    private void sortByHistory(List<InetSocketAddress> items) {
        synchronized (lock) {
            if (items == null || items.isEmpty() || bans.isEmpty()) {
                return;
            }
        }
        List<InetSocketAddress> unbannedItems = new ArrayList<>();
        List<InetSocketAddress> bannedItems = new ArrayList<>();

        BanEntry banEntry;
        for (InetSocketAddress addr : items) {
            if (addr != null) {
                banEntry = findEntry(addr.getAddress() != null ? addr.getAddress().getHostAddress() : addr.getHostName(),
                        (short) addr.getPort());
                if (banEntry != null) {
                    bannedItems.add(addr);
                    continue;
                }
                unbannedItems.add(addr);
            }
        }
        // Order the items with a history by their failure records
        Collections.sort(bannedItems, new AddressComparator());
        items.clear();

        // Randomly merges
        while (!unbannedItems.isEmpty() || !bannedItems.isEmpty()) {
            int total = unbannedItems.size() + bannedItems.size();
            // Each step picks a list with odds proportional to its remaining size and takes its
            // head, e.g. with 2 entry-bearing and 3 other addresses the first pick comes from the
            // former with chance 2/5; order inside each list is kept.
            int value = random.nextInt(total);
            if (value >= 0 && value < bannedItems.size()) {
                if (!bannedItems.isEmpty()) {
                    items.add(bannedItems.remove(0));
                }
            } else if (value >= bannedItems.size() && value < total) {
                if (!unbannedItems.isEmpty()) {
                    items.add(unbannedItems.remove(0));
                }
            }
        }
    }


    @Override
    public List<InetSocketAddress> filterBanned(List<InetSocketAddress> items) {
        if (items == null || items.isEmpty()) {
            return Collections.emptyList();
        }
        List<InetSocketAddress> result = removeBanned(items);
        // Reorder the remaining items
        sortByHistory(items);
        return result;
    }

    public static byte shiftByte(byte history, boolean isFailure) {
        // Shifts in the newest result at bit 0 and drops the oldest, e.g. 0b0000_0011 followed by
        // a failure becomes 0b0000_0111.
        return (byte) (((history << 1) | (isFailure ? 1 : 0)));
    }

    /**
     * Counts set bits, e.g. 0b0000_1011 gives 3; the byte cast lets negative values such as 0x80
     * reach zero and end the loop.
     */
    public static int countBits(byte value) {
        int count = 0;
        while (value != 0) {
            // Clear the lowest set bit
            value = (byte) (value & (value - 1));
            count++;
        }
        return count;
    }

    public static long shiftHistory(long history, boolean isFailure) {
        return ((history << 1) | (isFailure ? 1 : 0));
    }

    /**
     * Orders addresses by fewer failure bits first, then older last failure first, then more
     * recent last success first; throws IllegalArgumentException if either address has no entry.
     */
    private class AddressComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareAddresses((InetSocketAddress) o1, (InetSocketAddress) o2);
        }

        public int compareAddresses(InetSocketAddress a, InetSocketAddress b) {
            InetAddress addrA = a.getAddress();
            InetAddress addrB = b.getAddress();

            String ipA = null;
            String ipB = null;
            if (addrA != null) {
                ipA = addrA.getHostAddress();
            } else {
                ipA = a.getHostName();
            }
            if (addrB != null) {
                ipB = addrB.getHostAddress();
            } else {
                ipB = b.getHostName();
            }

            BanEntry entryA = findEntry(ipA, (short) a.getPort());
            BanEntry entryB = findEntry(ipB, (short) b.getPort());

            if (entryA == null || entryB == null) {
                throw new IllegalArgumentException("Failed to compare InetSocketAddresses");
            }
            int failCountA = countBits(entryA.historyBits);
            int failCountB = countBits(entryB.historyBits);
            if (failCountA != failCountB) {
                return failCountA < failCountB ? -1 : 1;
            }
            if (entryA.lastFailureNanos != entryB.lastFailureNanos) {
                return entryA.lastFailureNanos < entryB.lastFailureNanos ? -1 : 1;
            }
            if (entryA.lastSuccessNanos != entryB.lastSuccessNanos) {
                return entryA.lastSuccessNanos > entryB.lastSuccessNanos ? -1 : 1;
            }
            return 0;
        }
    }
}
