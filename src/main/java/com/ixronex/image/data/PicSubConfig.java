package com.ixronex.image.data;

import java.util.List;

/**
 * Where size variants apply (asset PicSubConfig.json): the image domains, the urls loaded as
 * they are, and the host that replaces a domain while Picasso's debug indicators are on.
 */
public class PicSubConfig {
    public List<String> domain;
    public List<String> whiteList;
    public String debugUrl;
}
