/*
 * Watches a group's "templateVersionsCDN" entry through a Houston stub, passes each changed map to
 * the callback and logs a timing event. Subclasses reuse the listeners list for their own stubs.
 */
package com.brivazo.componentizationframework.template.tools.loader.impl;

import com.brivazo.componentizationframework.core.tools.Logger;
import com.brivazo.componentizationframework.template.tools.loader.ConfigLoadCallback;
import com.brivazo.componentizationframework.template.tools.houstonutil.HoustonAdapter;
import com.brivazo.houstonsdk.ChangeListener;
import com.brivazo.houstonsdk.HoustonExtStub;
import com.brivazo.houstonsdk.HoustonKey;
import com.brivazo.houstonsdk.HoustonStub;
import com.brivazo.tracking.service.EventCollectionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TemplateLoader {

    protected CopyOnWriteArrayList<HoustonStub> listeners = new CopyOnWriteArrayList<>();

    public void load(final String groupName, final ConfigLoadCallback callback) {
        HoustonKey key = HoustonKey.of(groupName, "templateVersionsCDN");
        // Taken once per load call, so the logged duration runs from load to each change callback
        // and grows for later changes.
        final long start = System.currentTimeMillis();
        HoustonStub houstonStub = new HoustonExtStub(key, Map.class, new HashMap<>(), new ChangeListener<Map>() {

            @Override
            public void onChange(HoustonKey houstonKey, Map map, Map t1) {
                applyChange(houstonKey, map, t1);
            }

            private void applyChange(HoustonKey houstonKey, Map oldMap, Map newMap) {
                // Uses equals, so a map with the same contents is not passed on. The timing event
                // below is logged on every change callback regardless.
                if (newMap != null && !newMap.equals(oldMap)) {
                    callback.onConfigLoaded(newMap);
                }

                Map<String, Object> map = new HashMap<>();
                map.put("groupName", groupName);
                map.put("duration", System.currentTimeMillis() - start);
                EventCollectionManager.getInstance().logEventWithParams("000100009", map);
                Logger.i("STATS", "cache template with: " + map);
            }
        }, new HoustonAdapter());
        listeners.add(houstonStub);
    }

    /**
     * Returns the live list, not a copy, so callers see stubs added later.
     */
    public CopyOnWriteArrayList<HoustonStub> getListeners(){
        return listeners;
    }

}
