package com.brivazo.hdp.mgjhdpplugin.navigation;

/**
 * One item of the navigation bar's right side as the page sends it (Gson): its name (sent back
 * when tapped), type ("image", "text" or "view"), value and color.
 */
public class IconInfo {
    public String name;
    public String type;
    public String value;
    public String color;
}
