/*
 * Turns raw touch events into taps and drags for a GestureCallback: a move of 30 px or more from
 * the down point on either axis starts a scroll, lifting then ends it with the total offset, and
 * lifting without a scroll reports a single tap.
 */
package com.brivazo.videoplayer.control;

import android.view.MotionEvent;

public class TouchGestureDetector {
	private boolean scrolling = false;
	private float downX;
	private float downY;
	private final GestureCallback callback;

	public TouchGestureDetector(GestureCallback callback) {
		this.callback = callback;
	}

	public boolean onTouchEvent(MotionEvent e) {
		if (callback == null) {
			throw new NullPointerException("OnGestureListener must not be null");
		} else {
			try {
				return handleTouch(e);
			} catch (IllegalArgumentException ex) {
				callback.onGestureEnd(downX, downY);
				return true;
			}
		}
	}

	private boolean handleTouch(MotionEvent e) {
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = e.getX();
				downY = e.getY();
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (scrolling) {
					float x = e.getX() - downX;
					float y = e.getY() - downY;
					callback.onGestureEnd(x, y);
					scrolling = false;
				} else {
					callback.onSingleTap(e.getX(), e.getY());
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				float moveX = e.getX() - downX;
				float moveY = e.getY() - downY;
				// Distances are measured from the down point, not the last move: down at (100,
				// 100) then a move to (140, 100) scrolls with distanceX 40.
				if (Math.abs(moveX) >= 30 || Math.abs(moveY) >= 30) {
					if(!scrolling) {
						callback.onGestureBegin();
						scrolling = true;
					}
					callback.onScroll(e.getX(), e.getY(), moveX, moveY);
					return true;
				}
		}

		return false;
	}

	public interface GestureCallback {
		void onSingleTap(float x, float y);

		void onGestureBegin();

		void onScroll(float curX, float curY, float distanceX, float distanceY);

		void onGestureEnd(float x, float y);
	}
}
