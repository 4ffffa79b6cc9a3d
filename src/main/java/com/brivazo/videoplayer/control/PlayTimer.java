/*
 * Accumulates wall-clock playing time over start and stop pairs and hands out whole seconds.
 */
package com.brivazo.videoplayer.control;

/**
 * 播放时长计算类
 */
public class PlayTimer {
	private long startTime = 0L;
	private long endTime = 0L;
	private long accumulated = 0L;

	public void start() {
		startTime = System.currentTimeMillis();
	}

	public void stop() {
		if (startTime != 0) {
			endTime = System.currentTimeMillis();
			accumulated += (endTime - startTime);
		}

		startTime = 0L;
		endTime = 0L;
	}

	public long takeElapsedSeconds() {
		if (startTime != 0) {
			accumulated += (System.currentTimeMillis() - startTime);
			startTime = 0L;
		}

		long delta = accumulated;
		accumulated = 0L;
		// Reading closes a running interval and resets the total; the part under a second is
		// dropped, e.g. 2999 ms gives 2.
		return delta / 1000;
	}
}
