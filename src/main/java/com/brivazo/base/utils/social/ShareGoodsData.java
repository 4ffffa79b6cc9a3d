/*
 * Holds what a goods share card draws: title, picture, price strings, shop name, links for web, IM
 * and mini program, and a top banner.
 */
package com.brivazo.base.utils.social;

import com.brivazo.base.data.share.ShareTopBannerData;

/**
 * A goods item as its share card shows it.
 */
public class ShareGoodsData extends ShareData {
    public String linkUrl;
    public String goodsTitle;
    public String imgUrl;
    public String price;
    public String preheatPrice;
    public String shopName;
    public String openIMLink;
    public String miniProgramPath;
    public boolean isMiniProgramCodeB;
    public ShareTopBannerData shareBanner;
}
