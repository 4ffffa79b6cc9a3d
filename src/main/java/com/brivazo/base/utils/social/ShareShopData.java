package com.brivazo.base.utils.social;

import java.util.ArrayList;

/**
 * A shop as its share card shows it (qrcodeImage: the goods pictures of its collage).
 */
public class ShareShopData extends ShareData {
    public String linkUrl;
    public String name;
    public String logo;
    public ShoptagLogo shoptagLogo;
    public int saleCnt;
    public int collectedCnt;
    public ArrayList<String> qrcodeImage;

    public static class ShoptagLogo extends ShareAlbumData.TagLogo {
    }
}
