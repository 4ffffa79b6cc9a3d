/*
 * Links a video element's attributes and actions to a VideoView2. Attribute operators read values
 * from the shadow node into fields, apply them to the view and load the source, and the PLAY and
 * PAUSE actions start or pause it. An inner listener keeps the playing flag in step with player
 * events, applies the mute setting on start or resume, and turns those events into pause, ended,
 * play and playing events posted to the node. A second callback posts readytoplay while nothing is
 * playing. Lifecycle pause and resume go to PlaybackControl.
 */
package com.brivazo.xcore.business.ui.nodeimpl.video;

import android.text.TextUtils;
import android.view.View;

import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.control.PlaybackControl;
import com.brivazo.videoplayer.data.SubVideoData;
import com.brivazo.xcore.business.ui.cssnode.CSSVideoNode;
import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.nodeimpl.proxy.NodeImplProxy;
import com.brivazo.xcore.ui.shadow.ShadowNode;

import java.util.ArrayList;
import java.util.List;

public class VideoNodeProxy extends NodeImplProxy {
    /**
     * Read by the listener on completion to restart playback and to suppress the ended event.
     */
    private boolean loop;
    private String src;
    private boolean controlsEnabled;
    private boolean mutedEnabled;
    private String poster;
    /**
     * Set by play and pause and corrected by player events; it gates immediate mute changes and
     * the readytoplay event.
     */
    private boolean playing;
    private VideoEventListener videoListener;
    private boolean autoPlay;
    private ReadyToPlayCallback innerControlCallback;

    @Override
    protected View createView(CoreContext context) {
        return createVideoView(context);
    }

    public VideoNodeProxy(CoreContext context, ShadowNode shadowNode) {
        super(context, shadowNode);
    }


    protected VideoView2 createVideoView(CoreContext context) {
        return new VideoView2(context.getContext(), this);
    }

    @Override
    public void doSetAttr(Operator operator) {
        super.doSetAttr(operator);
        if (operator == CSSVideoNode.OperatorType.SET_LOOP) {
            loop = this.getShadowNode().getAttributeOrDefault(CSSVideoNode.OperatorType.SET_LOOP, false);
        } else if (operator == CSSVideoNode.OperatorType.SET_SRC) {
            // src is passed to the player through loadVideo here; poster is only stored and is
            // attached on the next loadVideo.
            src = this.getShadowNode().getAttributeOrDefault(CSSVideoNode.OperatorType.SET_SRC, "");
            loadVideo(src);
        } else if (operator == CSSVideoNode.OperatorType.SET_CONTROLS_ENABLE) {
            controlsEnabled = this.getShadowNode().getAttributeOrDefault(CSSVideoNode.OperatorType.SET_CONTROLS_ENABLE, false);
            ((VideoView2) mViewImpl).setControlsEnabled(controlsEnabled);
        } else if (operator == CSSVideoNode.OperatorType.SET_MUTED_ENABLE) {
            mutedEnabled = this.getShadowNode().getAttributeOrDefault(CSSVideoNode.OperatorType.SET_MUTED_ENABLE, false);
            // When not playing, the new value is applied only on the next prepare-start or resume
            // event, through the listener.
            if (playing) {
                if (mutedEnabled) {
                    ((VideoView2) mViewImpl).mute();
                } else {
                    ((VideoView2) mViewImpl).unmute();
                }
            }
        } else if (operator == CSSVideoNode.OperatorType.SET_POSTER) {
            poster = this.getShadowNode().getAttributeOrDefault(CSSVideoNode.OperatorType.SET_POSTER, "");
        } else if (operator == CSSVideoNode.OperatorType.SET_AUTO_PLAY) {
            autoPlay = this.getShadowNode().getAttributeOrDefault(CSSVideoNode.OperatorType.SET_AUTO_PLAY, false);
        }
    }

    @Override
    public void doAction(Operator operator, Object... args) {
        super.doAction(operator, args);
        if (operator == CSSVideoNode.OperatorType.PLAY) {
            play();
        } else if (operator == CSSVideoNode.OperatorType.PAUSE) {
            pause();
        }
    }

    @Override
    public void bindShadowNode(ShadowNode shadowNode) {
        super.bindShadowNode(shadowNode);
        // Replays every attribute in this order. The SET_SRC step loads before the poster has been
        // read, so the explicit loadVideo below runs the load again with the poster attached.
        doSetAttr(CSSVideoNode.OperatorType.SET_LOOP);
        doSetAttr(CSSVideoNode.OperatorType.SET_SRC);
        doSetAttr(CSSVideoNode.OperatorType.SET_CONTROLS_ENABLE);
        doSetAttr(CSSVideoNode.OperatorType.SET_MUTED_ENABLE);
        doSetAttr(CSSVideoNode.OperatorType.SET_POSTER);
        doSetAttr(CSSVideoNode.OperatorType.SET_AUTO_PLAY);
        loadVideo(src);
        // The listener and callback are created once and reused across rebinds; unbind only
        // detaches them from the view.
        if (this.videoListener == null) {
            this.videoListener = new VideoEventListener();
        }
        ((VideoView2) mViewImpl).setVideoListener(videoListener);
        if (this.innerControlCallback == null) {
            this.innerControlCallback = new ReadyToPlayCallback();
        }
        ((VideoView2) mViewImpl).setVideoInnerControlCallback(innerControlCallback);
        // Autoplay acts only here at bind time; a later SET_AUTO_PLAY change only updates the
        // field.
        if (autoPlay) {
            play();
        }
    }

    @Override
    public void unbindShadowNode() {
        super.unbindShadowNode();
        // Resets attributes and playing to their defaults. loop is not reset here, though it is
        // re-read on the next bind.
        autoPlay = false;
        playing = false;
        src = "";
        controlsEnabled = false;
        mutedEnabled = false;
        poster = "";
        ((VideoView2) mViewImpl).setVideoListener(null);
        ((VideoView2) mViewImpl).setVideoInnerControlCallback(null);
        ((VideoView2) mViewImpl).releaseHooks();
    }

    public void loadVideo(String url) {
        // A null or empty URL leaves the method without calling setVideoData.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Builds a list holding one SubVideoData with one PlaySet for the URL, then wraps it in
        // VideoData with the current poster as the cover URL.
        List<SubVideoData> subVideoDataList = new ArrayList<>();
        SubVideoData data = new SubVideoData();
        data.status = 2;
        data.playSet = new ArrayList<>();
        SubVideoData.PlaySet play = new SubVideoData.PlaySet();
        play.url = url;
        data.playSet.add(play);
        subVideoDataList.add(data);
        IVideo.VideoData videoData = new IVideo.VideoData(subVideoDataList, 10000L);
        videoData.coverUrl = poster;
        ((VideoView2) mViewImpl).setVideoData(videoData);
    }

    public void play() {
        ((VideoView2) mViewImpl).start();
        // The flag is set right after start; later pause or completion events from the listener
        // can set it back to false.
        playing = true;
    }

    public void pause() {
        ((VideoView2) mViewImpl).pause();
        playing = false;
    }

    @Override
    public void onDestroy() {
        // releaseHooks also runs on unbind, so a node that was unbound and then destroyed calls it
        // twice.
        super.onDestroy();
        ((VideoView2) mViewImpl).releaseHooks();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses every player through PlaybackControl, not only this view's.
        PlaybackControl.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes through PlaybackControl globally, without checking this node's playing flag.
        PlaybackControl.resume();
    }
    
    private class VideoEventListener implements IVideo.VideoListener {

        @Override
        public void onEvent(IVideo.Event event, Object... params) {
            if (event == IVideo.Event.onComplete) {
                if (loop) {
                    play();
                } else {
                    playing = false;
                }
            } else if (event == IVideo.Event.onPrepareStart || event == IVideo.Event.onResume) {
                playing = true;
                if (mutedEnabled) {
                    ((VideoView2) mViewImpl).mute();
                } else {
                    ((VideoView2) mViewImpl).unmute();
                }
            } else if (event == IVideo.Event.onPause) {
                playing = false;
            }
            dispatchVideoEvent(event, params);
        }

        void dispatchVideoEvent(IVideo.Event event, Object... args) {
            // onPrepareStart only changes state and posts nothing. onResume and onFirstRender each
            // post both play and playing, and events not listed here post nothing.
            switch (event) {
                case onPause:
                    postEvent("pause");
                    break;
                case onComplete:
                    if (!loop) {
                        postEvent("ended");
                    }
                    break;
                case onResume:
                case onFirstRender:
                    postEvent("play");
                    postEvent("playing");
            }
        }
    }

    private class ReadyToPlayCallback extends VideoView2.VideoControlCallback {

        /**
         * Called through VideoView2's canHandle. It posts readytoplay only while not playing and
         * returns false every time.
         */
        @Override
        public boolean canHandle() {
            if (!playing) {
                postEvent("readytoplay");
            }
            return false;
        }
    }
}
