package com.brivazo.mce_sdk_android.entity;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * One page of a paged (getPagingMode) response. Unlike MCEBasicMode a null type is no error: the
 * page then holds only the raw list, as callers that read getOriginalList expect.
 */
public class MCEBasicPagingMode extends MCEBasicMode {

	public MCEBasicPagingMode(final Map<String, Object> response, final Type type) {
		super(response, type);
		if (type == null && mOriginalList != null) {
			mMCEError = null;
		}
	}
}
