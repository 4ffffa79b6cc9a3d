package com.brivazo.videoplayer.event;

/**
 * Gets each event it was registered for, with the dispatch params passed unchanged.
 */
public interface EventListener {

	/**
	 * 事件
	 *
	 * @param event
	 *            事件名称
	 * @param params
	 *            参数
	 */
	void onEvent(String event, Object... params);
}
