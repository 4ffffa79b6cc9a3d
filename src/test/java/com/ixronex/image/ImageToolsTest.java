/*
 * Runs the image helpers under Robolectric with native graphics, so decoded, scaled and blurred
 * pixels are real and can be checked by colour. Tests that need a file copy the same 800x1200
 * sample JPEG into the app's cache directory under their own name. Several helpers are
 * process-wide singletons: PicConfigManager and PictStrategy keep their loaded config, and
 * DiskCache.create hands back one cache per type. The last two tests show that asking for a new
 * type swaps and empties the held cache, while asking for the same type keeps it.
 */
package com.ixronex.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.brivazo.utils.blur.BlurUtils;
import com.daltarix.DiskCache;
import com.daltarix.ImageCache;
import com.daltarix.PicConfigManager;
import com.ixronex.image.PictSelStra.ImageCalculateUtils;
import com.ixronex.image.PictSelStra.PicUrlHandler;
import com.ixronex.image.PictSelStra.PictStrategy;
import com.ixronex.image.PictSelStra.PictUrlPost;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The helpers around image loading, with real pixels: BitmapUtils, the PicConfig strategies, the
 * image caches that DiskCache makes and BlurUtils with the ImageBlur stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToolsTest {

    /**
     * The host must be one the loaded picture config names, or getCompUrl leaves the URL as it is;
     * the "elsewhere" URL has the same path on another host to show this.
     */
    static final String CDN_IMAGE = "https://s10.cdnhost.example/p1/goods_7f3k9q2m5x8w1v4b6n0c_800x1200.jpg";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test because Robolectric resets shadow state between tests.
     */
    @Before
    public void setUp() {
        // a phone's memory class, which sizes Picasso's memory cache
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(256);
    }

    /**
     * The source path is relative to the working directory, so tests must run from the project
     * root. REPLACE_EXISTING overwrites a copy left by an earlier run, so EXIF edits never carry
     * over.
     */
    private File copyOfImage(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.copy(new File("stubs/data/cdn/p1/goods_7f3k9q2m5x8w1v4b6n0c_800x1200.jpg").toPath(), file.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /**
     * JPEG compression and scaling shift colours a little, so each of red, green and blue may
     * differ by up to 11 and alpha is ignored. For example, an actual red of 0x3F against an
     * expected 0x38 passes. The failure message is the actual colour in hex.
     */
    private static void assertColor(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    @Test
    public void bitmapUtilsLoadsScaledRotatesByExifAndSavesToTheAlbum() throws Exception {
        File photo = copyOfImage("photo.jpg");
        // Marks the copy as turned a quarter, so loadScaledBitmap has to apply the EXIF rotation
        // before scaling.
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Bitmap bitmap = BitmapUtils.loadScaledBitmap(photo.getPath(), 600);
        // 800x1200 turned a quarter clockwise is 1200x800, then scaled to 600 wide
        assertEquals(600, bitmap.getWidth());
        // 800 high after turning, times 600/1200, gives 400.
        assertEquals(400, bitmap.getHeight());
        assertColor(0xFF388E3C, bitmap.getPixel(10, 10)); // the bottom left quarter is now top left

        // Saves at JPEG quality 80. Decoding the file again checks that the saved image keeps the
        // scaled size.
        File saved = BitmapUtils.saveBitmap(bitmap, BitmapUtils.getAlbumDir(), "saved.jpg", 80);
        assertEquals(BitmapUtils.getAlbumDir(), saved.getParentFile());
        assertEquals(400, BitmapFactory.decodeFile(saved.getPath()).getHeight());
        // A path with no file gives null instead of an exception.
        assertNull(BitmapUtils.loadScaledBitmap(new File(context.getCacheDir(), "none.jpg").getPath(), 600));
    }

    @Test
    public void picConfigStrategiesChooseTheSizeVariantForTheNetwork() {
        // Both configs load before the strategies are registered, and the three entries come from
        // the config files.
        PicConfigManager manager = PicConfigManager.getInstance();
        manager.loadPicConfig(context);
        manager.loadPicSubConfig(context);
        manager.registerStrategies();
        assertEquals(3, manager.getPicConfig().picCofigData.size());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active mobile connection makes PicUrlHandler choose from the mobile variants. A 300
        // wide view gets the 320 variant.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Uri original = Uri.parse(CDN_IMAGE);
        assertEquals(CDN_IMAGE + "_320x999.v1c96.60.jpg",
                new PicUrlHandler(context, 300, ImageCalculateUtils.ImageCodeType.Adapt).getCompUrl(original, false).toString());
        // wider than every variant: the widest
        assertEquals(CDN_IMAGE + "_640x999.v1c96.60.jpg",
                new PicUrlHandler(context, 700, ImageCalculateUtils.ImageCodeType.Adapt).getCompUrl(original, false).toString());
        // not a configured image host: unchanged
        Uri elsewhere = Uri.parse("https://other.example/p1/goods_7f3k9q2m5x8w1v4b6n0c_800x1200.jpg");
        assertEquals(elsewhere, new PicUrlHandler(context, 300, ImageCalculateUtils.ImageCodeType.Adapt).getCompUrl(elsewhere, false));

        // Sets the network type on the strategy directly. For a 150 wide request on wifi it picks
        // the 160 wide entry at quality 90.
        PictStrategy.getInstance().setNetworkType(com.squareup.picasso.NetStatusUtil.NetworkType.wifi);
        PictStrategy.MatchResult wifi = PictStrategy.getInstance().matchSize(new PictUrlPost.PictUrlPostKey("150x999.Adapt"), false);
        assertEquals(90, wifi.entries.get(wifi.index).size.getQuality());
        assertEquals(160, wifi.entries.get(wifi.index).size.getPostKey().getCompWidth());
    }

    @Test
    public void diskCacheStoresAndReturnsImages() throws Exception {
        final Uri uri = Uri.fromFile(copyOfImage("cached.jpg"));
        final Bitmap[] loaded = new Bitmap[1];
        // Picasso's blocking get() throws on the main thread, so it runs on a thread of its own. A
        // failure there does not fail the test, but it leaves loaded[0] null, and assertNotNull
        // catches that.
        Thread loader = new Thread(() -> {
            try {
                loaded[0] = Picasso.with(context).load(uri).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        loader.start();
        loader.join();
        assertNotNull(loaded[0]);
        // Picasso keeps what it loads in the cache DiskCache made for type 2
        ImageCache picassoCache = DiskCache.create(context, 2);
        assertTrue(Picasso.with(context).isCached(uri.toString()));
        assertEquals(1, picassoCache.getCount());

        // another type replaces it, emptied, by the Fresco-backed cache
        ImageCache frescoCache = DiskCache.create(context, 1);
        // Creating the cache for type 1 empties the type 2 cache that was held before.
        assertEquals(0, picassoCache.getCount());
        // Stores the full decoded bitmap, so the 800 pixel width read back below shows that get
        // returns what was put.
        frescoCache.put("photo", frescoCache.wrap(loaded[0], 0));
        assertEquals(1, frescoCache.getCount());
        assertTrue(frescoCache.getSize() > 1);
        assertEquals(800, frescoCache.get("photo", null).getBitmap().getWidth());
        assertNull(frescoCache.get("other", null));
        // Asking again for the type already held returns the same instance rather than a new one.
        assertSame(frescoCache, DiskCache.create(context, 1));
    }

    @Test
    public void diskCacheKeepsItsImagesWhenTheSameOtherTypeIsAskedAgain() {
        // a type other than 1 or 2 gets the Picasso-backed cache; asking again must not empty it
        ImageCache cache = DiskCache.create(context, 0);
        // A small 8x8 bitmap is enough to check that the entry survives the second create.
        cache.put("photo", cache.wrap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 0));
        assertSame(cache, DiskCache.create(context, 0));
        assertNotNull(cache.get("photo", null));
    }

    @Test
    public void blurViewBlursThePictureOfTheViewAtItsSize() {
        LinearLayout view = new LinearLayout(context);
        View left = new View(context);
        left.setBackgroundColor(Color.RED);
        View right = new View(context);
        right.setBackgroundColor(Color.BLUE);
        // Weight 1 with width 0 on both children splits the 160 pixels into two 80 wide halves.
        // The explicit measure and layout give the views their size before blurView draws them.
        view.addView(left, new LinearLayout.LayoutParams(0, 80, 1));
        view.addView(right, new LinearLayout.LayoutParams(0, 80, 1));
        view.measure(View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 160, 80);

        Bitmap blurred = BlurUtils.blurView(view, 160, 80, 0, 0, 4, 3);
        assertEquals(160, blurred.getWidth());
        assertEquals(80, blurred.getHeight());
        // Column 80 is where the red half meets the blue one.
        int edge = blurred.getPixel(80, 40);
        // at the edge the colours mix; far from it they stay
        assertTrue(Integer.toHexString(edge), Color.red(edge) > 40 && Color.blue(edge) > 40);
        assertColor(Color.RED, blurred.getPixel(4, 40));
        assertColor(Color.BLUE, blurred.getPixel(155, 40));
        // Ten pixels before the edge the red has already changed, so the blur reaches well into
        // each half.
        assertNotEquals(blurred.getPixel(70, 40), blurred.getPixel(4, 40));
    }
}
