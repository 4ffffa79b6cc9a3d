package com.brivazo.videoplayer.video;

import com.brivazo.analytics.report.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Playback quality reports: each status change of a player, with its session, is sent as an
 * analytics event.
 */
public class VideoPlayerHook {
    static final String EVENT_ID = "video_player_hook";

    public enum Status {
        onPrepareStart, onComplete, onFailed, onDestroy, onEnterFullScreen, onExitFullScreen
    }

    /**
     * One playback session: its id stays while a retained player is re-created.
     */
    public static class HookInfo implements Cloneable {
        public String sessionId;
        public String playUrl;
        public long duration;
        public boolean isLocal;
        public boolean fullScreen;
        public String errorCode;
        public String errorDomain;

        /**
         * A snapshot to report; null if it can't be made.
         */
        public HookInfo copy() {
            try {
                return (HookInfo) clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
    }

    public static void report(Status status, HookInfo info) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("status", status.name());
        extras.put("sessionId", info.sessionId);
        extras.put("playUrl", info.playUrl);
        extras.put("duration", info.duration);
        extras.put("isLocal", info.isLocal);
        extras.put("fullScreen", info.fullScreen);
        if (status == Status.onFailed) {
            extras.put("errorCode", info.errorCode);
            extras.put("errorDomain", info.errorDomain);
        }
        EventTracker.getInstance().trackEvent(EVENT_ID, extras);
    }
}
