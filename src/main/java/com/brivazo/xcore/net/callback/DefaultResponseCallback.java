package com.brivazo.xcore.net.callback;

import com.brivazo.xcore.net.ResultCallback;

/**
 * Callback that ignores both the response and the failure.
 */
public class DefaultResponseCallback<T> implements ResultCallback<T> {
	@Override
	public void onResponse(T response) {

	}

	@Override
	public void onFailure(String errorMessage) {

	}

	/**
	 * Returns null, so this callback declares no response type.
	 */
	public Class getType() {
		return null;
	}
}
