/*
 * Checks each share path by what reaches ShareResultListener, which records every result as
 * "code|message|target" in results. Most shares finish off the test thread after the picture is
 * fetched from the server CdnServer starts, so awaitResults pumps the main looper until the
 * expected number of results arrives. The assertions pair these codes with these outcomes: -1 with
 * success, 1 with a failure the strategy reports, 2 with a missing app and 3 with an unsupported
 * type. Weibo answers are delivered by building SinaAuthAndResponseAct directly with the extras it
 * reads.
 */
package com.brivazo.mgshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.brivazo.mgshare.sharestrategy.SinaAuthAndResponseAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.CdnServer;

/**
 * Shares through ShareDispatcher and ShareManager as the share popup and the web plugin start
 * them: each platform's strategy builds its request and hands it to WeChat's SDK, the QQ and Weibo
 * stand-ins (a device without those apps) or the target app, and the result reaches the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDispatcherTest {

    /**
     * The link every share passes; the Weibo length test appends to it.
     */
    static final String LINK = "http://m.shopapp.example/goods/1001";

    private Activity activity;
    /**
     * The pinterest test decodes the sent file and expects a width of 800, so the served picture
     * must have that width.
     */
    private String image;
    /**
     * Results in arrival order. Tests index into this list, so later checks depend on how many
     * results came before.
     */
    private final List<String> results = new ArrayList<>();
    private final ShareManager.ShareResultListener listener = new ShareManager.ShareResultListener() {
        @Override
        public void onResult(int resultCode, String resultMsg, String targetType) {
            results.add(resultCode + "|" + resultMsg + "|" + targetType);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds the picture URL from the base URL of the server that CdnServer.start() returns.
        image = CdnServer.start().url() + "/p1/goods_7f3k9q2m5x8w1v4b6n0c_800x1200.jpg";
    }

    /**
     * Pumps the main looper every 10 ms until results holds count entries or 15 seconds pass, then
     * asserts the exact count, with the list as the failure message. The loop stops as soon as the
     * size reaches count, so extra results also fail. For example, awaitResults(2) after one
     * earlier result waits only for the second.
     */
    private void awaitResults(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (results.size() < count && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(results.toString(), count, results.size());
    }

    /**
     * A solid blue 600 by 300 bitmap. The WeChat card test reads its width of 600 back from the
     * saved JPEG.
     */
    private static Bitmap card() {
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return bitmap;
    }

    @Test
    public void weChatSharesGoThroughTheSdkWhichFindsNoWeChat() throws Exception {
        // a link share loads its picture for the thumbnail first, then asks the WeChat API
        ShareManager.getInstance(activity).share(activity, "weixinFriendQuan", "Title", "Text", LINK, image, listener);
        awaitResults(1);
        // Read from the app's resources so the expected message follows the resource rather than a
        // copied literal.
        String noWeChat = activity.getString(ResourceIds.StringResources.share_no_wechat);
        assertEquals("2|" + noWeChat + "|weixinFriendQuan", results.get(0));

        // a card is saved as a JPEG with a thumbnail before the request is built
        ShareDispatcher.shareBitmap(activity, "weixinFriend", card(), listener);
        awaitResults(2);
        assertEquals("2|" + noWeChat + "|weixinFriend", results.get(1));
        // The card is expected at weixinshare.jpg in the external cache dir. Decoding it proves
        // the file is a readable image of the card's 600-pixel width.
        File saved = new File(activity.getExternalCacheDir(), "weixinshare.jpg");
        assertEquals(600, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void weiboRefusesContentThatLeavesNoRoomForTheLink() throws Exception {
        // content that leaves no room for the link within Weibo's 140 characters fails first
        String longLink = LINK + "?" + new String(new char[130]).replace('\0', 'x');
        ShareDispatcher.shareToTarget(activity, "sinaWB", "Title", "Text", null, longLink, image, listener);
        awaitResults(1);
        // Code 1 with the too-long message; no Weibo activity is involved because this check fails
        // first.
        assertEquals("1|内容过长，分享失败！|sinaWB", results.get(0));
    }

    @Test
    public void weiboAnswersReachTheListenerThroughItsActivity() throws Exception {
        // shareLink takes no listener argument, so the listener is registered on the ShareManager
        // instance beforehand.
        ShareManager.getInstance(activity).setShareListener(listener);
        ShareDispatcher.shareLink(activity, "sinaWB", "Title", "Text", LINK, image);
        // One result from shareLink must arrive before the activity is built; its content isn't
        // checked.
        awaitResults(1);
        // Prepared now and delivered later through newIntent. errCode 0 is what the assertions
        // pair with the success result.
        Intent answer = new Intent(activity, SinaAuthAndResponseAct.class)
                .putExtra("errCode", 0);
        // needAuth makes the activity try to sign in. The test then waits until three results
        // exist in all and checks only index 1, the authorization failure.
        SinaAuthAndResponseAct act = Robolectric.buildActivity(SinaAuthAndResponseAct.class,
                new Intent(activity, SinaAuthAndResponseAct.class).putExtra("needAuth", true)).setup().get();
        // signing in needs the Weibo app: the stand-in fails it, and the activity closes
        awaitResults(3);
        assertEquals("1|授权失败|sinaWB", results.get(1));
        // The failed sign-in must also close the activity.
        assertTrue(act.isFinishing());

        // A second activity, this time with shareBitmap, left resumed so that the answer can
        // arrive as a new intent.
        ActivityController<SinaAuthAndResponseAct> controller = Robolectric.buildActivity(SinaAuthAndResponseAct.class,
                new Intent(activity, SinaAuthAndResponseAct.class).putExtra("shareBitmap", true)).setup();
        act = controller.get();
        // newIntent delivers the answer on the test thread, so the last result is checked without
        // waiting.
        controller.newIntent(answer);
        // Read as the last entry because the number of earlier results isn't pinned down here.
        assertEquals("-1|分享成功|sinaWB", results.get(results.size() - 1));
        assertTrue(act.isFinishing());
    }

    @Test
    public void aWeiboShareThatSucceedsIsHeardAsSuccessByTheStatusListener() throws Exception {
        final List<String> heard = new ArrayList<>();
        // ShareDispatcher.listener is a static field shared by every share. It is set here and
        // cleared in finally so that it can't carry over into other tests.
        ShareDispatcher.listener = new ShareDispatcher.ShareStatusListener() {
            @Override
            public void onCancel() {
                heard.add("cancel");
            }

            @Override
            public void onSuccess(String message) {
                heard.add("success|" + message);
            }

            @Override
            public void onFailure(String message) {
                heard.add("failure|" + message);
            }

            @Override
            public void onShareStart() {
            }
        };
        try {
            ShareDispatcher.shareToTarget(activity, "sinaWB", "Title", "Text", null, LINK, image, listener);
            awaitResults(1);
            ActivityController<SinaAuthAndResponseAct> controller = Robolectric.buildActivity(SinaAuthAndResponseAct.class,
                    new Intent(activity, SinaAuthAndResponseAct.class).putExtra("shareBitmap", true)).setup();
            // Drops anything heard during the share and the activity's start, so only the answer's
            // callback is compared.
            heard.clear();
            controller.newIntent(new Intent(activity, SinaAuthAndResponseAct.class).putExtra("errCode", 0));
            assertEquals("-1|分享成功|sinaWB", results.get(results.size() - 1));
            // Exactly one success, carrying the same message the result listener got.
            assertEquals("[success|分享成功]", heard.toString());
        } finally {
            ShareDispatcher.listener = null;
        }
    }

    @Test
    public void otherAppsGetThePictureThroughTheSystemSend() throws Exception {
        ShareDispatcher.shareToTarget(activity, "pinterest", "Title", "Look", null, LINK, image, listener);
        awaitResults(1);
        // Without the package installed, code 2 names the missing app and reports "system" as the
        // target type.
        assertEquals("2|pinterest is not installed|system", results.get(0));

        // A PackageInfo with only a package name is enough for the shadow package manager to list
        // it as installed.
        PackageInfo pinterest = new PackageInfo();
        pinterest.packageName = "com.pinterest";
        shadowOf(activity.getPackageManager()).installPackage(pinterest);
        ShareDispatcher.shareToTarget(activity, "pinterest", "Title", "Look", null, LINK, image, listener);
        // Polls the application's started activities, because the send comes only after the
        // picture is fetched; it uses the same 15-second limit as awaitResults.
        Intent sent = null;
        long deadline = System.currentTimeMillis() + 15000;
        while (sent == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            sent = shadowOf(activity.getApplication()).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The send is addressed to that package directly.
        assertEquals("com.pinterest", sent.getPackage());
        assertEquals("Look", sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is decoded as a file path. A width of 800 shows that the fetched picture
        // was attached.
        assertEquals(800, BitmapFactory.decodeFile(stream.getPath()).getWidth());
    }

    @Test
    public void unsupportedTargetsAreRefused() {
        // Checked without waiting, so a bitmap share to the system target must report code 3
        // before returning.
        ShareDispatcher.shareBitmap(activity, "system", card(), listener);
        assertEquals("3|不支持该类型的分享|system", results.get(0));
        try {
            // An unknown target throws instead of reporting a result, and the message must contain
            // the target's name.
            ShareDispatcher.shareToTarget(activity, "fax", "Title", "Text", null, LINK, image, listener);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("fax"));
        }
    }
}
