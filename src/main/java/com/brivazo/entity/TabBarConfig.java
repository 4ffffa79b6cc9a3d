package com.brivazo.entity;

/**
 * Which mce paging id holds a tab bar's items, and the bar's look (Gson).
 */
public class TabBarConfig {
    public String tabBarItemsMaitId;
    public CommonStyle commonStyle;
}
