package com.brivazo.videoplayer.data;

import java.util.List;

/**
 * mwp.media.queryVideo's answer for a list of video ids.
 */
public class SubVideoDataList {
    public List<SubVideoData> subVideoList;
}
