package com.ixronex.image.data;

/**
 * One size variant of PicConfig: the suffix used on a mobile network and on wifi, each
 * "WxH.cut.quality.format" (e.g. "320x999.v1c96.60.jpg").
 */
public class PicCofigData {
    private String wwanKey;
    private String wifiKey;

    public String getWwanKey() {
        return wwanKey;
    }

    public String getWifiKey() {
        return wifiKey;
    }
}
