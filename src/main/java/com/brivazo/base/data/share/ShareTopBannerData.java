package com.brivazo.base.data.share;

/**
 * The banner on top of the share sheet (text, button text, their color, background picture).
 */
public class ShareTopBannerData {
    private String acm;
    private String shareBannerColor;
    private String shareBannerDesc;
    private String shareBannerButtonText;
    private String shareBannerBg;

    public String getAcm() {
        return acm;
    }

    public String getShareBannerColor() {
        return shareBannerColor;
    }

    public String getShareBannerDesc() {
        return shareBannerDesc;
    }

    public String getShareBannerButtonText() {
        return shareBannerButtonText;
    }

    public String getShareBannerBg() {
        return shareBannerBg;
    }
}
