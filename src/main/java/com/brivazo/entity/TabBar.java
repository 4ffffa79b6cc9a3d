package com.brivazo.entity;

import java.util.ArrayList;

/**
 * A tab bar and the pages it shows on (Gson): page paths matching a whiteRegURL pattern and none
 * of the blackRegURL ones.
 */
public class TabBar {
    public ArrayList<String> whiteRegURL = new ArrayList<String>();
    public ArrayList<String> blackRegURL = new ArrayList<String>();
    public TabBarConfig tabBarConfig;
}
