package com.brivazo.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Hands the fetched tab bar items (by mce paging id) to the next web page's screen in an intent.
 */
public class SerilizableMap implements Serializable {
    private Map<String, ArrayList<TabBarItem>> map;

    public Map<String, ArrayList<TabBarItem>> getMap() {
        return map;
    }

    public void setMap(Map<String, ArrayList<TabBarItem>> map) {
        this.map = map;
    }
}
