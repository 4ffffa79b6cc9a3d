/*
 * Adapts one host callback object to the player's listener methods: each override checks with
 * instanceof whether the stored PlayerMarker implements the matching PlayerCallbacks interface and
 * forwards to it, otherwise it keeps the no-op behaviour of NoOpVideoListener.
 */
package com.brivazo.videoplayer;

import com.brivazo.videoplayer.video.VideoPlayerHook;

public class PlayerDelegate extends NoOpVideoListener {
	private PlayerMarker callback;

	public void setCallback(PlayerMarker callback) {
		this.callback = callback;
	}

	@Override
	public void onHook(VideoPlayerHook.HookInfo hookInfo) {
		if (callback instanceof PlayerCallbacks.HookListener) {
			((PlayerCallbacks.HookListener) callback).onHook(hookInfo);
		}
	}

	@Override
	public boolean canHandle() {
		// Returns false when no callback is set or it lacks HandleChecker, since instanceof is
		// false for null.
		return callback instanceof PlayerCallbacks.HandleChecker && ((PlayerCallbacks.HandleChecker) callback).canHandle();
	}

	@Override
	public void onFullscreenChanged(boolean isFullscreen) {
		if (callback instanceof PlayerCallbacks.FullscreenListener) {
			((PlayerCallbacks.FullscreenListener) callback).onFullscreenChanged(isFullscreen);
		}
	}

	@Override
	public void onPlayEnd() {
		if (callback instanceof PlayerCallbacks.PlayEndListener) {
			((PlayerCallbacks.PlayEndListener) callback).onPlayEnd();
		}
	}

	@Override
	public VideoFactory getVideoFactory() {
		if (callback instanceof PlayerCallbacks.FactoryProvider) {
			return ((PlayerCallbacks.FactoryProvider) callback).getVideoFactory();
		}

		return super.getVideoFactory();
	}
}
