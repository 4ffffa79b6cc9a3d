/*
 * Plays a video that has a single section. setVideoData uses a URL already present in subVideos,
 * or else fetches the section by videoId. While that fetch runs, startPlaying only records
 * startPending, and the callback starts playback once the section arrives with status 2. The SDK
 * listener turns player events into IVideo events. It takes the total duration from each progress
 * event, restores the stored watch position on every first frame and zeroes that position on
 * completion. onResume and onPause toggle the paused flag, and seekTo hands the player whole
 * seconds.
 */
package com.brivazo.videoplayer.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.brivazo.mwpsdk.api.CallbackList;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.VideoContext;
import com.brivazo.videoplayer.control.PlayPositionStore;
import com.brivazo.videoplayer.data.SubVideoData;
import com.brivazo.videoplayer.remote.VideoQueryApi;
import com.tencent.rtmp.ITXLivePlayListener;

import java.util.ArrayList;

/**
 * 腾讯云视频播放
 */
public class TencentSingleVideoPlayer extends TencentVideoBase {

    private static final String TAG = "e";

    /**
     * Set true only after startPlay returns 0, and cleared by markStopped or the end event.
     */
    private boolean playing;
    /**
     * Raised by seekTo and cleared by the next play-begin event; progress events are dropped while
     * it is set.
     */
    private boolean seeking = false;
    private boolean paused = false;
    /**
     * True while queryVideo is outstanding; read and written under the player's monitor so
     * startPlaying and the callback agree on startPending.
     */
    private boolean loadingVideoData = false;
    private boolean startPending = false;
    /**
     * Last position in ms written to PlayPositionStore, used by saveProgress to throttle writes.
     */
    private long lastReportedPosition = 0;

    private ITXLivePlayListener playListener = new ITXLivePlayListener() {
        @Override
        public void onPlayEvent(int event, Bundle bundle) {
            if (videoListener == null) {
                return;
            }

            switch (event) {
                case 2003: // 首帧
                    // The stored position is read on every first-frame event, so any new first
                    // frame seeks back to it when it is greater than 0.
                    long position = 0;
                    if (null != videoData && videoData.videoId != 0) {
                        position = PlayPositionStore.loadPosition(context, videoData.videoId);
                    }

                    if (position > 0) {
                        // 恢复历史播放进度
                        seekTo(position);
                    }

                    // Both events are sent even when a restore seek was just issued.
                    videoListener.onEvent(IVideo.Event.onPrepareComplete);
                    videoListener.onEvent(IVideo.Event.onFirstRender);
                    break;
                case 2004: // 开始播放
                    // A play-begin event while paused is the end of a seek made during pause; only
                    // the flag is cleared.
                    if (paused) {
                        if (seeking) {
                            seeking = false;
                        }
                        videoListener.onEvent(IVideo.Event.onPauseSeekComplete);
                    } else {
                        if (seeking) {
                            seeking = false;
                            videoListener.onEvent(IVideo.Event.onSeekComplete);
                        } else {
                            videoListener.onEvent(IVideo.Event.onBufferEnd);
                            Log.i(TAG, "begin");
                        }
                    }
                    break;
                case 2005: // 播放进度
                    if (seeking) {
                        // seek状态，忽略进度消息
                        return;
                    }
                    // Both values arrive in seconds and are scaled to ms. totalDuration is
                    // overwritten by each event. Example: 12 of 60 s gives 12000 / 60000 = 0.2.
                    int progress = bundle.getInt("EVT_PLAY_PROGRESS") * 1000;
                    int duration = bundle.getInt("EVT_PLAY_DURATION") * 1000;
                    TencentSingleVideoPlayer.this.totalDuration = duration;
                    TencentSingleVideoPlayer.this.progress = (float) progress / (float) totalDuration;
                    TencentSingleVideoPlayer.this.currentPosition = progress;
                    videoListener.onEvent(IVideo.Event.onProgress,
                            TencentSingleVideoPlayer.this.currentPosition,
                            TencentSingleVideoPlayer.this.totalDuration,
                            TencentSingleVideoPlayer.this.currentPosition);
                    // Saved after listeners are notified, and only when it moved more than 2000 ms
                    // from the last write.
                    saveProgress(progress);
                    return;
                case 2006: // 播放结束
                    // End is handled even during a seek, and there is no next section to continue
                    // with.
                    markStopped();
                    Log.i(TAG, "playend ");
                    playing = false;
                    paused = false;
                    stopProgress();
                    reportHook(VideoPlayerHook.Status.onComplete);
                    lastEvent = IVideo.Event.onComplete;
                    videoListener.onEvent(IVideo.Event.onComplete);
                    // -1 makes saveProgress store 0, so the next start begins at the beginning.
                    saveProgress(-1);
                    break;
                case 2007: // 缓冲中
                    Log.i(TAG, "loading ");
                    videoListener.onEvent(IVideo.Event.onBufferStart);
                    break;
                case -2301: // 网络断开
                    Log.i(TAG, "disconnect ");
                    reportError("\u7f51\u7edc\u8fde\u63a5\u4e2d\u65ad!");
                    videoListener.onEvent(IVideo.Event.onNetworkDisconnected);
                    break;
            }

            // Progress events return early and are not logged; all other events are.
            String message = bundle.getString("EVT_DESCRIPTION");
            if (livePlayer != null) {
                livePlayer.onLogRecord("[event:" + event + "]" + message + "\n");
            }
        }

        @Override
        public void onNetStatus(Bundle status) {
            if (null != status) {
                int width = status.getInt("VIDEO_WIDTH");
                int height = status.getInt("VIDEO_HEIGHT");
                // Sends the size on first receipt and whenever it changes; a zero dimension is
                // skipped.
                if (!sizeReceived || videoWidth != width || videoHeight != height) {


                    int videoWidth = status.getInt("VIDEO_WIDTH");
                    int videoHeight = status.getInt("VIDEO_HEIGHT");
                    if (videoWidth == 0 || videoHeight == 0) {
                        // 宽高不合法，不做处理
                        return;
                    }
                    TencentSingleVideoPlayer.this.videoWidth = videoWidth;
                    TencentSingleVideoPlayer.this.videoHeight = videoHeight;

                    if (videoListener != null) {
                        videoListener.onEvent(IVideo.Event.onGetVideoSize, videoWidth, videoHeight);
                    }
                    sizeReceived = true;
                }
            }
        }
    };

    /**
     * Writes when the position leaves a ±2000 ms window. Example: last 5000, then 6900 is skipped
     * and 7001 is saved. Backward moves save only once the last write exceeds 2000. -1 stores 0
     * without the hasVideoId check, so videoData must be set.
     */
    private void saveProgress(long newProgress) {
        if (newProgress == -1) {
            PlayPositionStore.savePosition(context, videoData.videoId, 0); // 播放到结束，将进度归零
        } else {
            // 每前进或后退2秒钟存储观看进度
            if (newProgress > lastReportedPosition + 2000
                    || newProgress < Math.max(lastReportedPosition - 2000, 0)) {
                if (hasVideoId()) {
                    PlayPositionStore.savePosition(context, videoData.videoId, newProgress);
                    lastReportedPosition = newProgress;
                    currentPosition = newProgress;
                }
            }
        }
    }

    private boolean hasVideoId() {
        return videoData != null && videoData.videoId != 0;
    }

    public TencentSingleVideoPlayer(VideoContext context) {
        super(context);
        livePlayer.setPlayListener(playListener);
        resetState();
    }

    @Override
    protected void resetState() {
        playing = false;
        paused = false;
        progress = 0f;
        totalDuration = 0l;
        currentPosition = 0l;
        loadingVideoData = false;
        startPending = false;
    }

    @Override
    protected void startPlaying() {
        // Uses the same monitor as the query callback, so a start cannot slip between the loading
        // check and the callback clearing the flag.
        synchronized (this) {
            if (loadingVideoData) {
                startPending = true;
                return;
            }
            startPending = false;
            videoListener.onEvent(IVideo.Event.onPrepareStart);
            Log.d("VideoPlayerDebug", "start play in singleView");
            // 这里简单起见，仅处理只有1段的情况
            String url = null;
            if (videoData != null && videoData.subVideos != null && videoData.subVideos.size() == 1
                    && videoData.subVideos.get(0).playSet != null
                    && videoData.subVideos.get(0).playSet.size() > playSetIndex) {
                url = videoData.subVideos.get(0).playSet.get(playSetIndex).url;
            }

            // Performs the same reporting as failPlayback, one step at a time.
            if(!isValidUrl(url)){
                String msg = "\u64ad\u653e\u5730\u5740\u4e0d\u5408\u6cd5\uff0c\u70b9\u64ad\u76ee\u524d\u4ec5\u652f\u6301flv,hls,mp4\u64ad\u653e\u65b9\u5f0f!";
                Log.e(TAG,msg);
                houstonEntity.errorCode = msg;
                houstonEntity.errorDomain = errorDomain;
                reportHook(VideoPlayerHook.Status.onFailed);
                handleError(msg);
                markStopped();
                return;
            }

            beforeStartPlay();
            houstonEntity.playUrl = url;

            // If livePlayer is null nothing is started and playing stays false.
            if (livePlayer != null) {
                int result = livePlayer.startPlay(url, playConfig);

                afterStartPlay();

                if (view != null && view.getBeautySurfaceView() != null) {
                    view.getBeautySurfaceView().setVisibility(View.GONE);
                }

                if (result == -2) {
                    failPlayback("\u64ad\u653e\u5730\u5740\u4e0d\u5408\u6cd5\uff0c\u72b6\u6001\u7801" + result + "!");
                    return;
                }
                if (result != 0) {
                    failPlayback("\u64ad\u653e\u5931\u8d25");
                    return;
                }

                playing = true;
            }
        }
    }

    /**
     * Logs and records the message for the failure hook without touching playback state.
     */
    private void reportError(String errorMsg) {
        Log.e(TAG, errorMsg);
        // 上报统计
        houstonEntity.errorCode = errorMsg;
        houstonEntity.errorDomain = errorDomain;
        reportHook(VideoPlayerHook.Status.onFailed);
    }

    /**
     * Reports, notifies listeners through handleError, then clears playing so the next onResume
     * retries through startPlaying.
     */
    private void failPlayback(String errorMsg) {
        reportError(errorMsg);
        // 上报状态
        handleError(errorMsg);
        // 重设状态
        markStopped();
    }

    @Override
    public IVideo.VideoData getVideoData() {
        return videoData;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playing) {
            if (paused) {
                if (livePlayer != null) {
                    livePlayer.resume();
                }
                paused = false;
                if (videoListener != null) {
                    videoListener.onEvent(IVideo.Event.onResume);
                }
                houstonEntity.isLocal = false;
                reportHook(VideoPlayerHook.Status.onPrepareStart);
            }
            if (view != null) {
                view.onResume();
            }
        } else {
            startPlaying();
            houstonEntity.isLocal = false;
            reportHook(VideoPlayerHook.Status.onPrepareStart);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playing && !paused) {
            paused = true;
            if (livePlayer != null) {
                livePlayer.pause();
            }

            if (view != null) {
                view.onPause();
            }

            if (videoListener != null) {
                videoListener.onEvent(IVideo.Event.onPause);
            }
        }
    }

    @Override
    public void seekTo(long position) {
        super.seekTo(position);
        if (livePlayer != null) {
            seeking = true;
            saveProgress(position);
            // 转换为秒，0秒时按1秒处理
            long positionInSecond = position / 1000;
            if (positionInSecond == 0L) {
                positionInSecond++;
            }
            livePlayer.seek((int) positionInSecond);
            if (videoListener != null) {
                videoListener.onEvent(IVideo.Event.onSeekStart);
            }
        }
    }


    /**
     * Clears only playing; the paused flag is left alone.
     */
    public void markStopped() {
        playing = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lastEvent != IVideo.Event.onComplete){
            // 存在播放过程中关闭视频界面的情况，需要上报中关闭事件
            reportHook(VideoPlayerHook.Status.onDestroy);
        }
    }

    @Override
    public boolean isPlaying() {
        return playing && !paused;
    }

    @Override
    public int getVideoWidth() {
        if (videoData.subVideos.get(0).
                playSet.get(playSetIndex).width > 0) {
            return videoData.subVideos.get(0).
                    playSet.get(playSetIndex).width;
        };
        if (videoWidth == 0) {
            return 1;
        }
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        if (videoData.subVideos.get(0).
                playSet.get(playSetIndex).height > 0) {
            return videoData.subVideos.get(0).
                    playSet.get(playSetIndex).height;
        };
        if (videoHeight == 0) {
            return 1;
        }
        return videoHeight;
    }

    @Override
    public void setVideoData(IVideo.VideoData videoData) {
        this.videoData = videoData;
        resetState();
        if (hasPlayableUrl()) {
            houstonEntity.duration = this.videoData.subVideos.get(0).duration;
        } else if (this.videoData.videoId != 0) {
            loadingVideoData = true;

            VideoQueryApi.queryVideo(this.videoData.videoId, new CallbackList.IRemoteCompletedCallback<SubVideoData>() {
                @Override
                public void onCompleted(IRemoteContext iRemoteContext,
                                        IRemoteResponse<SubVideoData> subVideoDataIRemoteResponse) {
                    if (subVideoDataIRemoteResponse != null && subVideoDataIRemoteResponse.isApiSuccess()
                            && subVideoDataIRemoteResponse.getData() != null) {
                        synchronized (TencentSingleVideoPlayer.this) {
                            SubVideoData subVideoData = subVideoDataIRemoteResponse.getData();
                            // Only status 2 installs the fetched section as the sole entry and
                            // sets totalDuration in ms before any progress event. Other statuses
                            // pick a message by code (0, 1, anything else) and do not run a
                            // pending start.
                            if (subVideoData.status == 2) {
                                TencentSingleVideoPlayer.this.videoData.subVideos = new ArrayList<SubVideoData>();
                                TencentSingleVideoPlayer.this.videoData.subVideos.add(subVideoData);
                                houstonEntity.duration = subVideoData.duration;
                                totalDuration = subVideoData.duration * 1000;
                                // onGetCover is sent only when the fetched section has a cover and
                                // videoData has no coverUrl of its own.
                                if (videoListener != null && !TextUtils.isEmpty(subVideoData.cover)
                                        && TextUtils.isEmpty(TencentSingleVideoPlayer.this.videoData.coverUrl)) {
                                    videoListener.onEvent(IVideo.Event.onGetCover);
                                }
                                loadingVideoData = false;
                                if (startPending) {
                                    startPlaying();
                                }
                            } else {
                                String errorMsg;
                                if (subVideoData.status == 0) {
                                    errorMsg = "\u89c6\u9891\u6b63\u5728\u521d\u59cb\u5316!";
                                } else if (subVideoData.status == 1) {
                                    errorMsg = "\u60a8\u53d1\u8868\u7684\u89c6\u9891\u6b63\u5728\u5ba1\u6838\u4e2d\uff0c\u6682\u65f6\u65e0\u6cd5\u64ad\u653e";
                                } else {
                                    errorMsg = "\u672a\u77e5\u72b6\u6001";
                                }
                                houstonEntity.errorCode = subVideoDataIRemoteResponse.getMsg()+errorMsg;
                                houstonEntity.errorDomain = errorDomain;
                                reportHook(VideoPlayerHook.Status.onFailed);
                                loadingVideoData = false;
                                handleError(errorMsg);
                            }
                        }
                    } else {
                        // A null response is reported with an empty error code; the loading flag
                        // is cleared under the same monitor that startPlaying uses.
                        houstonEntity.errorCode = subVideoDataIRemoteResponse == null ? "":subVideoDataIRemoteResponse.getMsg();
                        houstonEntity.errorDomain = errorDomain;
                        reportHook(VideoPlayerHook.Status.onFailed);
                        synchronized (TencentSingleVideoPlayer.this) {
                            loadingVideoData = false;
                        }
                        handleError("\u83b7\u53d6\u89c6\u9891\u4fe1\u606f\u5931\u8d25");
                    }
                }
            });
        }
    }

    /**
     * Checks only playSet index 0, not playSetIndex, and requires a non-empty URL there.
     */
    private boolean hasPlayableUrl() {
        if (videoData.subVideos == null || videoData.subVideos.size() == 0) {
            return false;
        }
        SubVideoData subVideoData = videoData.subVideos.get(0);
        if (subVideoData == null || subVideoData.playSet == null
                || subVideoData.playSet.size() == 0 ) {
            return false;
        }
        SubVideoData.PlaySet playSet = subVideoData.playSet.get(0);
        if (playSet == null || TextUtils.isEmpty(playSet.url)) {
            return false;
        }
        return true;
    }
}
