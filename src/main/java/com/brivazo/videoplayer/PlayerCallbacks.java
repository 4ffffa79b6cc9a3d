/*
 * Groups the optional callback interfaces a player host can implement; each extends PlayerMarker,
 * so one host object is passed as a single marker and the delegate checks which of these abilities
 * it actually has.
 */
package com.brivazo.videoplayer;

import com.brivazo.videoplayer.video.VideoPlayerHook;

/**
 * 播放器各种回调接口
 *
 */
public final class PlayerCallbacks {

	/**
	 * 是否可播放
	 */
	public interface HandleChecker extends PlayerMarker {
		boolean canHandle();
	}

	/**
	 * 全屏状态改变回调接口
	 */
	public interface FullscreenListener extends PlayerMarker {
		void onFullscreenChanged(boolean fullscreen);
	}

	/**
	 * 播放结束回调接口
	 */
	public interface PlayEndListener extends PlayerMarker {
		void onPlayEnd();
	}

	/**
	 * 播放器Hook回调接口
	 */
	public interface HookListener extends PlayerMarker {
		void onHook(VideoPlayerHook.HookInfo hookInfo);
	}

	/**
	 * 视频工厂
	 */
	public interface FactoryProvider extends PlayerMarker {
		VideoFactory getVideoFactory();
	}
}
