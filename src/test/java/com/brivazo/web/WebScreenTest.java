/*
 * Drives a WebBaseActivity under Robolectric and checks the views it builds from three inputs:
 * page URLs, lists of right items, and a tab-bar config. In each test the screen's container is an
 * XCoreContainerController whose screen side is a PageFixture. openScreen must start the Gateway,
 * build the activity, and then create and show the page before any test step runs. Taps are
 * checked through the shadow of the kernel WebView: its last loaded URL is the javascript: call
 * the screen wrote for the page.
 */
package com.brivazo.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivazo.analytics.AnalyticsFixture;
import com.brivazo.entity.SerilizableMap;
import com.brivazo.hdp.plugins.mitengine.MITWebView;
import com.brivazo.mwpsdk.Gateway;
import com.brivazo.resources.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The web screen's own views (WebBaseActivity): its title bar from the page URL's x_* parameters,
 * its right buttons from the page's JSON, and its tab bar from the MCE paging API (the gateway
 * replacement), with taps reaching the page through the screen's container.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    /**
     * The setup and every test share this one URL, and the tab-bar rule's white-list regex is
     * written to match its host and its /act/ path, so changing either breaks that test.
     */
    private static final String PAGE = "https://h5.shop-main.example/act/sale.html";

    private WebBaseActivity screen;

    @Before
    public void openScreen() {
        // The gateway is started first, so it is running before the screen or its container is
        // created.
        Gateway.start();
        screen = Robolectric.buildActivity(WebBaseActivity.class).setup().get();
        // Here the PageFixture serves only as the container's screen-side interface; the tests
        // never drive the controller it builds for itself.
        PageFixture page = new PageFixture(PAGE);
        // The controller is put straight into the activity's webView field, so the tests read the
        // container built here; its cookie supplier returns an empty map, and onCreate must run
        // before showWebPage.
        screen.webView = new XCoreContainerController(screen, PAGE, "MLPF4Android/test",
                () -> Collections.emptyMap(), page);
        screen.webView.onCreate(null);
        screen.webView.showWebPage(PAGE);
    }

    /**
     * Unwraps the screen's container view to the platform WebView whose Robolectric shadow records
     * loadUrl calls; both casts depend on the container running on the MITWebView engine.
     */
    private WebView kernel() {
        return (WebView) ((MITWebView) screen.webView.appView.getView()).getWebView();
    }

    @Test
    public void theTitleBarFollowsTheUrlsXParameters() {
        // The colours are six hex digits with no alpha and come back fully opaque:
        // x_navbgcolor=ff6600 is read as 0xFFFF6600, and title and right-button colours follow the
        // same rule.
        screen.applyNavUrl(PAGE + "?x_navtitle=Sale&x_navbgcolor=ff6600&x_navtitlecolor=ffffff"
                + "&x_rtitle=Rules&x_rtitlecolor=00ff00&x_searchbar=true&x_search_hint=Dress");
        assertEquals("Sale", screen.getTitleText().getText().toString());
        assertEquals(0xFFFFFFFF, screen.getTitleText().getCurrentTextColor());
        assertEquals(0xFFFF6600, ((ColorDrawable) screen.titleLayout.getBackground()).getColor());
        assertEquals(View.VISIBLE, screen.getRightButton().getVisibility());
        assertEquals("Rules", screen.getRightButton().getText().toString());
        assertEquals(0xFF00FF00, screen.getRightButton().getCurrentTextColor());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_bar_layout).getVisibility());
        assertEquals("Dress", ((TextView) screen.findViewById(R.id.search_tv)).getText().toString());

        // the right button tells the page
        screen.getRightButton().performClick();
        // A right button set by x_rtitle carries no key, so the document event gets null as its
        // argument, unlike the JSON buttons in the next test.
        assertEquals("javascript:typeof cordova == 'object' && cordova.fireDocumentEvent('rightButton',null)",
                shadowOf(kernel()).getLastLoadedUrl());

        // the next page starts from the default bar; fullscreen lays the page under a clear bar
        screen.applyNavUrl(PAGE + "?x_fullscreen=true&x_righticon=cart_black");
        assertEquals(View.GONE, screen.getRightButton().getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.search_bar_layout).getVisibility());
        // x_righticon shows the image button in place of the text one.
        assertEquals(View.VISIBLE, screen.rightImageButton.getVisibility());
        // In fullscreen the bar's background has alpha 0, and the body gets a negative top margin
        // of 45 dp, converted through dpToPx, so the page starts under the bar.
        assertEquals(0, screen.titleLayout.getBackground().getAlpha());
        assertEquals(-screen.dpToPx(45), ((RelativeLayout.LayoutParams) screen.bodyContainer.getLayoutParams()).topMargin);
        // colours written with "#" are not valid here and keep the default
        screen.applyNavUrl(PAGE + "?x_navtitlecolor=%23ffffff");
        // %23 decodes to '#', so the parameter reads '#ffffff' and the title keeps the
        // official_text0 resource colour.
        assertEquals(screen.getResources().getColor(R.color.official_text0), screen.getTitleText().getCurrentTextColor());
    }

    @Test
    public void theRightButtonsComeFromThePagesJson() {
        // Three items go in: an image item, a text item with its own colour, and one of type
        // video, which the screen has no view for.
        List<Map<String, Object>> items = new Gson().fromJson("[{\"name\":\"share\",\"type\":\"image\",\"value\":\"cart_black\"},"
                + "{\"name\":\"rules\",\"type\":\"text\",\"value\":\"Rules\",\"color\":\"ff0000\"},"
                + "{\"name\":\"x\",\"type\":\"video\",\"value\":\"y\"}]", new TypeToken<List<Map<String, Object>>>() { }.getType());
        screen.setRightItems(items);
        LinearLayout row = screen.rightItemsLayout;
        // Only two children are built, so the item of unknown type is skipped without an error,
        // and list order is kept, which puts the text item second.
        assertEquals(2, row.getChildCount());
        TextView rules = (TextView) row.getChildAt(1);
        assertEquals("Rules", rules.getText().toString());
        assertEquals(0xFFFF0000, rules.getCurrentTextColor());
        // Once JSON items are set, the single text right button is hidden, so the two kinds do not
        // show at the same time.
        assertEquals(View.GONE, screen.getRightButton().getVisibility());

        rules.performClick();
        // A JSON item's tap passes its name as btnKey, which lets the page tell several right
        // buttons apart.
        assertEquals("javascript:typeof cordova == 'object' && cordova.fireDocumentEvent('rightButton',{btnKey:'rules'})",
                shadowOf(kernel()).getLastLoadedUrl());
    }

    @Test
    public void theTabBarComesFromTheMcePagingApiAndSwitchesPages() {
        String config = "[{\"whiteRegURL\":[\"https://h5\\\\.shop-main\\\\.example/act/.*\"],\"blackRegURL\":[],"
                + "\"tabBarConfig\":{\"tabBarItemsMaitId\":\"4001\",\"commonStyle\":{\"backgroundColor\":\"ffffff\","
                + "\"textColor\":\"666666\",\"hightlightTextColor\":\"ff5777\",\"topLineColor\":\"eeeeee\"}}}]";
        // a page the config does not cover gets no bar
        screen.loadTabBar("https://h5.shop-main.example/home/index.html", config);
        // The home page fails the white-list regex, so tabBarView stays null at once and the test
        // has nothing to wait for.
        assertEquals(null, screen.tabBarView);

        screen.loadTabBar(PAGE, config);
        // The tabs arrive asynchronously, so the test polls until the view exists instead of
        // asserting at once.
        AnalyticsFixture.waitFor(() -> screen.tabBarView != null);
        LinearLayout tabs = screen.tabBarView.findViewById(R.id.tabbar_body);
        // The config holds no tab titles, so the two tabs and the name Sale come from the
        // gateway's paging answer.
        assertEquals(2, tabs.getChildCount());
        TextView sale = tabs.getChildAt(0).findViewById(R.id.text);
        TextView brands = tabs.getChildAt(1).findViewById(R.id.text);
        assertEquals("Sale", sale.getText().toString());
        // The tab of the current page gets hightlightTextColor ff5777 and the other tabs get
        // textColor 666666, both from commonStyle with full alpha added.
        assertEquals(0xFFFF5777, sale.getCurrentTextColor());
        assertEquals(0xFF666666, brands.getCurrentTextColor());

        // Tapping the second tab swaps the two colours and changes the page in place with
        // location.replace, which adds no history entry.
        tabs.getChildAt(1).performClick();
        assertEquals(0xFFFF5777, brands.getCurrentTextColor());
        assertEquals(0xFF666666, sale.getCurrentTextColor());
        assertEquals("javascript:var __cdvReplaceLink = 'https://h5.shop-main.example/act/brands.html'; "
                + "location.replace(__cdvReplaceLink);", shadowOf(kernel()).getLastLoadedUrl());

        // with tabs known, a new page opens as this web screen with them, and this one closes
        screen.openPage("https://h5.shop-main.example/act/brands.html");
        // Idling the main looper for a second lets any delayed work that openPage posted run
        // before the intent and finishing checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebBaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://h5.shop-main.example/act/brands.html", next.getStringExtra("url"));
        // The tab data goes along in the intent's map extra under 4001, the id from the config, so
        // the next screen gets the same tabs.
        assertNotNull(((SerilizableMap) next.getSerializableExtra("map")).getMap().get("4001"));
        assertTrue(screen.isFinishing());
    }
}
