package com.brivazo.base.utils.social;

/**
 * A page component shared as a card; componentId picks the card (1 punch card, 3 constellation, 4 note, 5 food, 8 memorial day).
 */
public class ComponentShareData extends ShareData {
    public String linkUrl;
    public int componentId;
    public String title;
    public String content;
    public String link;
    public String url;
}
