/*
 * Holds a food post's single picture, its title and its size.
 */
package com.brivazo.base.utils.social;

/**
 * A food post (componentId 5).
 */
public class ShareFoodData extends ComponentShareData {
    public String imgUrl;
    public String imgTitle;
    public int imgWidth;
    public int imgHeight;
}
