/*
 * Lazily created singleton that keeps open pages keyed by id. getPage returns null for a null,
 * empty or unknown id. release, which needs getInstance to have run first, calls pageClose on each
 * held page, clears the map and drops the singleton, so the next getInstance starts empty.
 */
package com.brivazo.appmate.v2.base;

import android.text.TextUtils;

import com.brivazo.appmate.v2.base.unit.AMPage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PageManager {

    private static PageManager instance;
    private HashMap<String, AMPage> pages = new HashMap<>();

    public static PageManager getInstance() {
        if (instance == null) {
            instance = new PageManager();
        }
        return instance;
    }


    private PageManager() {
    }

    public AMPage getPage(String pageId) {
        AMPage page = null;
        if (!TextUtils.isEmpty(pageId)) {
            page = pages.get(pageId);
        }
        return page;
    }

    public static void release() {
        Iterator<Map.Entry<String, AMPage>> iterator = instance.pages.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AMPage> entry = iterator.next();
            entry.getValue().pageClose();
        }
        instance.pages.clear();
        instance = null;
    }
}
