/*
 * Request that fetches one URL through MceHttpClient; the nested Builder fills in the url of an
 * instance it creates up front and exposes through a public field.
 */
package com.brivazo.mce_sdk_android.entity;

import com.brivazo.mce_sdk_android.request.BaseRequest;
import com.brivazo.mce_sdk_android.request.ResponseCallback;
import com.brivazo.mce_sdk_android.core.MceHttpClient;

public class MCEHttpRequestEntity extends BaseRequest {

	private String mUrl;

	@Override
	public void request(final ResponseCallback mceRequestCallBack,
			final boolean isRecovery) {

		// With a null callback no fetch is made at all; otherwise the URL and the recovery flag go
		// to the shared MceHttpClient instance.
		if (mceRequestCallBack == null) {
			return;
		}

		MceHttpClient.getInstance().fetch(mUrl, mceRequestCallBack, isRecovery);
	}

	public static class Builder {
		public Builder() {
		}

		// 当前实例
		public MCEHttpRequestEntity mMCEHttpRequestEntity = new MCEHttpRequestEntity();

		/**
		 * 网络请求url地址
		 */
		public Builder setUrl(String url) {
			mMCEHttpRequestEntity.setUrl(url);
			return Builder.this;
		}

	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}
}
