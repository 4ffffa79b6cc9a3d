package com.brivazo.videoplayer.data;

import java.util.List;

/**
 * One video as mwp.media.queryVideo answers it: its state (2: ready to play), length in seconds,
 * cover and the URLs it can be played from.
 */
public class SubVideoData {
    public long videoId;
    public String title;
    public String cover;
    public long duration;
    public int status;
    public List<PlaySet> playSet;

    public static class PlaySet {
        public String url;
        public int width;
        public int height;
    }
}
