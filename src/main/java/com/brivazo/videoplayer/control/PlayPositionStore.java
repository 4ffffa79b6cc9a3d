/*
 * Saves and reads last play positions in the MGVideoPlayer preferences under one long key per
 * video id; an unknown id reads as 0, and negative positions are not saved.
 */
package com.brivazo.videoplayer.control;

import android.content.Context;

/**
 * 视频播放位置存储，按视频 id 保存和读取上次播放位置
 */
public class PlayPositionStore {
    public static long loadPosition(Context ctx,long videoId) {
        return SharedPrefs.getLong(ctx,"MGVideoPlayer","MGVideoPlayerVideoId"+videoId,0);
    }

    public static void savePosition(Context ctx,long videoId, long position) {
        if(position<0){
            return;
        }
        SharedPrefs.putLong(ctx,"MGVideoPlayer","MGVideoPlayerVideoId"+videoId,position);
    }

}
