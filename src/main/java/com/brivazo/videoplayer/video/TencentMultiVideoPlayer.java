/*
 * Plays a video split into several sections as one continuous timeline. setVideoData either uses
 * the sections already supplied or fetches them by subVideoListId. While that fetch is pending, a
 * start request is parked in startPending and replayed from the callback. The SDK listener
 * translates player events into IVideo events. When a section ends it advances currentSectionIndex
 * and plays the next one, and it adds the finished sections' duration to each progress value.
 * seekTo maps a global millisecond position to a section; when the section changes, the actual
 * seek waits for the next play-begin event. Watch position is stored per videoId and restored once
 * on the first frame.
 */
package com.brivazo.videoplayer.video;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.brivazo.mwpsdk.api.CallbackList;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.VideoContext;
import com.brivazo.videoplayer.control.PlayPositionStore;
import com.brivazo.videoplayer.data.SubVideoData;
import com.brivazo.videoplayer.data.SubVideoDataList;
import com.brivazo.videoplayer.remote.VideoQueryApi;
import com.tencent.rtmp.ITXLivePlayListener;

/**
 * 腾讯云视频播放，用于处理分段视频播放
 */
public class TencentMultiVideoPlayer extends TencentVideoBase {

    private static final String TAG = "d";

    /**
     * Set true only when startPlay returns 0, and cleared by markStopped; together with paused it
     * drives isPlaying, onResume and onPause.
     */
    private boolean playing;
    /**
     * Raised by seekTo and cleared by a play-begin event; while set, first-render, progress,
     * end-of-section and buffering events are not forwarded.
     */
    private boolean seeking = false;
    private boolean paused = false;
    private int currentSectionIndex = 0; // 当前播放的视频片段索引
    private int sectionCount = 0; // 视频片段总数
    private boolean seekPending = false; // 点播但是seek操作尚未执行，必须等到视频加载后
    private SeekPosition pendingSeekPosition = null; // 表示待点播的位置
    /**
     * True while queryVideos is outstanding; startFromFirstSection reads it to defer playback
     * instead of starting with an incomplete section list.
     */
    private boolean loadingVideoData = false;
    private boolean startPending = false;
    /**
     * Last millisecond position written to PlayPositionStore; saveProgress compares new values
     * against it to throttle writes.
     */
    private long lastReportedPosition = 0;

    // 保存点播时间
    private long savedSeekTime = 0L;

    /**
     * Attached to livePlayer in the constructor; every player callback for this instance passes
     * through here.
     */
    private ITXLivePlayListener playListener = new ITXLivePlayListener() {
        @Override
        public void onPlayEvent(int event, Bundle param) {
            if (videoListener == null) {
                return;
            }

            switch (event) {
                case 2003: // 首帧
                    if (!seeking) {
                        videoListener.onEvent(IVideo.Event.onFirstRender);
                    }
                    // Resumes from the position that startPlayUrl loaded from the store, then
                    // clears it so later first frames (after a section switch or seek) do not jump
                    // back again.
                    if (0 != savedSeekTime && savedSeekTime > 0){
                        seekTo(savedSeekTime);
                        savedSeekTime = 0;
                    }
                    Log.i(TAG, "first i frame");
                    break;
                case 2004: // 开始播放
                    // A play-begin event while paused means a seek finished during pause, so only
                    // the seek flag is cleared and no buffering or seek-complete event is sent.
                    if (paused) {
                        if (seeking) {
                            seeking = false;
                        }
                        videoListener.onEvent(IVideo.Event.onPauseSeekComplete);
                    } else {
                        if (seeking) {
                            // 是播放状态的seek
                            if (!seekPending) {
                                // 没有待办的seek状态，说明不存在因为片段切换而导致的seek，可视为是手动的点播
                                seeking = false;
                                videoListener.onEvent(IVideo.Event.onSeekComplete);
                            } else {
                                // 存在待办的seek状态，马上执行
                                seekPending = false;
                                seekToSavedSection();
                            }
                        } else {
                            // Without a seek, play-begin closes a buffering period opened by the
                            // buffering event or by playCurrentSection.
                            videoListener.onEvent(IVideo.Event.onBufferEnd);
                        }
                        Log.i(TAG, "begin");
                    }
                    break;
                case 2005: // 播放进度
                    if (seeking) {
                        // seek状态，忽略进度消息
                        return;
                    }

                    // The event carries whole seconds; both it and sectionOffset (also seconds)
                    // are scaled to ms. Example: 12 s into the second section after a 30 s first
                    // section gives 12000 + 30000 = 42000.
                    int progress = param.getInt("EVT_PLAY_PROGRESS") * 1000;
                    if (pendingSeekPosition != null) {
                        // 待点播的位置不为空，应该加上片段的偏移量
                        progress += pendingSeekPosition.sectionOffset * 1000;
                    }
                    saveProgress(progress);
                    // Fraction of the whole multi-section timeline, since totalDuration is the sum
                    // of all sections in ms.
                    TencentMultiVideoPlayer.this.progress = (float) progress / (float) totalDuration;
                    TencentMultiVideoPlayer.this.currentPosition = progress;
                    videoListener.onEvent(IVideo.Event.onProgress,
                       TencentMultiVideoPlayer.this.currentPosition,
                       TencentMultiVideoPlayer.this.totalDuration,
                       TencentMultiVideoPlayer.this.currentPosition);
                    Log.i(TAG, "progress " + progress);
                    return;
                case 2006: // 播放结束
                    if (!seeking) {
                        // Only the last section's end counts as completion; earlier ends roll over
                        // to the next section, so listeners see one continuous video.
                        if (currentSectionIndex < sectionCount - 1) {
                            // 还有片段待播放
                            currentSectionIndex++;
                            playCurrentSection();
                        } else {
                            markStopped();
                            Log.i(TAG, "playend ");
                            playing = false;
                            paused = false;
                            stopProgress();
                            reportHook(VideoPlayerHook.Status.onComplete);
                            lastEvent = IVideo.Event.onComplete;
                            videoListener.onEvent(IVideo.Event.onComplete);
                            // -1 is the sentinel that makes saveProgress store 0, so the next
                            // start begins at the beginning.
                            saveProgress(-1);
                        }
                    }
                    break;
                case 2007: // 缓冲中
                    if (!seeking) {
                        Log.i(TAG, "loading ");
                        videoListener.onEvent(IVideo.Event.onBufferStart);
                    }
                    break;
                case -2301: // 网络断开
                    Log.i(TAG, "disconnect ");
                    reportError("\u7f51\u7edc\u8fde\u63a5\u4e2d\u65ad!");
                    videoListener.onEvent(IVideo.Event.onNetworkDisconnected);
                    break;
            }

            // Progress events never reach this point because that case returns early; all other
            // events, handled or not, are written to the player's log record.
            String message = param.getString("EVT_DESCRIPTION");
            if (livePlayer != null) {
                livePlayer.onLogRecord("[event:" + event + "]" + message + "\n");
            }
        }

        @Override
        public void onNetStatus(Bundle status) {
            if (null != status) {
                int width = status.getInt("VIDEO_WIDTH");
                int height = status.getInt("VIDEO_HEIGHT");
                // Reports the size once and again whenever it changes; a zero width or height is
                // ignored and leaves sizeReceived unchanged.
                if (!sizeReceived || videoWidth != width || videoHeight != height) {
                    int videoWidth = status.getInt("VIDEO_WIDTH");
                    int videoHeight = status.getInt("VIDEO_HEIGHT");
                    if (videoWidth == 0 || videoHeight == 0) {
                        // 宽高不合法，不做处理
                        return;
                    }
                    TencentMultiVideoPlayer.this.videoWidth = videoWidth;
                    TencentMultiVideoPlayer.this.videoHeight = videoHeight;

                    if (videoListener != null) {
                        videoListener.onEvent(IVideo.Event.onGetVideoSize, videoWidth, videoHeight);
                    }
                    sizeReceived = true;
                }
            }
        }
    };

    /**
     * Writes only when the position leaves a ±2000 ms window around the last write. Example: last
     * 10000, then 11500 is skipped and 12001 is saved. The lower bound never drops below 0, so
     * nothing is saved for backward moves while the last write is at most 2000. The -1 branch
     * skips hasVideoId, so videoData must be set.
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
        // A videoId of 0 is treated as no id, which disables position storage and restore.
        return videoData != null && videoData.videoId != 0;
    }

    public TencentMultiVideoPlayer(VideoContext context) {
        super(context);
        // livePlayer must already exist from the base constructor; the listener is attached before
        // any state is reset.
        livePlayer.setPlayListener(playListener);
        resetState();
    }

    /**
     * 播放当前所在片段
     */
    private void playCurrentSection() {
        // Pauses the current stream and sets pendingSeekPosition to the offset of the new section
        // so progress stays on the global timeline. It announces buffering, then starts the
        // section's URL after 1200 ms on the Looper of the thread that called it.
        if (livePlayer != null) {
            livePlayer.pause();
        }
        pendingSeekPosition = computeSectionOffset(currentSectionIndex);
        videoListener.onEvent(IVideo.Event.onBufferStart);
        // 延时1200ms后播放新片段
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stays the literal "null" when the section or its playSet entry is missing, and
                // is then passed to isValidUrl.
                String url = "null";
                if (videoData.subVideos.size() > currentSectionIndex) {
                    SubVideoData subVideoData = videoData.subVideos.get(currentSectionIndex);
                    if (subVideoData != null && subVideoData.playSet != null && subVideoData.playSet.size() > playSetIndex
                            && subVideoData.playSet.get(playSetIndex) != null) {
                        url = videoData.subVideos.get(currentSectionIndex).playSet.get(playSetIndex).url;
                    }
                }
                if (livePlayer != null && isValidUrl(url)) {
                    startPlayUrl(url);
                    // startPlayUrl just loaded the stored position; clearing it keeps the first
                    // frame of a follow-on section from seeking back to it.
                    savedSeekTime = 0;
                } else {
                    failPlayback("\u64ad\u653e\u5730\u5740\u4e0d\u5408\u6cd5\uff0c\u70b9\u64ad\u76ee\u524d\u4ec5\u652f\u6301flv,hls,mp4\u64ad\u653e\u65b9\u5f0f!");
                    videoListener.onEvent(IVideo.Event.onError);
                }
            }
        }, 1200);
    }

    @Override
    public void setVideoData(IVideo.VideoData videoData) {
        this.videoData = videoData;
        resetState();

        // Totals are computed now only when more than one section is already known. A single
        // section without subVideoListId gets no duration, and sectionCount stays 0.
        if (this.videoData.subVideos != null && this.videoData.subVideos.size() > 1) {
            houstonEntity.duration = computeTotalDuration()/1000;
        } else if (this.videoData.subVideoListId != null) {
            // Marks the load as pending so a start request arriving in between is deferred through
            // startPending.
            loadingVideoData = true;
            VideoQueryApi.queryVideos(this.videoData.subVideoListId, new CallbackList.IRemoteCompletedCallback<SubVideoDataList>() {
                @Override
                public void onCompleted(IRemoteContext context, IRemoteResponse<SubVideoDataList> subVideoDataListIRemoteResponse) {
                    if (subVideoDataListIRemoteResponse != null
                            && subVideoDataListIRemoteResponse.getData() != null
                            && subVideoDataListIRemoteResponse.isApiSuccess()) {
                        synchronized (this) {
                            TencentMultiVideoPlayer.this.videoData.subVideos =
                                    subVideoDataListIRemoteResponse.getData().subVideoList;
                            // totalDuration is kept in ms, while houstonEntity.duration receives
                            // seconds.
                            houstonEntity.duration = computeTotalDuration()/1000;
                            loadingVideoData = false;
                            if (startPending) {
                                startFromFirstSection();
                            }
                        }
                    } else {
                        // On a failed or empty response the deferred start still runs, using
                        // whatever subVideos already holds.
                        loadingVideoData = false;
                        if (startPending) {
                            startFromFirstSection();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports a destroy hook only if playback had not reached completion before the view
        // closed.
        if (lastEvent != IVideo.Event.onComplete){
            // 存在播放过程中关闭视频界面的情况，需要上报中关闭事件
            reportHook(VideoPlayerHook.Status.onDestroy);
        }
    }


    /**
     * 计算总播放时长
     */
    private long computeTotalDuration() {
        // Sums section durations (seconds) onto the existing totalDuration, then converts to ms.
        // Example: sections of 30 and 40 give 70000 and sectionCount 2. An empty or missing list
        // returns 0 without touching sectionCount.
        if (videoData == null || videoData.subVideos == null || videoData.subVideos.size() == 0) {
            return 0;
        }

        for (int i = 0; i < videoData.subVideos.size(); i++) {
            totalDuration += videoData.subVideos.get(i).duration;
        }
        sectionCount = videoData.subVideos.size();
        totalDuration *= 1000;
        return totalDuration;
    }


    @Override
    protected  void resetState() {
        playing = false;
        paused = false;
        progress = 0f;
        totalDuration = 0l;
        currentPosition = 0l;
        startPending = false;
        loadingVideoData = false;
        sectionCount = 0;
        currentSectionIndex = 0;
    }

    @Override
    protected void startPlaying() {
    }

    /**
     * Loads the stored position into savedSeekTime before starting, so the first-frame handler can
     * resume. A result of -2 and any other non-zero result go to failPlayback; only 0 sets
     * playing.
     */
    protected void startPlayUrl(String url) {
        if (!isValidUrl(url)) {
            failPlayback("\u64ad\u653e\u5730\u5740\u4e0d\u5408\u6cd5\uff0c\u70b9\u64ad\u76ee\u524d\u4ec5\u652f\u6301flv,hls,mp4\u64ad\u653e\u65b9\u5f0f!");
            return;
        }
        if (livePlayer != null && view != null) {
            // 如果有播放历史记录，记住当前播放时间
            if (null != videoData && videoData.videoId != 0) {
                savedSeekTime = PlayPositionStore.loadPosition(context, videoData.videoId);
            }

            beforeStartPlay();
            houstonEntity.playUrl = url;

            int result = livePlayer.startPlay(url, playConfig);

            afterStartPlay();

            if (view.getBeautySurfaceView() != null) {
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
        } else {
            failPlayback("\u64ad\u653e\u5668\u72b6\u6001\u9519\u8bef");
            return;
        }
    }

    /**
     * Records the message on houstonEntity and fires the failure hook without changing playback
     * state; failPlayback adds handleError and markStopped.
     */
    private void reportError(String errorMsg) {
        Log.e(TAG, errorMsg);
        // 上报统计
        houstonEntity.errorCode = errorMsg;
        houstonEntity.errorDomain = errorDomain;
        reportHook(VideoPlayerHook.Status.onFailed);
    }

    private void failPlayback(String errorMsg) {
        reportError(errorMsg);
        // 上报状态
        handleError(errorMsg);
        // 重设状态
        markStopped();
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
            }
            if (view != null) {
                view.onResume();
            }
        } else {
            startFromFirstSection();
        }
        reportHook(VideoPlayerHook.Status.onPrepareStart);
    }

    /**
     * 从首个片段开始播放
     */
    private void startFromFirstSection() {
        // Parks the request while the section list is loading; the query callback calls this again
        // once loadingVideoData is cleared.
        if (loadingVideoData) {
            startPending = true;
            return;
        }
        startPending = false;
        String url = "null";
        if (videoData != null && videoData.subVideos != null && videoData.subVideos.size() > 0
                && videoData.subVideos.get(0).playSet != null
                && videoData.subVideos.get(0).playSet.size() > playSetIndex
                && videoData.subVideos.get(0).playSet.get(playSetIndex) != null) {
            url = videoData.subVideos.get(0).playSet.get(playSetIndex).url;
        }
        currentSectionIndex = 0;
        startPlayUrl(url);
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
        // 首先找到播放位置所在段
        SeekPosition seekPosition = findSectionByPosition(position);
        pendingSeekPosition = seekPosition;
        if (seekPosition != null) {
            seeking = true;
            if (seekPosition.sectionIndex != currentSectionIndex) {
                // 需要换段
                String url = videoData.subVideos.get(seekPosition.sectionIndex).playSet.get(playSetIndex).url;
                seekPending = true;
                startPlayUrl(url);
                // Clears the stored position loaded by startPlayUrl so the new section's first
                // frame does not override the requested seek.
                savedSeekTime = 0;
            } else {
                seekToSavedSection();
            }
            saveProgress(position);
        }
        videoListener.onEvent(IVideo.Event.onSeekStart);
    }

    // 点播已经保存完毕的段
    private void seekToSavedSection() {
        // Requires pendingSeekPosition to be set; seekTime is ms within the section and is sent in
        // whole seconds, e.g. 20000 becomes 20.
        currentSectionIndex = pendingSeekPosition.sectionIndex; // 更新段索引
        livePlayer.seek((int) pendingSeekPosition.seekTime / 1000);
    }

    /**
     * 计算指定片段前面的播放时长总和
     */
    private SeekPosition computeSectionOffset(int sectionIndex) {
        // Sums durations in seconds of all sections before sectionIndex; with 30 and 40, index 2
        // gives 70 and index 0 gives 0. sectionIndex and seekTime stay 0.
        int sumUntilIndex = 0;
        for (int i = 0;i < sectionIndex;i++) {
            sumUntilIndex += videoData.subVideos.get(i).duration;
        }

        SeekPosition pos = new SeekPosition();
        pos.sectionOffset = sumUntilIndex;
        return pos;
    }

    /**
     * 找到指定seek时进度所在的片段
     */
    private SeekPosition findSectionByPosition(long position) {
        // Subtracts each section's duration (in seconds, so scaled by 1000) until the remainder
        // fits. Example: 30, 40 and position 50000 → index 1, seekTime 20000, sectionOffset 30. A
        // position exactly at a section end stays in that section. Past the total, sectionIndex
        // and seekTime stay 0 while sectionOffset holds the full sum.
        if (position < 0) {
            return null;
        }
        SeekPosition destSection = new SeekPosition();
        for (int i = 0, len = videoData.subVideos.size(); i < len; i++) {
            long sectionDuration = videoData.subVideos.get(i).duration;
            long offset = position - sectionDuration * 1000;
            if (offset <= 0) {
                // 已找到应所在的片段
                destSection.sectionIndex = i; // 保存点播段
                // 必须将当前视频的点播时间也保存起来，在切换视频时就可以恢复点播进度
                destSection.seekTime = position;
                break;
            } else {
                // 找到了前面的片段，记住前面片段的总时长
                destSection.sectionOffset += sectionDuration;
                position = offset; // 更新点播时间偏移
            }
        }
        return destSection;
    }

    /**
     * Clears only playing; paused keeps its value.
     */
    public void markStopped() {
        playing = false;
    }

    @Override
    public boolean isPlaying() {
        return playing && !paused;
    }

    @Override
    public int getVideoWidth() {
        if (videoData.subVideos.get(currentSectionIndex).
                playSet.get(playSetIndex).width > 0) {
            return videoData.subVideos.get(currentSectionIndex).
                    playSet.get(playSetIndex).width;
        };
        if (videoWidth == 0) {
            return 1;
        }
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        if (videoData.subVideos.get(currentSectionIndex).
                playSet.get(playSetIndex).height > 0) {
            return videoData.subVideos.get(currentSectionIndex).
                    playSet.get(playSetIndex).height;
        };
        if (videoHeight == 0) {
            return 1;
        }
        return videoHeight;
    }

    /**
     * 表示待点播的位置信息
     */
    class SeekPosition {

        /**
         * 点播位置所在的片段
         */
        public int sectionIndex = 0;

        /**
         * Position in ms measured from the start of sectionIndex, not from the start of the whole
         * video.
         */
        public long seekTime = 0;

        /**
         * 点播位置之前已经播放过的片段时间总和
         */
        public int sectionOffset = 0;

    }
}
