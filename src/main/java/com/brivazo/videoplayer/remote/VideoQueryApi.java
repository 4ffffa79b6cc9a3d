/*
 * Issues asynchronous GET calls to one remote API and version, either for a single video id
 * returning SubVideoData or for an array of ids returning SubVideoDataList; results arrive through
 * the supplied callback.
 */
package com.brivazo.videoplayer.remote;

import com.brivazo.mwpsdk.api.CallbackList;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.MethodEnum;
import com.brivazo.videoplayer.data.SubVideoData;
import com.brivazo.videoplayer.data.SubVideoDataList;

import java.util.HashMap;
import java.util.Map;

public class VideoQueryApi {
	public static void queryVideo(long videoId, CallbackList.IRemoteCompletedCallback<SubVideoData> callback) {
		Map<String, Object> params = new HashMap<>();
		params.put("videoId", videoId);
		EasyRemote.getRemote().method(MethodEnum.GET).apiAndVersionIs("mwp.media.queryVideo", "1")
				.parameterIs(params).returnClassIs(SubVideoData.class).asyncCall(callback);
	}

	public static void queryVideos(long[] videoIds, CallbackList.IRemoteCompletedCallback<SubVideoDataList> callback) {
		Map<String, Object> params = new HashMap<>();
		// The batch call sends the whole long array under videoIdList instead of videoId; its
		// encoding is left to the remote library.
		params.put("videoIdList", videoIds);
		EasyRemote.getRemote().method(MethodEnum.GET).apiAndVersionIs("mwp.media.queryVideo", "1")
				.parameterIs(params).returnClassIs(SubVideoDataList.class).asyncCall(callback);
	}

}
