/*
 * Drives MoguVideoView, a player with an overlay, inside a Robolectric activity. Media info is
 * registered with ShadowMediaPlayer so each path has a duration, and idle advances the main looper
 * so timed callbacks run. The tests check what the overlay shows as playback changes: the
 * play/pause icon, the center icon and the cover. They also check the goods strip for each time
 * window, drag gestures for volume and brightness, and the prompt shown on a mobile network.
 */
package com.brivazo.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivazo.videoplayer.component.goods.DataProducer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MoguVideoViewTest {

    /**
     * JUnit creates a new test instance, and with it a new activity, for each test, so content
     * views do not carry over.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A MoguVideoView on a screen, playing a local file of the given length. */
    private MoguVideoView playing(IVideo.VideoData data, int durationMs) {
        // The path must equal the key registered on the next line, because ShadowMediaPlayer looks
        // up the duration by data source.
        data.localPath = "/sdcard/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(data.localPath), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MoguVideoView view = new MoguVideoView(activity);
        FrameLayout page = new FrameLayout(activity);
        page.addView(view);
        // The view is placed in a layout that becomes the content view, so it is attached and laid
        // out; the gesture test needs its width and height.
        activity.setContentView(page);
        view.setVideoData(data);
        view.start();
        // 100 ms of looper time lets preparation finish and playback begin before the view is
        // returned.
        idle(100);
        return view;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due within that span.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The views with this id, in drawing order. */
    private static List<View> all(View root, int id, List<View> found) {
        // Preorder depth-first walk: a parent is added before its children, and children in index
        // order.
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all(((ViewGroup) root).getChildAt(i), id, found);
            }
        }
        return found;
    }

    private static int drawableOf(ImageView image) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so icons can be
        // compared with R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theOverlayShowsWhatThePlayerDoes() {
        MoguVideoView view = playing(new IVideo.VideoData(), 5000);
        // the bottom bar's play button comes first, the icon in the middle after it
        List<View> icons = all(view, R.id.icon, new ArrayList<View>());
        ImageView playButton = (ImageView) icons.get(0);
        // The center icon's container, not the image itself, is what the overlay shows and hides.
        View centerIcon = (View) icons.get(1).getParent();
        View cover = view.findViewById(R.id.cover);

        assertTrue(view.isPlaying());
        assertEquals(R.drawable.videoplayer_icon_pause, drawableOf(playButton));
        // While playing, the cover's container is hidden.
        assertEquals(View.GONE, ((View) cover.getParent()).getVisibility());

        playButton.performClick();
        assertFalse(view.isPlaying());
        assertEquals(R.drawable.videoplayer_icon_play, drawableOf(playButton));
        assertEquals(View.VISIBLE, centerIcon.getVisibility());

        playButton.performClick();
        // The second click resumes, and the idle lets playback start before the check.
        idle(100);
        assertTrue(view.isPlaying());
        assertEquals(View.GONE, centerIcon.getVisibility());

        // Seeking to 4000 ms in a 5000 ms clip and then idling 1100 ms runs past the end, so
        // playback stops and the cover shows again.
        view.seekTo(4000);
        idle(1100);
        assertFalse(view.isPlaying());
        assertEquals(View.VISIBLE, ((View) cover.getParent()).getVisibility());

        view.release();
        // Release shows the center icon again.
        assertEquals(View.VISIBLE, centerIcon.getVisibility());
    }

    @Test
    public void aPlaybackErrorLeavesThePlayButtonOnPlay() {
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(5000, 0);
        // The error fires 1000 ms into a 5000 ms clip, and idle(1500) lets playback reach it.
        broken.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/broken.mp4"), broken);
        MoguVideoView view = new MoguVideoView(activity);
        // Here the view itself is the content view, with no wrapping layout.
        activity.setContentView(view);
        IVideo.VideoData data = new IVideo.VideoData();
        data.localPath = "/sdcard/broken.mp4";
        view.setVideoData(data);
        view.start();
        idle(1500);

        assertFalse(view.isPlaying());
        // The first icon found in preorder is the bottom bar's play button, as in the first test.
        ImageView playButton = (ImageView) all(view, R.id.icon, new ArrayList<View>()).get(0);
        assertEquals(R.drawable.videoplayer_icon_play, drawableOf(playButton));
    }

    @Test
    public void theGoodsStripShowsTheProductOfTheSegmentAndItsCartOpensTheLink() {
        // Registering a screen that accepts https VIEW intents lets the cart click resolve and
        // start an activity.
        ComponentName screen = new ComponentName(activity, "com.selbevio.app.web.WebViewActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(screen);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(screen, filter);

        // The windows are 0 to 2 and 2 to 10. After playing's 100 ms plus 1000 ms the first title
        // shows, and 2000 ms later the second, which fits these values as seconds of playback.
        GoodsVideo data = new GoodsVideo(
                new Goods("Linen shirt", "¥99", 0, 2, "https://h5.app.example/detail/1"),
                new Goods("Canvas tote", "¥59", 2, 10, "https://h5.app.example/detail/2"));
        MoguVideoView view = playing(data, 10000);
        TextView title = (TextView) view.findViewById(R.id.goods_title);
        idle(1000);
        assertEquals("Linen shirt", title.getText().toString());

        idle(2000);
        assertEquals("Canvas tote", title.getText().toString());
        assertEquals("¥59", ((TextView) view.findViewById(R.id.goods_price)).getText().toString());

        ((View) title.getParent()).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://h5.app.example/detail/2", opened.getDataString());
        assertFalse(view.isPlaying());
    }

    @Test
    public void gesturesSetTheVolumeAndTheBrightness() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 0, so any rise shows the gesture changed it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        MoguVideoView view = playing(new IVideo.VideoData(), 60000);
        // Gesture control is switched on through the controller before any touches are sent, and
        // the idle lets the switch take effect.
        view.getController().dispatch("action_gesture_control", true);
        idle(10);
        int w = view.getWidth();
        int h = view.getHeight();

        // An upward drag near the right edge raises the volume; the same drag near the left edge,
        // below, sets full brightness.
        drag(view, w * 0.9f, h * 0.9f, h * 0.1f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

        drag(view, w * 0.1f, h * 0.9f, h * 0.1f);
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
    }

    private static void drag(View view, float x, float fromY, float toY) {
        // One DOWN, four MOVEs 10 ms apart that each cover a quarter of the distance, then UP at
        // 60 ms; from 900 to 100 the moves land at 700, 500, 300 and 100.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void onAMobileNetworkThePromptShowsOnceAndTheChoiceIsKept() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        // The type name is set to MOBILE directly, so code that reads getTypeName sees a mobile
        // network.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Mobile is active and wifi is disconnected, the state in which the prompt is expected.
        shadowOf(cm).setActiveNetworkInfo(mobile);
        MoguVideoView view = playing(new IVideo.VideoData(), 60000);

        // After two broadcasts in a row, the latest dialog must be the prompt and must be showing.
        connectivityChanged();
        connectivityChanged();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());

        // The positive button closes the prompt and leaves playback paused.
        prompt.findViewById(R.id.positiveButton).performClick();
        assertFalse(prompt.isShowing());
        assertFalse(view.isPlaying());
        // Clearing the shadow's dialog record means the null check below sees only dialogs created
        // after this point.
        ShadowDialog.reset();

        view.start();
        connectivityChanged();
        // Once a choice has been made, a further broadcast shows no prompt and playback stays
        // paused even after start.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(view.isPlaying());
    }

    private void connectivityChanged() {
        // The idle lets the connectivity receiver run on the main looper before the caller checks.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
    }

    /**
     * A goods item with a fixed time window. Promotion price and image URL are null, and the track
     * data is "goods:" followed by the title.
     */
    static class Goods implements DataProducer.ProducerCallback {
        final String title;
        final String price;
        final long start;
        final long end;
        final String link;

        Goods(String title, String price, long start, long end, String link) {
            this.title = title;
            this.price = price;
            this.start = start;
            this.end = end;
            this.link = link;
        }

        public String getTitle() { return title; }
        public String getPrice() { return price; }
        public String getPromotionPrice() { return null; }
        public String getImageUrl() { return null; }
        public String getLink() { return link; }
        public long getStartTime() { return start; }
        public long getEndTime() { return end; }
        public String getTrackData() { return "goods:" + title; }
    }

    /** Video data of a host that sells the goods shown in the video. */
    static class GoodsVideo extends IVideo.VideoData implements DataProducer {
        final List<Goods> items;

        GoodsVideo(Goods... items) {
            // The varargs are copied into an ArrayList, which getItems returns.
            this.items = new java.util.ArrayList<>(java.util.Arrays.asList(items));
        }

        @Override
        public List<? extends ProducerCallback> getItems() {
            return items;
        }
    }
}
