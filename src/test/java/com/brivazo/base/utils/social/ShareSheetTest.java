/*
 * Robolectric tests of the share sheet and the share-card helpers, run against local stub gateway
 * and CDN servers. They check the sheet's channel buttons, the clipboard and toast after a copy,
 * the link inside a card's QR code (read back with ZXing), and the image files the shares write to
 * the cache and to external storage. Each test gets fresh stubs and a new Activity from setUp.
 * channelTexts and channel read the sheet's button row, decodeQr turns a QR bitmap back into text,
 * and recordInto and the share listener report asynchronous outcomes into the results list that
 * the tests poll.
 */
package com.brivazo.base.utils.social;

import static com.brivazo.base.utils.BaseHelpersTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivazo.base.share.callback.ShareCardCallback;
import com.brivazo.mgpermission.base.PermissionActivity;
import com.brivazo.mgshare.ShareManager;
import com.brivazo.mwpsdk.Gateway;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.CdnServer;
import stubs.server.MwpGateway;

/**
 * The share sheet as the web screen opens it (SharePopupHelper with a component's JSON and the
 * channels), its copy-link and QR card channels, and the share cards ShareHelper renders and hands
 * to the share.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the card test first: PermissionManager keeps the first app
public class ShareSheetTest {

    /**
     * Built anew in setUp for every test; the sheets, dialogs and share helpers all attach to this
     * Activity and its window.
     */
    private Activity activity;
    /**
     * Stub CDN whose url() serves the goods image that the cards download and draw.
     */
    private CdnServer cdn;
    /**
     * Collects "code|type" strings from the share listener and "fallback" markers from card
     * callbacks; tests poll it with waitFor to learn that an asynchronous share or draw has
     * finished.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        // The gateway stub is started and set to proxy the CDN hosts before the CDN stub starts,
        // so requests made while drawing cards reach local stubs.
        MwpGateway gateway = Gateway.start();
        gateway.proxyCdnHosts();
        cdn = CdnServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Only children with no id (View.NO_ID) are taken as channel buttons, in display order;
     * children that carry an id are skipped. Each id-less child is cast to TextView, so any other
     * view type there would throw ClassCastException.
     */
    private static List<String> channelTexts(ShareDialog dialog) {
        ViewGroup buttons = dialog.getContentView().findViewById(com.brivazo.shareui.R.id.mg_share_button_ly);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i).getId() == View.NO_ID) {
                texts.add(((TextView) buttons.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Unlike channelTexts this ignores ids and returns the first TextView whose text equals the
     * label. It throws AssertionError, so a missing channel fails the test with its name in the
     * message.
     */
    private static View channel(ShareDialog dialog, String text) {
        ViewGroup buttons = dialog.getContentView().findViewById(com.brivazo.shareui.R.id.mg_share_button_ly);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no channel " + text);
    }

    /**
     * Copies the ARGB pixels row by row (stride equal to the width, so a 300x300 card gives 90,000
     * ints) and binarizes them. It decodes with the PURE_BARCODE hint, which treats the image as
     * the code alone. If no code is found, ZXing throws and the test fails.
     */
    static String decodeQr(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        return new QRCodeReader().decode(binary,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void thePopupShowsTheChannelsAndCopyPutsTheLinkOnTheClipboard() throws Exception {
        SharePopupHelper helper = new SharePopupHelper();
        // componentId 4 matches the second argument of showPopup. noteShareContent and link are
        // what the copy channel puts together below.
        String note = "{\"componentId\": 4, \"title\": \"My note\", \"content\": \"A walk by the sea\","
                + " \"link\": \"http://h5.shopapp.example/note?id=7\", \"noteShareContent\": \"Read my note\"}";
        // Five channel ids go in, but the assertion below expects only three labelled buttons, in
        // this order.
        helper.showPopup(activity, note, 4, activity.getWindow().getDecorView(), new int[]{2, 4, 98, 0, 77});
        // The helper's popup and backgroundView fields are read directly to reach the shown sheet
        // and its dimmed background.
        ShareDialog dialog = helper.popup;
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, helper.backgroundView.getVisibility());
        assertEquals(List.of("WeChat", "Moments", "Copy link"), channelTexts(dialog));

        // clicks count only once the sheet has come up
        channel(dialog, "Copy link").performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(null, clipboard.getPrimaryClip());
        // Advancing the main looper by 300 ms lets the sheet finish coming up, so the second click
        // is accepted where the first was ignored.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        channel(dialog, "Copy link").performClick();
        // The copied text is noteShareContent, a space, then the link with "&f=copy" added; "&" is
        // used because the link already has "?id=7".
        assertEquals("Read my note http://h5.shopapp.example/note?id=7&f=copy",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());
        // One more second of looper time lets the sheet close itself after the copy.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void theQrChannelShowsTheCardWithAQrCodeOfTheLink() throws Exception {
        // Built directly with the single channel id 9, which the click below expects to show as
        // "QR card".
        ShareDialog dialog = new ShareDialog(activity, 1, new int[]{9});
        dialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The same 300 ms wait as in the popup test; a click made before the sheet is up would not
        // count.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        channel(dialog, "QR card").performClick();

        ViewGroup item = dialog.getContentView().findViewById(com.brivazo.shareui.R.id.mg_share_qrcode_item);
        // The card view is the first child of the sheet's QR item container; its QR ImageView is
        // filled asynchronously.
        final GoodsShareView card = (GoodsShareView) item.getChildAt(0);
        final ImageView qr = ((MGShareQRBottomView) card.findViewById(com.brivazo.resources.R.id.goods_share_qrcode_rl)).getQRCodeView();
        // the gateway has no short link for it, so the code holds the long link
        waitFor(() -> qr.getDrawable() != null);
        // The drawable is taken to be a BitmapDrawable. The decoded text must be the product
        // detail link ending in the "&f=erweima" marker that the QR channel appends.
        String link = decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertTrue(link, link.startsWith("http://m.shopapp.example/x6/detail/"));
        assertTrue(link, link.endsWith("&f=erweima"));
    }

    @Test
    public void aGoodsCardIsDrawnAndSharedAndASavedCardLandsInStorage() throws Exception {
        // The listener writes each share outcome as "code|type" into results, which is how the
        // test learns that the shared card was handled.
        ShareManager.getInstance(activity).setShareListener((code, msg, type) -> results.add(code + "|" + type));
        ShareGoodsData goods = new ShareGoodsData();
        goods.goodsTitle = "Knit cardigan";
        goods.price = "89.00";
        goods.shopName = "Cosy shop";
        // The card draws this image fetched from the stub CDN; the card's size and portrait shape
        // are checked below.
        goods.imgUrl = cdn.url() + "/p1/goods_7f3k9q2m5x8w1v4b6n0c_800x1200.jpg";
        // A one-slot array lets the anonymous callback hand the bitmap out, since a captured local
        // must be effectively final.
        final Bitmap[] drawn = new Bitmap[1];
        ShareHelper.shareGoods(activity, "http://m.shopapp.example/x6/detail/g1", goods, new ShareHelper.ShareCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                drawn[0] = bitmap;
                // The drawn card is passed on to the "weixinFriend" share. The assertions below
                // expect it to write weixinshare.jpg to the external cache dir and to report
                // through the listener.
                new ShareCardCallback(activity, "weixinFriend").onBitmapReady(bitmap);
            }

            @Override
            public void onFallback() {
                results.add("fallback");
            }
        });
        // Ends on either the listener's result or a fallback, so a failed draw shows up in the
        // assertion that follows instead of hanging.
        waitFor(() -> !results.isEmpty());
        // the card went to WeChat's share, which finds no WeChat here
        assertEquals("2|weixinFriend", results.get(0));
        // The file is decoded again and must match the drawn card's size in both dimensions, so
        // the card was written without scaling.
        Bitmap sent = BitmapFactory.decodeFile(new File(activity.getExternalCacheDir(), "weixinshare.jpg").getPath());
        assertEquals(drawn[0].getWidth(), sent.getWidth());
        assertEquals(drawn[0].getHeight(), sent.getHeight());
        assertTrue(drawn[0].getHeight() > drawn[0].getWidth());

        // Mounted external storage and the two granted storage permissions are set up before
        // saveBitmap, which writes under the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShareHelper.saveBitmap(activity, drawn[0]);
        // the storage permission is asked through the permission screen, which the system answers
        ShadowLooper.idleMainLooper();
        // saveBitmap starts the permission screen. Its Intent carries the request code and the
        // permission list, which are fed back with two PERMISSION_GRANTED results, one for each
        // storage permission.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        screen.onRequestPermissionsResult(ask.getIntExtra("KEY_REQUEST_CODE", 0),
                ask.getStringArrayExtra("KEY_INPUT_PERMISSIONS"),
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        final File dir = new File(Environment.getExternalStorageDirectory(), "brivazo/transformer/brivazo");
        // The "Picture saved" toast marks the end of the asynchronous save; only after it is the
        // folder listed.
        waitFor(() -> "Picture saved".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = dir.listFiles();
        assertNotNull(saved);
        // saved[0] assumes the folder holds at least one file; its height must equal the drawn
        // card's height.
        assertEquals(drawn[0].getHeight(), BitmapFactory.decodeFile(saved[0].getPath()).getHeight());
    }

    @Test
    public void aShopCardWithFourGoodsImagesIsDrawn() throws Exception {
        ShareShopData shop = new ShareShopData();
        shop.name = "Cosy shop";
        String img = cdn.url() + "/p1/goods_7f3k9q2m5x8w1v4b6n0c_800x1200.jpg";
        // The shop card draws its goods pictures from qrcodeImage; here it holds four entries with
        // the same CDN image URL.
        shop.qrcodeImage = new ArrayList<>(List.of(img, img, img, img));
        final Bitmap[] drawn = new Bitmap[1];
        ShareHelper.shareShop(activity, "http://m.shopapp.example/x6/shop/s1", shop, recordInto(drawn));
        // Waits for either callback; the assertNotNull then fails if a fallback arrived instead of
        // a card.
        waitFor(() -> drawn[0] != null || !results.isEmpty());
        assertNotNull(drawn[0]);
    }

    /**
     * NATIVE graphics mode makes Robolectric actually rasterize the drawing, so getPixel below
     * reads real colours.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theConstellationCardShowsItsLogoAtTheTop() throws Exception {
        ShareConstellationData data = new ShareConstellationData();
        data.componentId = 3;
        data.content = "A calm day";
        data.link = "http://h5.shopapp.example/constellation?id=3";
        data.logo = cdn.url() + "/p1/goods_7f3k9q2m5x8w1v4b6n0c_800x1200.jpg";
        final Bitmap[] drawn = new Bitmap[1];
        ShareHelper.shareComponent(activity, null, data, recordInto(drawn));
        waitFor(() -> drawn[0] != null || !results.isEmpty());
        // If a fallback came instead of a card, the results list is printed as the failure
        // message. The pixel check below shifts the ARGB value right by 24 to get its alpha; 0xFF
        // means opaque at x = width / 2, y = 2.
        assertNotNull(results.toString(), drawn[0]);
        // the logo's rounded picture fills the top of the card
        assertEquals(0xFF, drawn[0].getPixel(drawn[0].getWidth() / 2, 2) >>> 24);
    }

    /** Keeps the drawn card in drawn[0], or notes a fallback in results. */
    private ShareHelper.ShareCallback recordInto(final Bitmap[] drawn) {
        // Both outcomes are recorded, the bitmap in drawn and fallbacks in the shared results
        // list, so the waits can end on either one.
        return new ShareHelper.ShareCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                drawn[0] = bitmap;
            }

            @Override
            public void onFallback() {
                results.add("fallback");
            }
        };
    }
}
