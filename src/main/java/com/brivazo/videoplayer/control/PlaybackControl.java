/*
 * Static entry points that pause or resume whichever video view VideoViewManager currently tracks.
 */
package com.brivazo.videoplayer.control;

import com.brivazo.videoplayer.VideoViewManager;

/**
 * 播放控制
 */
public class PlaybackControl {
	// 暂停播放器
	public static void pause() {
		VideoViewManager.getInstance().pause();
	}

	// 恢复播放器
	public static void resume() {
		VideoViewManager.getInstance().resume();
	}
}
