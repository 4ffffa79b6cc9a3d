package com.brivazo.base.data.share;

/**
 * The share cards' remote resource (MCE resource 11754): the icon put in a card's QR corner and
 * the picture shown in place of a goods price.
 */
public class SHResource {
    public String sharecardicon;
    public String priceimg;
    /** The shop card's text, with {shopName} for the shop's name. */
    public String shoptext;
}
