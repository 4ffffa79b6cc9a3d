/*
 * Sends one POST call through EasyRemote, built from an api name, a version and string parameters,
 * and reports the result to a ResponseCallback. Every outcome first reaches the map form
 * onResponse(Map, MceError, boolean). When the callback is also a ResultCallback, it additionally
 * gets a RequestResult: for errors this is built directly, and on success it is parsed from the
 * raw bytes on the priority pool and then passed to MceExecutors.getQueue. The nested Builder
 * fills the fields before request is called.
 */
package com.brivazo.mce_sdk_android.entity;

import android.text.TextUtils;

import com.brivazo.mce_sdk_android.MceError;
import com.brivazo.mce_sdk_android.request.BaseRequest;
import com.brivazo.mce_sdk_android.request.RequestResult;
import com.brivazo.mce_sdk_android.request.ResponseCallback;
import com.brivazo.mce_sdk_android.request.ResultCallback;
import com.brivazo.mce_sdk_android.core.MceExecutors;
import com.brivazo.mce_sdk_android.core.MceHttpClient;
import com.brivazo.mwpsdk.api.CallbackList;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.IRemoteBuild;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.api.MethodEnum;

import java.util.Map;

public class MCEMWPRequestEntity extends BaseRequest {

	private Map<String, String> mParams;
	private String mMWPApi;
	private String mMWPVersion;
	private String mDomainIp;

	@Override
	public void request(
			final ResponseCallback mceRequestCallBack,
			final boolean isRecovery) {

		// Without a callback nothing is sent, because there would be nowhere to deliver either
		// result form.
		if (mceRequestCallBack == null) {
			return;
		}

		// Each call builds a fresh POST with caching and storing turned off; api, version and
		// params are read at this moment, so changes made after request returns do not affect the
		// call already started.
		IRemoteBuild remote = EasyRemote.getRemote().method(MethodEnum.POST) //
				.needCache(false) //
				.needStore(false) //
				.apiAndVersionIs(mMWPApi, mMWPVersion) //
				.parameterIs(mParams);

		// Only a non-empty address is passed to debugIP, so both null and "" leave the call
		// unchanged.
		if (!TextUtils.isEmpty(mDomainIp)) {
			remote.debugIP(mDomainIp);
		}

		remote.asyncCall(new CallbackList.IRemoteCompletedCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onCompleted(
					final IRemoteContext context,
					final IRemoteResponse response) {

				// A null response is reported through both callback forms. The ResultCallback result
				// is marked cached according to isRecovery.
				if (response == null) {
					MceError nullError = new MceError("MwpResponseNull");
					mceRequestCallBack.onResponse(
							null,
							nullError,
							isRecovery);

					if (mceRequestCallBack instanceof ResultCallback) {
						RequestResult nullResult = RequestResult.ofError(nullError);
						nullResult.setCached(isRecovery);
						((ResultCallback) mceRequestCallBack).onResponse(nullResult);
					}
					return;
				}

				// instanceof is also false for null data, so an empty payload is reported as
				// ResponseDataNotMap rather than MwpResponseNull.
				if (!(response.getData() instanceof Map)) {
					MceError error = new MceError("ResponseDataNotMap");
					mceRequestCallBack.onResponse(null, error, isRecovery);

					if (mceRequestCallBack instanceof ResultCallback) {
						RequestResult parseResult = RequestResult.ofError(error);
						parseResult.setCached(isRecovery);
						((ResultCallback) mceRequestCallBack).onResponse(parseResult);
					}
					return;
				}
				// On success the map callback gets isRecovery for recovery, and it is called
				// before any parsing for ResultCallback starts.
				mceRequestCallBack.onResponse((Map<String, Object>) response.getData(), null, isRecovery);

				// 构造返回数据
				if (mceRequestCallBack instanceof ResultCallback) {
					// 去线程池中解析 json 数据
					MceExecutors.getPriorityQueue().async(
							new Runnable() {
								@Override
								public void run() {

									// 直接返回解析完成的 json 数据
									final RequestResult finalMceResponse = MceHttpClient.parseData( //
											new String(response.getRawBytes(), java.nio.charset.StandardCharsets.UTF_8), //
											isRecovery //
											);

									// 请求完成后需要回调至主线程
									MceExecutors.getQueue().async(
											new Runnable() {
												// Parsing runs on the priority pool and only the
												// finished result is queued here, so
												// onResponse(RequestResult) always follows the
												// map-form call for the same response.
												@Override
												public void run() {

													((ResultCallback) mceRequestCallBack).onResponse(finalMceResponse);
												}
											});
								}
							});
				}
			}
		});

	}

	/**
	 * The entity is created together with the builder and read through the public
	 * mMCEMWPRequestEntity field; each setter writes straight into it and returns the same
	 * builder, so a builder always yields one shared instance.
	 */
	public static class Builder {
		public Builder() {
		}

		// 当前实例
		public MCEMWPRequestEntity mMCEMWPRequestEntity = new MCEMWPRequestEntity();

		/**
		 * 对应 {@link MCEMWPRequestEntity#setMWPVersion(String)}
		 */
		public Builder setMWPVersion(String mwpVersion) {
			mMCEMWPRequestEntity.setMWPVersion(mwpVersion);
			return Builder.this;
		}

		/**
		 * 对应 {@link MCEMWPRequestEntity#setMWPApi(String)}
		 */
		public Builder setMWPApi(String mwpApi) {
			mMCEMWPRequestEntity.setMWPApi(mwpApi);
			return Builder.this;
		}

		/**
		 * 对应 {@link MCEMWPRequestEntity#setParams(Map)}
		 */
		public Builder setParams(Map<String, String> params) {
			mMCEMWPRequestEntity.setParams(params);
			return Builder.this;
		}

		/**
		 * 请求的优先级
		 */
		public Builder setPriority(String priority) {
			// Stored through the inherited BaseRequest.setPriority; request in this class does not
			// read it.
			mMCEMWPRequestEntity.setPriority(priority);
			return Builder.this;
		}

		/**
		 * 设置mtop mock 的 ip 地址，只会影响当前 一个 mtop，不是全局设置
		 */
		public Builder setDomainIp(String mDomainIp) {
			mMCEMWPRequestEntity.setDomainIp(mDomainIp);
			return Builder.this;
		}

	}

	public Map<String, String> getParams() {
		return mParams;
	}

	public void setParams(Map<String, String> mParams) {
		this.mParams = mParams;
	}

	public void setMWPApi(String mMWPApi) {
		this.mMWPApi = mMWPApi;
	}

	public void setMWPVersion(String mMWPVersion) {
		this.mMWPVersion = mMWPVersion;
	}

	public void setDomainIp(String mDomainIp) {
		this.mDomainIp = mDomainIp;
	}

	public String getMWPApi() {
		return mMWPApi;
	}

	public String getMWPVersion() {
		return mMWPVersion;
	}

	public String getDomainIp() {
		return mDomainIp;
	}

}
