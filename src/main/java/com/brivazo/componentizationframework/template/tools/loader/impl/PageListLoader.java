/*
 * Loads a group's configuration page by page. load watches the group's "pagelist" entry. Whenever
 * its value changes, loadPages splits it on commas and registers one watcher per page, and each
 * watcher passes its new map to the callback. load replaces TemplateLoader.load, so the
 * templateVersionsCDN entry is not watched here.
 */
package com.brivazo.componentizationframework.template.tools.loader.impl;

import android.text.TextUtils;

import com.brivazo.componentizationframework.template.tools.loader.ConfigLoadCallback;
import com.brivazo.componentizationframework.template.tools.houstonutil.HoustonAdapter;
import com.brivazo.houstonsdk.ChangeListener;
import com.brivazo.houstonsdk.HoustonExtStub;
import com.brivazo.houstonsdk.HoustonKey;
import com.brivazo.houstonsdk.HoustonStub;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PageListLoader extends TemplateLoader {

    /**
     * Keeps the page-list stub apart from the per-page stubs, which go into the inherited
     * listeners, so getListeners returns only the per-page stubs.
     */
    protected CopyOnWriteArrayList<HoustonStub> pageListeners = new CopyOnWriteArrayList<>();

    @Override
    public void load(final String groupName, final ConfigLoadCallback callback) {
        HoustonKey houstonKey = HoustonKey.of(groupName, "pagelist");

        HoustonStub pageList = new HoustonExtStub(houstonKey,
                String.class, "", new ChangeListener<String>() {
            @Override
            public void onChange(HoustonKey key, String oldValue, String newValue) {
                reloadPages(key, oldValue, newValue);
            }

            private void reloadPages(HoustonKey key, String oldValue, String newValue) {
                // A null or unchanged list is skipped. An empty list gets past this check and is
                // then stopped by the isEmpty check in loadPages.
                if (newValue != null && !newValue.equals(oldValue)) {
                    loadPages(newValue, groupName, callback);
                }
            }
        }, new HoustonAdapter());
        pageListeners.add(pageList);
    }

    private void loadPages(String pageList, String groupName, final ConfigLoadCallback callback) {
        if (!TextUtils.isEmpty(pageList)) {
            String[] pages = pageList.split(",");
            if (pages.length > 0) {
                for (String page : pages) {
                    HoustonKey key = HoustonKey.of(groupName, page);
                    // Each accepted page-list change registers new stubs for every listed page,
                    // including pages that are already watched.
                    listeners.add(new HoustonExtStub(key, Map.class, new HashMap<>(), new ChangeListener<Map>(){
                        @Override
                        public void onChange(HoustonKey key, Map oldValue, Map newValue) {
                            applyPageChange(key, oldValue, newValue);
                        }

                        private void applyPageChange(HoustonKey key, Map oldValue, Map newValue){
                            // Compares references, not contents, so an equal but distinct map
                            // still reaches the callback.
                            if(oldValue != newValue && newValue != null){
                                callback.onConfigLoaded(newValue);
                            }
                        }
                    }, new HoustonAdapter()));
                }
            }
        }

    }

}
