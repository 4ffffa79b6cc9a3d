package com.brivazo.cart;

/**
 * The cart's badge on the web screen's cart button: it shows once a page has added goods to the
 * cart (refresh).
 */
public class CartManager {

    private static final CartManager INSTANCE = new CartManager();

    private volatile boolean badge;

    public static CartManager getInstance() {
        return INSTANCE;
    }

    public boolean hasBadge() {
        return badge;
    }

    /** The cart has new goods: the badge shows. */
    public void refresh() {
        badge = true;
    }
}
