/*
 * Turns IVideo.VideoData into a concrete IVideo: the default factory optionally passes the data
 * through a VideoDataFilter, picks a player class from the first populated field and hands it the
 * data.
 */
package com.brivazo.videoplayer;

import android.text.TextUtils;

import com.brivazo.videoplayer.video.SystemVideo;
import com.brivazo.videoplayer.video.TencentMultiVideoPlayer;
import com.brivazo.videoplayer.video.TencentSingleVideoPlayer;
import com.brivazo.videoplayer.video.TencentVideo;
import com.brivazo.videoplayer.video.VideoDataFilter;

public interface VideoFactory {
	VideoFactory.DefaultVideoFactory DEFAULT = new VideoFactory.DefaultVideoFactory();

	IVideo createVideo(VideoContext context, IVideo.VideoData data);

	class DefaultVideoFactory implements VideoFactory {
		private VideoDataFilter filter;

		@Override
		public IVideo createVideo(VideoContext context, IVideo.VideoData data) {
			IVideo video = null;
			if (data != null) {
				if (filter != null) {
					data = filter.filter(data);
					// A filter can veto playback by returning null.
					if (data == null) {
						return null;
					}
				}

				// Branch order sets priority: a non-empty localPath gives SystemVideo; one
				// sub-video or a non-zero videoId pick one class, several sub-videos or a
				// subVideoListId another, a liveUrl a third; an empty subVideos list falls
				// through.
				if (!TextUtils.isEmpty(data.localPath)) {
					video = new SystemVideo(context);
				} else if (data.subVideos != null && data.subVideos.size() == 1) {
					video = new TencentSingleVideoPlayer(context);
				} else if (data.subVideos != null && data.subVideos.size() > 1) {
					video = new TencentMultiVideoPlayer(context);
				} else if (data.videoId != 0) {
					video = new TencentSingleVideoPlayer(context);
				} else if (data.subVideoListId != null) {
					video = new TencentMultiVideoPlayer(context);
				} else if (!TextUtils.isEmpty(data.liveUrl)) {
					video = new TencentVideo(context);
				}

				if (video != null) {
					video.setVideoData(data);
				}
			}

			return video;
		}
	}
}
