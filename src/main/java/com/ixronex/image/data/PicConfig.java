package com.ixronex.image.data;

import java.util.List;

/**
 * The size variants a CDN image may be fetched at (asset PicConfig.json): one entry a size, with
 * its key for the mobile network and for wifi.
 */
public class PicConfig {
    public List<PicCofigData> picCofigData;
}
