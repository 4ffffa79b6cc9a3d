/*
 * Exercises VideoView and its back ends. VideoFactory.DEFAULT picks a player class from whichever
 * VideoData fields are set. Other tests cover local playback with its event order and hook
 * reports, live streams, lookup by id through a local gateway, sectioned videos and
 * PlaybackControl. player() records every event except onProgress into events, and each hook
 * report into hooks as its play URL or "failed". Durations come from ShadowMediaPlayer entries
 * keyed by path or URL, and timed steps advance the main looper with idle.
 */
package com.brivazo.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import com.brivazo.floatwindow.FloatWindowType;
import com.brivazo.floatwindow.callback.PendingAction;
import com.brivazo.floatwindow.view.FloatWindowManager;
import com.brivazo.videoplayer.control.PlayPositionStore;
import com.brivazo.videoplayer.control.PlaybackControl;
import com.brivazo.videoplayer.data.SubVideoData;
import com.brivazo.videoplayer.video.SystemVideo;
import com.brivazo.videoplayer.video.TencentMultiVideoPlayer;
import com.brivazo.videoplayer.video.TencentSingleVideoPlayer;
import com.brivazo.videoplayer.video.TencentVideo;
import com.brivazo.videoplayer.video.VideoPlayerHook;
import com.selbevio.app.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.MwpGateway;

@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new test instance is made for each test, so each test starts with empty lists.
     */
    private final List<String> events = new ArrayList<>();
    private final List<String> hooks = new ArrayList<>();

    /** A player view as a host sets one up: its events and hook reports are recorded. */
    private VideoView player() {
        VideoView view = new VideoView(app);
        view.setVideoListener(new IVideo.VideoListener() {
            @Override
            public void onEvent(IVideo.Event event, Object... args) {
                // onProgress is left out so the recorded events form a fixed sequence that can be
                // compared as a string.
                if (event != IVideo.Event.onProgress) {
                    events.add(event.name());
                }
            }
        });
        view.setVideoCallback(new NoOpVideoListener() {
            @Override
            public void onHook(VideoPlayerHook.HookInfo hookInfo) {
                // A report with a non-null errorCode is recorded as "failed", otherwise as its
                // playUrl.
                hooks.add(hookInfo.errorCode != null ? "failed" : hookInfo.playUrl);
            }
        });
        return view;
    }

    private static void media(String path, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    private static SubVideoData subVideo(String url, long seconds) {
        SubVideoData data = new SubVideoData();
        data.status = 2;
        // The duration is in seconds here: sections of 35 and 22 give a total time of 57000 ms.
        data.duration = seconds;
        data.playSet = new ArrayList<>();
        data.playSet.add(new SubVideoData.PlaySet());
        data.playSet.get(0).url = url;
        return data;
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper and sleeps 5 ms in turn until getTotalTime is nonzero, meaning the
     * looked-up video is known. After 10 s of wall time it gives up silently, leaving the
     * assertions that follow to report the failure.
     */
    private static void awaitFetch(VideoView view) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (view.getTotalTime() == 0 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    private static MwpGateway gateway() {
        MwpGateway gateway = MwpGateway.start();
        // AppInitializer runs once the gateway is up, and the remote client is then pointed at the
        // gateway's url so lookups reach it.
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        com.brivazo.mwpsdk.RemoteImpl.getInstance().setCustomUrl(gateway.url());
        return gateway;
    }

    @Test
    public void theFactoryPicksTheBackEndTheDataImplies() {
        VideoView view = new VideoView(app);
        IVideo.VideoData local = new IVideo.VideoData();
        local.localPath = "/sdcard/clip.mp4";
        IVideo.VideoData byId = new IVideo.VideoData();
        byId.videoId = 101;
        IVideo.VideoData segments = new IVideo.VideoData(new ArrayList<>(
                List.of(subVideo("http://video.example/a.mp4", 5), subVideo("http://video.example/b.mp4", 5))), 0);
        IVideo.VideoData live = new IVideo.VideoData();
        live.liveUrl = "rtmp://live.example/room";

        // A local path gives the system player, a videoId or a single-section list gives the
        // single player, two sections give the multi player, a liveUrl gives TencentVideo, and no
        // field set gives null.
        assertTrue(VideoFactory.DEFAULT.createVideo(view, local) instanceof SystemVideo);
        assertTrue(VideoFactory.DEFAULT.createVideo(view, byId) instanceof TencentSingleVideoPlayer);
        assertTrue(VideoFactory.DEFAULT.createVideo(view,
                new IVideo.VideoData(Collections.singletonList(subVideo("http://video.example/a.mp4", 5)), 0))
                instanceof TencentSingleVideoPlayer);
        assertTrue(VideoFactory.DEFAULT.createVideo(view, segments) instanceof TencentMultiVideoPlayer);
        assertTrue(VideoFactory.DEFAULT.createVideo(view, live) instanceof TencentVideo);
        assertEquals(null, VideoFactory.DEFAULT.createVideo(view, new IVideo.VideoData()));
    }

    @Test
    public void aLocalFilePlaysPausesSeeksEndsAndReleases() {
        media("/sdcard/clip.mp4", 5000);
        VideoView view = player();
        IVideo.VideoData data = new IVideo.VideoData();
        data.localPath = "/sdcard/clip.mp4";
        view.setVideoData(data);

        view.start();
        idle(100);
        assertTrue(view.isPlaying());
        // The total time is the 5000 ms registered for this path.
        assertEquals(5000, view.getTotalTime());

        view.pause(true);
        assertFalse(view.isPlaying());
        view.start();
        // After the seek to 3000 and 100 ms of idle, the position must be within 150 ms of 3000;
        // the 2500 ms idle that follows runs past 5000, producing onComplete.
        view.seekTo(3000);
        idle(100);
        assertEquals(3000, view.getCurTime(), 150);
        idle(2500);

        // The second start shows up as onResume, and the seek adds no event to this list.
        assertEquals("[onPrepareStart, onPrepareComplete, onPause, onResume, onComplete]", events.toString());
        view.release();
        assertEquals("onDestroy", events.get(events.size() - 1));
        assertEquals(3, hooks.size());
    }

    @Test
    public void aLocalFileThatCantBeOpenedReportsTheError() {
        VideoView view = player();
        IVideo.VideoData data = new IVideo.VideoData();
        // No media info is registered for this path, and the failure is reported both as onError
        // and as a "failed" hook.
        data.localPath = "/sdcard/missing.mp4";
        view.setVideoData(data);
        view.start();
        idle(100);

        assertTrue(events.contains("onError"));
        assertEquals("failed", hooks.get(0));
    }

    @Test
    public void aLiveStreamStartsWithItsEventsAndTheHookReport() {
        media("rtmp://live.example/room1", 60000);
        VideoView view = player();
        IVideo.VideoData data = new IVideo.VideoData();
        data.liveUrl = "rtmp://live.example/room1";
        view.setVideoData(data);

        view.start();
        idle(100);

        assertTrue(view.isPlaying());
        // For a live stream, onBufferEnd comes before onPrepareComplete, and the hook reports the
        // stream URL.
        assertEquals("[onPrepareStart, onBufferEnd, onPrepareComplete, onFirstRender]", events.toString());
        assertEquals("[rtmp://live.example/room1]", hooks.toString());

        view.pause(true);
        assertFalse(events.contains("onError"));
    }

    @Test
    public void aLiveStreamInAFormatTheLivePlayerDoesNotTakeFails() {
        VideoView view = player();
        IVideo.VideoData data = new IVideo.VideoData();
        data.liveUrl = "http://live.example/room1.m3u8";
        view.setVideoData(data);

        view.start();

        // These events are checked without any idle, so the failure is reported within start
        // itself, with the player torn down (onDestroy) before onError.
        assertEquals("[onPrepareStart, onDestroy, onError]", events.toString());
        assertEquals("[failed]", hooks.toString());
        assertFalse(view.isPlaying());
    }

    @Test
    public void aVideoIdIsLookedUpAndResumesWhereItWasLeft() throws Exception {
        MwpGateway gateway = gateway();
        media("http://video.example/v102.mp4", 48000);
        // The saved 20000 ms position is resumed from, and playback during the idles brings the
        // current time to the 21000 checked below.
        PlayPositionStore.savePosition(app, 102, 20000);
        VideoView view = player();
        IVideo.VideoData data = new IVideo.VideoData();
        data.videoId = 102;
        view.setVideoData(data);
        view.start();
        awaitFetch(view);
        idle(1100);

        // The lookup request's data parameter must carry the id.
        assertTrue(gateway.lastRequest().query.get("data").contains("102"));
        assertEquals(48000, view.getTotalTime());
        assertTrue(view.isPlaying());
        assertTrue(events.toString(), events.containsAll(List.of("onPrepareStart", "onPrepareComplete", "onFirstRender", "onSeekStart", "onSeekComplete")));
        assertEquals(21000, view.getCurTime());
    }

    @Test
    public void aVideoUnderReviewIsNotPlayed() throws Exception {
        gateway();
        VideoView view = player();
        IVideo.VideoData data = new IVideo.VideoData();
        data.videoId = 104;
        view.setVideoData(data);
        view.start();
        long deadline = System.currentTimeMillis() + 10000;
        // This loop waits for onError rather than a total time, because the video never becomes
        // playable.
        while (!events.contains("onError") && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }

        assertTrue(events.contains("onError"));
        assertFalse(view.isPlaying());
    }

    @Test
    public void aListOfIdsIsLookedUpAndPlayedFromItsFirstSection() throws Exception {
        gateway();
        media("http://video.example/v101.mp4", 35000);
        VideoView view = player();
        IVideo.VideoData data = new IVideo.VideoData();
        // The total is the sum of both sections, (35 + 22) × 1000 = 57000 ms, though media is
        // registered only for the first section, which is the one played.
        data.subVideoListId = new long[]{101, 103};
        view.setVideoData(data);
        view.start();
        awaitFetch(view);
        // start is called again after the lookup completes, then 100 ms of idle, before playback
        // is checked.
        view.start();
        idle(100);

        assertEquals((35 + 22) * 1000, view.getTotalTime());
        assertEquals(2, view.getVideoData().subVideos.size());
        assertTrue(view.isPlaying());
        assertTrue(events.contains("onFirstRender"));
    }

    @Test
    public void aSeekIntoTheSecondSectionPlaysThereAndReportsThePositionInTheWholeVideo() {
        media("http://video.example/s1.mp4", 35000);
        media("http://video.example/s2.mp4", 22000);
        VideoView view = player();
        view.setVideoData(new IVideo.VideoData(new ArrayList<>(
                List.of(subVideo("http://video.example/s1.mp4", 35), subVideo("http://video.example/s2.mp4", 22))), 0));
        view.start();
        idle(100);

        // 40000 lies past the first 35000 ms section, 5000 ms into the second. After 2100 ms of
        // idle the whole-video position is about 35000 + 5000 + 2000 = 42000, within 1500.
        view.seekTo(40000);
        idle(2100);

        assertTrue(events.contains("onSeekComplete"));
        assertEquals(42000, view.getCurTime(), 1500);
    }

    @Test
    public void playbackControlPausesAndResumesThePlayingViewUnlessAFloatPreviewShows() {
        media("/sdcard/clip.mp4", 60000);
        VideoView view = player();
        IVideo.VideoData data = new IVideo.VideoData();
        data.localPath = "/sdcard/clip.mp4";
        view.setVideoData(data);
        view.start();
        idle(100);

        // PlaybackControl pauses and resumes the playing view without being given a reference to
        // it.
        PlaybackControl.pause();
        assertFalse(view.isPlaying());
        PlaybackControl.resume();
        idle(100);
        assertTrue(view.isPlaying());

        final FloatWindowManager floatWindow = FloatWindowManager.getInstance();
        // The pending action sets a preview and shows the float window; while it is showing,
        // PlaybackControl.pause leaves the view playing.
        floatWindow.requestShow(new PendingAction() {
            @Override
            public void execute() {
                floatWindow.livePopView.setPreview(new FrameLayout(RuntimeEnvironment.getApplication()));
                floatWindow.showWindow();
            }
        }, FloatWindowType.video, false);
        PlaybackControl.pause();
        assertTrue(view.isPlaying());

        // FloatWindowManager is a shared instance, so the window is hidden before the test ends.
        floatWindow.hideAll();
    }
}
