/*
 * Maps event names to sets of listeners under one lock: register adds a listener to each named
 * event at most once, dispatch calls every listener of one event, and unregister removes a
 * listener from all events.
 */
package com.brivazo.videoplayer.event;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 事件分发器
 *
 */
public class EventDispatcher {
	private final Map<String, Set<EventListener>> listeners = new HashMap<>();

	/**
	 * 注册事件监听
	 * 
	 * @param listener
	 *            监听器
	 * @param events
	 *            事件类型
	 */
	public void register(EventListener listener, String... events) {
		synchronized (listeners) {
			if (listener == null) {
				return;
			}

			for (String event : events) {
				// Null or empty event names are skipped, so a call with no names registers
				// nothing.
				if (!TextUtils.isEmpty(event)) {
					Set<EventListener> set = listeners.get(event);
					boolean hasListener = false;
					if (set != null) {
						Iterator<EventListener> iterator = set.iterator();
						while (iterator.hasNext()) {
							EventListener l = iterator.next();
							if (l == null) {
								iterator.remove();
							} else if (l == listener) {
								hasListener = true;
								break;
							}
						}
					} else {
						set = new HashSet<>();
						listeners.put(event, set);
					}

					if (!hasListener) {
						set.add(listener);
					}
				}
			}
		}
	}

	/**
	 * 事件分发
	 * 
	 * @param event
	 *            事件名称
	 * @param params
	 *            参数
	 */
	public void dispatch(String event, Object... params) {
		synchronized (listeners) {
			if (!TextUtils.isEmpty(event)) {
				Set<EventListener> set = listeners.get(event);
				if (set != null) {
					// Iterates a snapshot, so a listener may register or unregister during its
					// callback without a ConcurrentModificationException; the lock is reentrant,
					// and listeners run while it is held.
					EventListener[] items = set.toArray(new EventListener[0]);
					for (EventListener l : items) {
						l.onEvent(event, params);
					}
				}
			}
		}
	}

	/**
	 * 取消注册监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void unregister(EventListener listener) {
		synchronized (listeners) {
			if (listener == null) {
				return;
			}

			Set<String> keys = listeners.keySet();
			for (String key : keys) {
				Set<EventListener> set = listeners.get(key);
				// Empty sets stay in the map after their last listener is removed.
				if (set != null && set.size() != 0 && set.contains(listener)) {
					set.remove(listener);
				}
			}
		}
	}
}
