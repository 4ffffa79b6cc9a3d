/*
 * Group configs are loaded from disk by initialize() and replaced from server payloads by
 * update(). Each of these sets configs first and then pushes freshly resolved values to the
 * receivers of every group it touched. Receivers can register through put before their group has
 * any config, which creates an empty group to hold them. getGroups reports each configured group's
 * version for syncing unless the disk switch is on. Groups are added through putIfAbsent, so
 * concurrent callers keep whichever group reached the map first.
 */
package com.brivazo.houstonsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps one Group per root key, holding that group's config and weakly held receivers. Values are
 * resolved from the group's JSON by JsonValueResolver. version is the last non-empty payload version,
 * or "0" after save().
 */
class MemoryCache implements ConfigStore {

    private Context context;
    private ConfigSwitch disk;
    private ValueResolver<JsonElement, String> resolver;
    /**
     * Must stay a ConcurrentHashMap, because putGroupIfAbsent casts it to one.
     */
    private Map<HoustonKey, Group> groups;
    private volatile String version = "0";
    private AtomicBoolean initialized = new AtomicBoolean(false);

    MemoryCache(Context context, ConfigSwitch disk) {
        this.context = context;
        this.disk = disk;
        this.resolver = new JsonValueResolver();
        this.groups = new ConcurrentHashMap<HoustonKey, Group>(10);
    }

    /**
     * Returns "" for a null key, a missing or empty root key, or a group with no config. Otherwise
     * the resolver reads the full key from the group's JSON data.
     */
    @Override
    public String getValue(HoustonKey key) {
        if (key == null || key.getRootKey() == null) return "";

        HoustonKey groupKey = key.getRootKey();
        if (TextUtils.isEmpty(groupKey.getPath())) return "";

        Group g = groups.get(groupKey);
        if (g == null || g.config == null) return "";

        JsonElement json =  g.config.getData();
        return resolver.resolve(key, json);
    }

    /**
     * A non-empty version replaces version and turns the disk switch off before any group is
     * handled. If the payload has no groups, the method returns at that point, with no disk write
     * and no notification.
     */
    @Override
    public void update(GroupContainer config) {
        if (config == null) {
            Log.w(getClass().getName(), "server version is empty");
            return;
        }

        GroupContainer newPayload = null;

        if (TextUtils.isEmpty(config.version)) {
            Log.w(getClass().getName(), "server version is empty");
        } else {
            version = config.version;
            disk.setEnabled(false);
        }

        if (config.groups == null) return;

        List<Group> changedGroups = new ArrayList<Group>();

        Set<Entry<String, GroupEntity>> enties = config.groups.entrySet();
        for (Entry<String, GroupEntity> entry : enties) {
            String groupKeyPath = entry.getKey();
            //key为空，直接跳过
            if (TextUtils.isEmpty(groupKeyPath)) continue;

            GroupEntity serverGroup = entry.getValue();
            //该分组下数据为空，直接跳过
            if (serverGroup == null) continue;

            HoustonKey groupKey = HoustonKey.fromString(groupKeyPath);
            Group g = groups.get(groupKey);

            String action = serverGroup.action;

            // Deleting an absent group does nothing. A removed group's receivers are still
            // notified, and since getValue no longer finds the group, they receive "".
            if ("DELETE".equalsIgnoreCase(action)) {
                if (g != null) {
                    changedGroups.add(g);
                    groups.remove(groupKey);
                }
            } else if ("MODIFY".equalsIgnoreCase(action)){
                // An invalid MODIFY entry is skipped. If another thread adds the group first, the
                // config is set on the group that is already in the map.
                if (!serverGroup.isValid()) {
                    continue;
                } else {
                    if (g == null) {
                        g = putGroupIfAbsent(groupKey, new Group(serverGroup));
                        g.config = serverGroup;
                        changedGroups.add(g);
                    } else {
                        g.config = serverGroup;
                        changedGroups.add(g);
                    }
                }
            } else if ("MERGE".equalsIgnoreCase(action)) {
                if (!serverGroup.isValid() || g == null) continue;
                else {
                    GroupEntity local = g.config;
                    if (local == null || !local.isValid()) continue;

                    // Each top-level member of the server data replaces the member of the same
                    // name in the copy. For example, local {"a":1,"b":2} merged with server
                    // {"b":3} gives {"a":1,"b":3}, and the copy then takes the server version.
                    GroupEntity localCopy = GroupEntity.toBuilder(local).build();
                    if (!localCopy.isValid()) continue;

                    try {
                        JsonElement localData = localCopy.getData();
                        // getAsJsonObject throws IllegalStateException when either side's data is
                        // not a JSON object, and the catch below leaves the group's config
                        // unchanged.
                        JsonObject localCopyObj = localData.getAsJsonObject();
                        JsonElement serverData = serverGroup.getData();
                        if(serverData !=null){
                            JsonObject serverDataCopy = serverData.getAsJsonObject();
                            Set<Entry<String, JsonElement>> serverDataEntries = serverDataCopy.entrySet();

                            for(Entry<String, JsonElement> kv : serverDataEntries) {
                                localCopyObj.add(kv.getKey(), kv.getValue());
                            }
                        }
                        localCopy.version = serverGroup.version;

                        g.config = localCopy;
                        changedGroups.add(g);



                        // The merged group is written into a rebuilt payload, so that disk
                        // receives the merged data rather than the server's partial entry.
                        newPayload = GroupContainer.toBuilder(config).build();
                        newPayload.groups.put(groupKeyPath, localCopy);

                    } catch (IllegalStateException e) {
                        Log.w(getClass().getName(), "error in action of MERGE", e);
                    }
                }


            } else { //UNKNOWN
                Log.w(getClass().getName(), "unsupported action code " + action + " in group key " + groupKey.getPath());
            }
        }

        // Disk receives the rebuilt payload only after a successful merge. Otherwise it receives
        // the payload exactly as the server sent it.
        disk.update(newPayload != null ? newPayload : config);

        notifyReceivers(changedGroups);
    }

    /**
     * initialized stays false if disk has no config or no groups, and becomes true only after
     * every stored group has been loaded. Each stored group overwrites the config in memory
     * regardless of its action.
     */
    @Override
    public void initialize() {
        initialized.set(false);

        GroupContainer payload = disk.getConfig();
        if (payload == null) return;

        if (!TextUtils.isEmpty(payload.version)) {
            version = payload.version;
        }

        Group g = null;
        if (payload.groups == null) return;

        List<Group> changedGroups = new ArrayList<Group>();

        Set<Entry<String, GroupEntity>> enties = payload.groups.entrySet();
        for (Entry<String, GroupEntity> entry : enties) {
            GroupEntity group = entry.getValue();
            HoustonKey groupKey = HoustonKey.fromString(entry.getKey());

            g = groups.get(groupKey);
            // A group that put created meanwhile may already hold receivers, so it is notified too.
            if (g == null) {
                g = putGroupIfAbsent(groupKey, new Group(group));
                g.config = group;
                changedGroups.add(g);
            } else {
                g.config = group;
                changedGroups.add(g);
            }
        }

        initialized.set(true);

        notifyReceivers(changedGroups);
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public void save() {
        version = "0";
    }

    /**
     * Null receivers, HoustonKey.EMPTY and keys with no root or an empty root path are ignored.
     * Otherwise the receiver is held only weakly, under the group of its root key.
     */
    @Override
    public void put(HoustonKey path, HoustonStub rcv) {
        if (rcv == null) return;
        if (path == HoustonKey.EMPTY) return;
        if (path == null || path.getRootKey() == null) return;

        HoustonKey groupKey = path.getRootKey();
        if (TextUtils.isEmpty(groupKey.getPath())) return;

        Group g = groups.get(groupKey);
        if (g == null) {
            g = putGroupIfAbsent(groupKey, new Group(null));
        }

        g.addListener(path, rcv);
    }

    /**
     * Maps each group path to its config version. Groups with no config are left out, and the map
     * is empty while the disk switch is on.
     */
    @Override
    public Map<HoustonKey, String> getGroups() {
        Map<HoustonKey, String> groupMap = new HashMap<HoustonKey, String>(10);
        if (disk.isEnabled()) return groupMap;

        Collection<Entry<HoustonKey, Group>> groupColl = groups.entrySet();
        Group group;

        for (Entry<HoustonKey, Group> entry : groupColl) {
            group = entry.getValue();
            if (group.config == null) continue;

            groupMap.put(HoustonKey.fromString(entry.getKey().getPath()), group.config.version);
        }

        return groupMap;
    }

    // Stores g unless a group is already present for groupKey, and returns the group in the map
    private Group putGroupIfAbsent(HoustonKey groupKey, Group g) {
        Group prev = ((ConcurrentHashMap<HoustonKey, Group>) groups).putIfAbsent(groupKey, g);
        return prev != null ? prev : g;
    }

    // Pushes the current value to every live receiver of the changed groups and drops collected ones
    private void notifyReceivers(final List<Group> changedGroups) {
        for (Group g : changedGroups) {
            ConcurrentHashMap<HoustonKey, List<WeakReference<HoustonStub>>> listeners = g.listeners;
            if (listeners == null || listeners.size() == 0) continue;

            Set<Entry<HoustonKey, List<WeakReference<HoustonStub>>>> listenerPairs = listeners.entrySet();
            Iterator<Entry<HoustonKey, List<WeakReference<HoustonStub>>>> paiIter = listenerPairs.iterator();
            Entry<HoustonKey, List<WeakReference<HoustonStub>>> pair;
            HoustonKey key;
            List<WeakReference<HoustonStub>> rcvRefs;
            HoustonStub rcv;
            while(paiIter.hasNext()) {
                pair = paiIter.next();

                rcvRefs = pair.getValue();

                // Keys whose receiver list is empty are dropped from the group.
                if (rcvRefs == null || rcvRefs.size() == 0) {
                    paiIter.remove();
                    continue;
                }

                Iterator<WeakReference<HoustonStub>> rcvIter = rcvRefs.iterator();
                while (rcvIter.hasNext()) {
                    rcv = rcvIter.next().get();
                    if (rcv == null) {
                        rcvIter.remove();
                        continue;
                    }
                    key = pair.getKey();
                    // Each receiver gets the value for its own key, so receivers in one group can
                    // get different parts of the same config.
                    rcv.applyRawData(getValue(key));
                }

                // Removes the key once every receiver under it has been collected.
                if (rcvRefs.size() == 0) {
                    paiIter.remove();
                }
            }
        }
    }

    private static class Group {

        GroupEntity config;
        ConcurrentHashMap<HoustonKey, List<WeakReference<HoustonStub>>> listeners;

        Group(GroupEntity config) {
            this.config = config;
        }

        /**
         * Synchronized, so concurrent first registrations create the listener map and each per-key
         * list only once.
         */
        synchronized void addListener(HoustonKey key, HoustonStub rcv) {
            if (listeners == null) {
                listeners = new ConcurrentHashMap<HoustonKey, List<WeakReference<HoustonStub>>>(1);
            }

            List<WeakReference<HoustonStub>> rcvs = listeners.get(key);
            if (rcvs == null) {
                rcvs = new ArrayList<WeakReference<HoustonStub>>(1);
                listeners.put(key, rcvs);
            }
            rcvs.add(new WeakReference<HoustonStub>(rcv));
        }
    }
}
