/*
 * Process-wide singleton that tracks the single video view in use through a weak reference, so
 * attaching a new view releases the old one and global pause and resume reach whichever view is
 * current.
 */
package com.brivazo.videoplayer;

import com.brivazo.floatwindow.view.FloatWindowManager;

import java.lang.ref.WeakReference;

public class VideoViewManager {
	private static final byte[] LOCK = new byte[0];
	private static VideoViewManager instance;

	private WeakReference<IVideoView> viewRef;

	private VideoViewManager() {

	}

	public static VideoViewManager getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new VideoViewManager();
				}
			}
		}

		return instance;
	}

	void attachView(IVideoView videoView) {
		if (viewRef != null) {
			IVideoView tempView = viewRef.get();
			// Re-attaching the same view is a no-op; a different view releases the previous one
			// first, so at most one view is tracked.
			if (videoView == tempView) {
				return;
			} else {
				if (tempView != null) {
					tempView.release();
				}

				viewRef = null;
			}
		}

		if (videoView != null) {
			viewRef = new WeakReference<>(videoView);
		}
	}

	void detachView(IVideoView videoView) {
		if (viewRef != null) {
			IVideoView view = viewRef.get();
			if (view != null && view == videoView) {
				viewRef = null;
			}
		}
	}

	public void pause() {
		// While the float window shows a preview, pause and resume here are ignored.
		if (FloatWindowManager.getInstance().hasPreview()) {
			return;
		}

		if (viewRef != null) {
			IVideoView view = viewRef.get();
			if (view != null) {
				view.pause();
			}
		}
	}

	public void resume() {
		if(FloatWindowManager.getInstance().hasPreview()) {
			return;
		}

		if (viewRef != null) {
			IVideoView view = viewRef.get();
			if (view != null) {
				view.resume();
			}
		}
	}

}
