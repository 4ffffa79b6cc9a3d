package com.brivazo.base.utils.social;

import java.util.ArrayList;

/**
 * A shop album as its share card shows it.
 */
public class ShareAlbumData extends ShareData {
    public String linkUrl;
    public String name;
    public String logo;
    public TagLogo tagLogo;
    public String content;
    public int saleCnt;
    public int collectedCnt;
    public ArrayList<String> imgList;

    /** The shop's tag picture, with its size in pixels at 2x. */
    public static class TagLogo {
        private String url;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
