package com.ixronex.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.brivazo.uploader.CDNUploader;
import com.daltarix.PicConfigManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.ImageDrawable;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import stubs.server.CdnServer;

/**
 * Images through the program's loading path: WebImageView and ImageRequestUtils pick the size
 * variant of a CDN url (PicConfig assets), Picasso fetches it from the CDN replacement, decodes
 * and caches it and shows it; ImageTracker uploads what it logged with CDNUploader.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {

    static final String IMAGE = "/p1/goods_7f3k9q2m5x8w1v4b6n0c_800x1200.jpg";
    static final String CDN_URL = "https://s10.cdnhost.example" + IMAGE;

    private CdnServer cdn;
    private Context context;

    @Before
    public void setUp() {
        cdn = CdnServer.start();
        context = RuntimeEnvironment.getApplication();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // settings: image hosts go to the CDN replacement while Picasso's indicators are on
        PicConfigManager.getInstance().getPicSubConfig().debugUrl = cdn.url();
        Picasso.with(context).setIndicatorsEnabled(true);
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private WebImageView attachedView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebImageView view = new WebImageView(activity);
        activity.setContentView(view);
        return view;
    }

    interface Condition {
        boolean met();
    }

    static void waitFor(Condition condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.met() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("not in time", condition.met());
    }

    static Bitmap shownBitmap(WebImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof ImageDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void setImageUrlShowsTheSizeAndQualityVariant() throws Exception {
        final WebImageView view = attachedView();
        view.setImageUrl(CDN_URL);
        waitFor(() -> shownBitmap(view) != null);

        // 800 px is wider than any variant, so the widest (640) is fetched at wifi quality
        assertTrue(cdn.requested().contains(IMAGE + "_640x999.v1c96.90.jpg"));
        assertEquals(640, shownBitmap(view).getWidth());
        assertEquals(960, shownBitmap(view).getHeight());
        assertEquals(Picasso.LoadedFrom.NETWORK, ((ImageDrawable) view.getDrawable()).getLoadedFrom());
    }

    @Test
    public void loadUrlWithCallbackCropsToTheLayoutSizeAndAFailedLoadShowsTheDefault() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        final WebImageView view = attachedView();
        final int[] outcome = new int[2];
        view.loadUrlWithCallback(CDN_URL, new Callback() {
            @Override
            public void onSuccess() {
                outcome[0]++;
            }

            @Override
            public void onError() {
                outcome[1]++;
            }
        }, true, 150, 225);
        waitFor(() -> outcome[0] == 1);
        assertTrue(cdn.requested().contains(IMAGE + "_160x999.v1c96.60.jpg"));
        assertEquals(150, shownBitmap(view).getWidth());
        assertEquals(225, shownBitmap(view).getHeight());

        Drawable placeholder = new ColorDrawable(0xff9e9e9e);
        view.setDefaultDrawable(placeholder);
        view.loadUrlWithCallback(CDN_URL.replace("goods_", "gone_"), new Callback() {
            @Override
            public void onSuccess() {
                outcome[0]++;
            }

            @Override
            public void onError() {
                outcome[1]++;
            }
        }, true, 150, 225);
        waitFor(() -> outcome[1] == 1);
        assertSame(placeholder, view.getDrawable());
        assertEquals(1, outcome[0]);
    }

    @Test
    public void requestBitmapLoadsNetworkAndFileUrisAndResizes() throws Exception {
        final Bitmap[] loaded = new Bitmap[3];
        ImageRequestUtils.requestBitmap(context, cdn.url() + IMAGE, new Loaded(loaded, 0));
        File file = new File(context.getCacheDir(), "local_a1b2c3d4e5f6g7h8i9j0_800x1200.jpg");
        Files.copy(new File("stubs/data/cdn" + IMAGE).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ImageRequestUtils.requestBitmap(context, Uri.fromFile(file).toString(), new Loaded(loaded, 1));
        ImageRequestUtils.requestResizedBitmap(context, Uri.fromFile(file), true, 100, 150, new Loaded(loaded, 2));
        waitFor(() -> loaded[0] != null && loaded[1] != null && loaded[2] != null);

        assertEquals(800, loaded[0].getWidth());
        assertEquals(1200, loaded[1].getHeight());
        assertEquals(100, loaded[2].getWidth());
        assertEquals(150, loaded[2].getHeight());

        final boolean[] failed = new boolean[1];
        ImageRequestUtils.requestBitmap(context, cdn.url() + "/p1/missing.jpg", new ImageRequestUtils.LoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
            }

            @Override
            public void onFailed() {
                failed[0] = true;
            }
        });
        waitFor(() -> failed[0]);
    }

    @Test
    public void imageTrackerUploadsTheLoadLogWithCdnUploader() throws Exception {
        CDNUploader.uploadUrl = cdn.uploadUrl();
        ImageTracker.startUpload(1);
        final Bitmap[] loaded = new Bitmap[1];
        ImageRequestUtils.requestBitmap(context, cdn.url() + IMAGE, new Loaded(loaded, 0));
        waitFor(() -> loaded[0] != null);
        // the tracker flushes one interval (1 s of the clock) after it starts
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> !cdn.uploads().isEmpty());

        String log = new String(cdn.uploads().values().iterator().next(), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("ImageRequestUtis.requestBitmap before RequestCreator.into: " + cdn.url() + IMAGE));
        assertTrue(log, log.contains("ImageViewAction.complete") || log.contains("requestBitmap after"));
        assertTrue(!ImageTracker.isEnabled());
    }

    static final class Loaded implements ImageRequestUtils.LoadCallback {
        private final Bitmap[] into;
        private final int index;

        Loaded(Bitmap[] into, int index) {
            this.into = into;
            this.index = index;
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            assertNotNull(bitmap);
            into[index] = bitmap;
        }

        @Override
        public void onFailed() {
        }
    }
}
