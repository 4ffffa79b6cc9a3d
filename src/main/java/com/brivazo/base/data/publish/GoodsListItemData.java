package com.brivazo.base.data.publish;

/**
 * A goods list's entries, as an edited post lists the goods it links.
 */
public class GoodsListItemData {

    public static class GoodsInfo {
    }
}
