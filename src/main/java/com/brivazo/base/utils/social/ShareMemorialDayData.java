package com.brivazo.base.utils.social;

/**
 * A memorial day (componentId 8): its day, festival, how long until it ("12 天" or "今天").
 */
public class ShareMemorialDayData extends ComponentShareData {
    public String date;
    public String festival;
    public String detail;
    public String untilDay;
    public String bigImage;
}
