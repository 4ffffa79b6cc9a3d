package com.brivazo.base.utils.social;

/**
 * A punch card (componentId 1), its color set by type (0 yellow, 1 green, 2 orange, 3 blue).
 */
public class SharePunchCardData extends ComponentShareData {
    public String imgUrl;
    public String smallImg;
    public String time;
    public String punchCardCount;
    public int type;
}
