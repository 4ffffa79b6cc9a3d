/*
 * Lazily created singleton, built with double-checked locking, that forwards a string message to
 * one static MessageReceiver; send does nothing while no receiver is set.
 */
package com.brivazo.videoplayer.control;

public class MessageRelay {
	private static final byte[] LOCK = new byte[0];
	private static MessageRelay instance;
	private static MessageReceiver receiver;

	private MessageRelay() {

	}

	public static MessageRelay getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new MessageRelay();
				}
			}
		}

		return instance;
	}

	public void send(String message) {
		if (receiver != null) {
			receiver.onMessage(message);
		}
	}

	public interface MessageReceiver {
		void onMessage(String message);
	}
}
