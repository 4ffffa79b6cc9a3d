package com.brivazo.entity;

/**
 * The tab bar's look (Gson): colours as hex without '#', and an optional background image URL.
 */
public class CommonStyle {
    public String backgroundColor;
    public String backgroundImage;
    public String textColor;
    public String hightlightTextColor;
    public String topLineColor;
}
