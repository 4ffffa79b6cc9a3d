package com.selbevio.app.web;

import static com.selbevio.app.web.WebViewActivityTest.kernel;
import static com.selbevio.app.web.WebViewActivityTest.launch;
import static com.selbevio.app.web.WebViewActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.brivazo.hdp.plugins.mitengine.MITWebView;
import com.brivazo.mgpermission.base.PermissionActivity;
import com.brivazo.mgpermission.base.PermissionGroups;
import com.ixronex.utils.EnhancedStorage;
import com.selbevio.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Arrays;

import stubs.server.CdnServer;

/**
 * Saving a page's image from the app's screen (its own process: the image loader is one per
 * process and answers on the main looper of the test that made it).
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewSaveImageTest {

    @Test
    public void longPressOnAnImageSavesItAfterAskingForStorage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebViewActivityTest.startServers();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WebViewActivity screen = launch(app, WebViewActivityTest.SALE_PAGE);
        // the app asks for storage once per process, when it first reaches its stored id (on a
        // request's thread): that ask is made now, so it can't come after the save's and take its
        // place (both have one request code)
        EnhancedStorage.getStorageFile("did2");
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screen's start is not under test
        }
        String image = CdnServer.start().url() + "/p1/goods_7f3k9q2m5x8w1v4b6n0c_800x1200.jpg";
        shadowOf(kernel(screen)).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // the page turns long-press saving on (ImagePlugin's addWebviewLongPressSave)
        screen.webView.registerForContextMenu(screen);
        View x5 = (View) ((MITWebView) screen.webView.appView.getView()).getWebView();
        assertTrue(x5.performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("保存图片", ((MenuItem) menu.getListView().getAdapter().getItem(0)).getTitle().toString());
        menu.getListView().performItemClick(null, 0, 0);

        // the image comes from the page's CDN; storage is asked for before it is written
        String[] storage = PermissionGroups.storagePermissions;
        Intent[] asked = new Intent[1];
        waitFor(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && Arrays.equals(storage, started.getStringArrayExtra("KEY_INPUT_PERMISSIONS"))) {
                asked[0] = started;
            }
            return asked[0] != null;
        });
        File album = new File(Environment.getExternalStorageDirectory(), "brivazo/image");
        assertNull(album.list());
        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class, asked[0]).setup().get();
        shadowOf(app).grantPermissions(storage);
        ask.onRequestPermissionsResult(asked[0].getIntExtra("KEY_REQUEST_CODE", 0), storage,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> album.list() != null && album.list().length == 1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.web_container_save_bitmap_suc), ShadowToast.getTextOfLatestToast());
        assertTrue(album.list()[0].endsWith(".jpeg"));
    }

}
