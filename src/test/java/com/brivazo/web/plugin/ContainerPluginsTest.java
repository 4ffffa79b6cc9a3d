/*
 * Builds one PageFixture per test after initialising the app, then sends calls into the container
 * and checks what comes back. Page-lifecycle checks call the kernel's WebViewClient and
 * WebChromeClient hooks directly; plugin calls go through PageFixture.exec, whose result is the
 * last JavaScript the native side evaluated. The results checked are the actions the plugins asked
 * of the screen, the JavaScript run in the page, and the intents, popups, dialogs and downloads
 * Robolectric recorded. Some tests first start the stub servers or register activities in the
 * package manager, so the plugins have something to reach.
 */
package com.brivazo.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupWindow;

import com.bellano.api.BaseApi;
import com.brivazo.analytics.AnalyticsFixture;
import com.brivazo.base.utils.social.ShareDialog;
import com.brivazo.base.view.ContactView;
import com.brivazo.hdp.mgjhdpplugin.ImagePlugin;
import com.brivazo.web.PageFixture;
import com.ixronex.eventbus.EventBusHolder;
import com.ixronex.utils.MGPreferenceManager;
import com.selbevio.app.AppInitializer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.server.LegacyApi;
import stubs.server.MwpGateway;

/**
 * The container's plugins as a page meets them: the page-lifecycle plugins (MGClient, Navigate)
 * see the kernel's page events and navigations, the others are called through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ContainerPluginsTest {

    /**
     * The fixture opens this URL, and the page events and errors are sent with it, so each event
     * refers to the loaded page.
     */
    private static final String PAGE = "https://h5.shop-main.example/home/index.html";

    private PageFixture page;

    @Before
    public void openPage() {
        // The app is initialised before the fixture, so the controller and its plugins are created
        // inside an initialised app.
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        page = new PageFixture(PAGE);
    }

    @Test
    public void mgClientPluginTurnsPageEventsIntoContainerActionsAndInjectsCordova() {
        // Only the first twelve actions are compared, in the order MGClient issues them on page
        // start; later entries are left out because the timer adds more.
        page.started(PAGE);
        assertEquals(Arrays.asList("recordPageStartedInfo", "showHidePage", "setTitle", "showProgressbar",
                "hideRightBtn", "initNavigationBar", "initTabBar", "hidePageBackground", "initInjectjs",
                "pageOutEvent4PIO", "setPIOUrl", "pageInEvent4PIO"), page.actions.subList(0, 12));
        // Until the real title arrives, setTitle gets a loading text together with the style name
        // "default".
        assertEquals(Arrays.asList("加载中...", "default"), page.args.get("setTitle"));
        assertEquals(Arrays.asList(PAGE), page.args.get("initNavigationBar"));
        // the progress bar goes after two seconds even if the page never finishes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The last action is checked because the timer's hideProgressbar comes after everything
        // that page start queued.
        assertEquals("hideProgressbar", page.actions.get(page.actions.size() - 1));

        // After the list is cleared, the checks below see only what the title and finish events
        // cause.
        page.actions.clear();
        shadowOf(page.kernel()).getWebChromeClient().onReceivedTitle(page.kernel(), "Home");
        // A received title goes out as the one argument of setTitleNeeded, not through setTitle.
        assertEquals(Arrays.asList("Home"), page.args.get("setTitleNeeded"));
        page.finished(PAGE);
        // containsAll leaves the order of the finish actions unchecked.
        assertTrue(page.actions.containsAll(Arrays.asList("hideProgressbar", "pageFinish",
                "execInjectJSOnPageFinish", "collectTimeAndMemory")));
        // The bridge script is checked by three markers: the already-defined guard, the
        // callbackFromNative entry point that exec replies use, and the deviceready event.
        String injected = shadowOf(page.kernel()).getLastEvaluatedJavascript();
        assertTrue(injected.contains("cordova already defined"));
        assertTrue(injected.contains("cordova.callbackFromNative"));
        assertTrue(injected.contains("fireDocumentEvent('deviceready')"));

        page.actions.clear();
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, which matches the DNS failure text; this error
        // yields exactly two actions, first showErrorPage and then pageError.
        shadowOf(page.kernel()).getWebViewClient().onReceivedError(page.kernel(), -2, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        assertEquals(Arrays.asList("showErrorPage", "pageError"), page.actions);
    }

    @Test
    public void navigatePluginHandlesTelReadyApkDownloadAndAppSchemes() throws Exception {
        Activity activity = page.activity;
        // web pages load in the web view
        assertFalse(page.navigate("https://h5.shop-main.example/other.html"));

        // A tel: URL is kept out of the web view and handed to the system as an ACTION_VIEW intent
        // with the same URI.
        assertTrue(page.navigate("tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());

        // the page says it is ready: the bridge's JS goes in
        assertTrue(page.navigate("meili://ready"));
        assertTrue(shadowOf(page.kernel()).getLastEvaluatedJavascript().contains("cordova already defined"));

        // an app the welcome popup advertises, not installed: its apk is downloaded
        MGPreferenceManager.getInstance().putString(NavigatePlugin.KEY_WELCOME_POP_DATA,
                "{\"result\":{\"homePopup\":{\"pkgname\":\"com.partner.app\"}}}");
        // The popup data is stored before the navigation because the plugin checks the advertised
        // package against it; the percent-encoded url parameter must come out decoded.
        assertTrue(page.navigate("mgj://apkdownload?url=http%3A%2F%2Fapk.shop-main.example%2Fapp.apk"));
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(Uri.parse("http://apk.shop-main.example/app.apk"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
        // one from a host off the white list is not downloaded
        assertTrue(page.navigate("mgj://apkdownload?url=http%3A%2F%2Fapk.other.example%2Fapp.apk"));
        // The second URL still returns true, so it is consumed, but the request count stays at 1.
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // another scheme goes to the app's screen that takes it, and popself closes the page
        ComponentName detail = new ComponentName(activity, "com.selbevio.app.DetailScreen");
        // The package manager gets an activity with a VIEW/DEFAULT filter for the mgj scheme, so
        // intent resolution has exactly one target.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(detail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mgj");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(detail, filter);
        // The intent carries the whole URI, so iid arrives unchanged in its data; popself=1 makes
        // the page's activity finish.
        assertTrue(page.navigate("mgj://detail?iid=7&popself=1"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(detail, opened.getComponent());
        assertEquals("7", opened.getData().getQueryParameter("iid"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageNavigatePluginSetsTheContainersNavigationBar() {
        // Each exec is one bridge call from the page, and the JSON array holds the action's
        // arguments by position.
        page.exec("MGPageNavigate", "setCenterItemTitle", "[\"Sale\",\"ff0000\"]");
        page.exec("MGPageNavigate", "setRightTitle", "[\"Rules\"]");
        // An https icon value is passed on as setNavRightBtnCustomIcon, while a plain name such as
        // share goes to setNavRightBtnIcon.
        page.exec("MGPageNavigate", "setRightIcon", "[\"https://img.example/share.png\"]");
        page.exec("MGPageNavigate", "setRightIcon", "[\"share\"]");
        page.exec("MGPageNavigate", "setLeftIcon", "[\"white\"]");
        page.exec("MGPageNavigate", "setBackground", "[\"ffffff\",\"0.5\"]");
        // In the reply JavaScript, "true,1," means success with Cordova's OK status, which shows
        // that showCart answers the page.
        assertTrue(page.exec("MGPageNavigate", "showCart", "[]").contains("true,1,"));
        page.exec("MGPageNavigate", "addNew4Cart", "[]");
        // The eight calls make ten actions, because setCenterItemTitle gives title then colour and
        // setBackground gives colour then alpha.
        assertEquals(Arrays.asList("setTitle", "setNavTitleColor", "setNavRightTitleText", "setNavRightBtnCustomIcon",
                "setNavRightBtnIcon", "setNavBackBtnIcon", "setNavLyBgColor", "setNavLyBgAlpha", "showCart", "addNew4Cart"),
                page.actions);
        // args keeps each action's latest arguments, so setTitle holds only the title, and its
        // colour is in setNavTitleColor.
        assertEquals(Arrays.asList("Sale"), page.args.get("setTitle"));
        assertEquals(Arrays.asList("share"), page.args.get("setNavRightBtnIcon"));
        assertEquals(Arrays.asList("0.5"), page.args.get("setNavLyBgAlpha"));

        // right icons from JSON: an "im" view becomes the contact button, other views are dropped
        String icons = "[{\"name\":\"share\",\"type\":\"image\",\"value\":\"share\"},"
                + "{\"name\":\"im\",\"type\":\"view\",\"value\":\"im\",\"color\":\"white\"},"
                + "{\"name\":\"v\",\"type\":\"view\",\"value\":\"other\"}]";
        // The whole icon list travels as one JSON string inside the argument array, hence the
        // JSONArray wrapping.
        assertTrue(page.exec("MGPageNavigate", "setNavigationBarRightIcons", new JSONArray().put(icons).toString())
                .contains("true,1,"));
        List<?> items = (List<?>) page.args.get("setNavigationBarRightIcons").get(0);
        // Of the three entries two remain: the share image and the im view.
        assertEquals(2, items.size());
        assertEquals("share", ((Map<?, ?>) items.get(0)).get("value"));
        // For im, the value field holds a view object in place of the text "im".
        assertTrue(((Map<?, ?>) items.get(1)).get("value") instanceof ContactView);
        // an action of the plain navigation plugin that this one does not take
        assertTrue(page.exec("MGPageNavigate", "setLeftTitle", "[\"x\"]").contains("false,7,[\"INVALID_ACTION\"]"));
    }

    @Test
    public void sharePluginOpensTheSharePopupAndAnswersWithTheShareResult() {
        // Eight positional arguments are sent; only their effect on the popup and on the callback
        // is checked here.
        String reply = page.exec("Share", "shareItem", "[\"Sale\",\"Big sale today\",\"" + PAGE
                + "\",\"https://s10.cdnhost.example/p1/a.jpg\",\"pop\",1,[2,4],\"\"]");
        // ShareDialog is a PopupWindow, not a dialog, so it is read from the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof ShareDialog);
        assertTrue(popup.isShowing());
        // the page asked to hear how the share ended: no answer until then
        assertFalse(reply != null && reply.contains("\"Share0\""));
        // The share finishes when the success intent is posted on the event bus; the reply then
        // ends with keepCallback false, which releases Share0.
        EventBusHolder.post(new Intent("event_key_share_success"));
        assertEquals("cordova.callbackFromNative(\"Share0\",true,1,[true],false);",
                shadowOf(page.kernel()).getLastEvaluatedJavascript());
    }

    @Test
    public void imagePluginUploadsAnImageAndTogglesLongPressSave() throws Exception {
        // The upload API and the CDN hosts get stub servers, and BaseApi gets the app context,
        // before the upload is asked for.
        LegacyApi.start();
        MwpGateway.start().proxyCdnHosts();
        BaseApi.setAppContext(RuntimeEnvironment.getApplication());

        // the page asks for an image; the user picks one from the album
        page.exec("Image", "imageUpdate", "[]");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the album choice, and it starts an ACTION_GET_CONTENT for a result.
        shadowOf(dialog).clickOnItem(1);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(page.activity).getNextStartedActivityForResult().intent.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        // A real 40x30 PNG is written so the plugin gets a file it can decode.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result goes through the controller, and its request code must be the one the plugin
        // uses for the album pick, or the result would not reach the plugin.
        page.controller.onActivityResult(320, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("showProgressbar", page.actions.get(page.actions.size() - 1));

        // the upload's answer goes back to the page with the image's path and URL
        AnalyticsFixture.waitFor(() -> page.actions.get(page.actions.size() - 1).equals("hideProgressbar"));
        // JSON escapes "/" as "\/", so it is undone before the paths are matched.
        String callback = shadowOf(page.kernel()).getLastEvaluatedJavascript().replace("\\/", "/");
        assertTrue(callback, callback.startsWith("cordova.callbackFromNative(\"Image0\",true,1,"));
        assertTrue(callback, callback.contains("\"image\":\"/image/"));
        assertTrue(callback, callback.contains("\"showImage\":\"http://127.0.0.1:"));
        byte[] sent = LegacyApi.start().lastRequest().parts.get("image");
        // The bytes sent start with FF D8, the JPEG start-of-image marker, so the PNG is
        // re-encoded as JPEG before the upload.
        assertEquals((byte) 0xFF, sent[0]);
        assertEquals((byte) 0xD8, sent[1]);

        // long-press save is on for this page only when the page asks, and off again when it says so
        assertTrue(page.exec("Image", "addWebviewLongPressSave", "[]").contains("true,1,[\"OK\"]"));
        // Turning long-press save on puts a context-menu listener on the kernel, and
        // removeWebviewLongPressSave sets it back to null.
        assertNotNull(shadowOf(page.kernel()).getOnCreateContextMenuListener());
        page.exec("Image", "removeWebviewLongPressSave", "[]");
        assertEquals(null, shadowOf(page.kernel()).getOnCreateContextMenuListener());
    }

    @Test
    public void imagePluginHandsTheCropPageThePickedFilesWholePath() {
        ComponentName crop = new ComponentName(page.activity, "com.selbevio.app.CropScreen");
        // A crop screen that answers mgj VIEW intents is registered so that the crop request
        // resolves.
        shadowOf(page.activity.getPackageManager()).addActivityIfNotPresent(crop);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mgj");
        shadowOf(page.activity.getPackageManager()).addIntentFilterForActivity(crop, filter);

        // the page asks for an image cropped to 3:4; the user picks one whose name has an "&"
        page.exec("Image", "imageUpdate", "[\"3/4\",80]");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(page.activity).getNextStartedActivityForResult();
        // The file is never written, because only its path is used; its "&" would split the query
        // string unless it is encoded.
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sale & summer.png");
        page.controller.onActivityResult(320, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent opened = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(crop, opened.getComponent());
        // getQueryParameter decodes the value, so equal paths show that the whole name, including
        // "& summer.png", got through.
        assertEquals(picked.getPath(), opened.getData().getQueryParameter(ImagePlugin.KEY_WEB_IMAGE_URL_NEED_CROP));
    }
}
