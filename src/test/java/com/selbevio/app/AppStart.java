package com.selbevio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivazo.analytics.NetworkUploader;
import com.brivazo.hybrid.util.HybridConfig;
import com.brivazo.web.WebBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.BundleServer;
import stubs.server.CdnServer;
import stubs.server.LogCollector;
import stubs.server.MwpGateway;

/**
 * The app's start (README "Start": {@code bash tools/start.sh [url]}), not a test: Robolectric is
 * the app's host here. It starts the local replacements of the servers the screen calls, launches
 * the manifest's launcher activity (with the "url" extra when the system property "url" is given),
 * lets it run, prints what the screen shows and writes the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // the servers' replacements, and the settings that point the app at them
        MwpGateway gateway = MwpGateway.start();
        AppInitializer.gatewayUrl = gateway.url();
        gateway.proxyCdnHosts(); // the CDN hosts the config names reach this machine
        CdnServer.start();
        AppInitializer.bundleConfigUrl = BundleServer.start().configUrl();
        NetworkUploader.customUrl = LogCollector.start().url();

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String url = System.getProperty("url", "");
        if (!url.isEmpty()) {
            launch.putExtra("url", url);
        }
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // A fresh install's first start fetches the config center's values (the web whitelist
        // among them) while its screen opens; the screen shown is the next start's, as on a device
        // that has run the app before.
        ActivityController<? extends Activity> first = Robolectric.buildActivity(launcher, launch).setup();
        for (int i = 0; i < 100 && HybridConfig.getWhiteList() == null; i++) {
            run(100);
        }
        first.pause().stop().destroy();
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        run(2000);

        View window = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        List<String> loaded = new ArrayList<>();
        collect(window, texts, loaded);
        System.out.println("screen: " + launcher.getName());
        // the screen's own title bar (a web screen's), else the window's title
        System.out.println("title: " + (activity instanceof WebBaseActivity
                ? ((WebBaseActivity) activity).getTitleText().getText() : activity.getTitle()));
        System.out.println("texts: " + texts);
        System.out.println("web view loaded: " + (loaded.isEmpty() ? "nothing" : String.join(", ", loaded)));

        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window: " + png.getAbsolutePath());
    }

    /** Lets the app run for the given time: its main looper, and the servers' answers. */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The texts of the shown views and the pages their web views loaded, in drawing order. */
    private static void collect(View view, List<String> texts, List<String> loaded) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            if (url != null) {
                loaded.add(url);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, loaded);
            }
        }
    }
}
