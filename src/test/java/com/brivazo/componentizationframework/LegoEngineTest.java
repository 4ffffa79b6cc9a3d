/*
 * Robolectric tests of the Lego engine. A LegoEngine for a biz domain loads its template, builds a
 * container tree from the component classes registered in context(), and runs the template's
 * requests against stub gateway, legacy API and template CDN servers. It then renders the items
 * into a RecyclerView. Recorder collects the engine callbacks, start() runs the usual wait
 * sequence, and waitFor, shown and texts pump the main looper and read the visible text. The other
 * tests cover paging, the debug and template screens, mock URLs, a missing template, border rows,
 * data paths and the template store. c_ and d_ change static debug and mock settings, which is one
 * reason the fixed test order matters.
 */
package com.brivazo.componentizationframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.bellano.api.BaseApi;
import com.brivazo.componentizationframework.core.component.BaseComponent;
import com.brivazo.componentizationframework.core.component.BaseRenderableComponent;
import com.brivazo.componentizationframework.core.data.ComponentLayout;
import com.brivazo.componentizationframework.core.data.TemplateLayout;
import com.brivazo.componentizationframework.core.interfaces.IContainer;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.network.api.CachePolicy;
import com.brivazo.componentizationframework.core.network.api.IRequest;
import com.brivazo.componentizationframework.core.network.api.IResponse;
import com.brivazo.componentizationframework.core.debug.LegoDebugAct;
import com.brivazo.componentizationframework.core.debug.LegoDebugDetailAct;
import com.brivazo.componentizationframework.core.debug.LegoViewTreeAct;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.componentizationframework.core.tools.DataIdUtil;
import com.brivazo.componentizationframework.core.tools.LegoTemplateDataKeeper;
import com.brivazo.componentizationframework.core.tools.LegoTemplateManagerAct;
import com.brivazo.componentizationframework.core.tools.Logger;
import com.brivazo.componentizationframework.core.tools.SplitComponentHelper;
import com.brivazo.componentizationframework.template.tools.TemplateManager;
import com.brivazo.componentizationframework.template.tools.TemplateMatcher;
import com.brivazo.houstonsdk.HoustonCenter;
import com.brivazo.componentizationframework.core.tools.LegoEngine;
import com.brivazo.componentizationframework.core.vlayout.LinearLayoutSection;
import com.brivazo.componentizationframework.core.vlayout.SimpleGridLayoutSection;
import com.brivazo.componentizationframework.core.vlayout.StaggeredGridLayoutSection;
import com.brivazo.componentizationframework.core.vlayout.VLayoutRecyclerContainer;
import com.brivazo.mwpsdk.Gateway;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.LegacyApi;
import stubs.server.MwpGateway;
import stubs.server.TemplateCdn;

/**
 * Lego against the gateway, legacy API and template CDN replacements. The template store test runs
 * last (by name): it syncs Houston, whose config moves "home" to a newer template.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LegoEngineTest {

    /** The host app's components for the template's ids (the tree's containers, made concrete). */
    public static class Root extends VLayoutRecyclerContainer<RecyclerView> {
        /**
         * Each test component passes its ComponentContext straight to the base class.
         */
        public Root(ComponentContext context) {
            super(context);
        }
    }

    /**
     * Registered under "bannerList" in context().
     */
    public static class Banners extends LinearLayoutSection {
        public Banners(ComponentContext context) {
            super(context);
        }
    }

    /**
     * Registered under "goodsGrid"; b_ finds that loadMore returns this container as the one that
     * pages.
     */
    public static class Grid extends SimpleGridLayoutSection {
        public Grid(ComponentContext context) {
            super(context);
        }
    }

    /**
     * Registered under "WaterfallLayout"; it appears as its own row in the view tree of c_.
     */
    public static class Waterfall extends StaggeredGridLayoutSection {
        public Waterfall(ComponentContext context) {
            super(context);
        }
    }

    /**
     * A renderable leaf with a JsonObject model and a TextView view. After the base update it
     * copies the model's "title" into the view, which is the text that shown() reads.
     */
    public static class Item extends BaseRenderableComponent<JsonObject, TextView> {
        public Item(ComponentContext context) {
            super(context);
        }

        @Override
        public void update() {
            super.update();
            // Both checks are needed because update can run before the view is created or before a
            // model has been set.
            if (mView != null && mModel != null) {
                mView.setText(mModel.get("title").getAsString());
            }
        }
    }

    /**
     * A bare Activity that hosts the engine's root view so that the RecyclerView gets laid out.
     */
    public static class Host extends Activity {
    }

    /**
     * Records the engine's three callbacks for the tests to poll.
     */
    static class Recorder implements LegoEngine.LegoEngineCallback {
        View rootView;
        /**
         * Boxed so that null means "not reported yet"; waiting for a non-null value is how the
         * tests detect the end of all requests.
         */
        Boolean allFailed;
        final List<String> completed = new ArrayList<>();

        @Override
        public void onComponentCreated(IViewComponent rootComponent, View view) {
            rootView = view;
        }

        @Override
        public void onAllRequestCompleted(boolean isAllFailed) {
            allFailed = isAllFailed;
        }

        @Override
        public void onRequestCompleted(IRequest request, IResponse response) {
            // Each finished request is logged by id, with " failed" added on failure; for example,
            // a failing request "r1" gives "r1 failed".
            completed.add(request.getRequestId() + (response.isSuccess() ? "" : " failed"));
        }
    }

    private MwpGateway gateway;
    private Activity host;

    @Before
    public void setUp() {
        // Kept in a field so b_ can read the last request's form data.
        gateway = Gateway.start();
        gateway.proxyCdnHosts();
        LegacyApi.start();
        TemplateCdn.start();
        // BaseApi gets the application context before any engine sends a request.
        BaseApi.setAppContext(RuntimeEnvironment.getApplication());
        host = Robolectric.setupActivity(Host.class);
    }

    /**
     * Maps the component ids used in the templates to the test classes above and builds the
     * context every engine here uses.
     */
    static ComponentContext context(Activity host) {
        Map<String, Class<? extends BaseComponent>> register = new HashMap<>();
        register.put("RefreshLayoutContainer", Root.class);
        register.put("bannerList", Banners.class);
        register.put("goodsGrid", Grid.class);
        register.put("WaterfallLayout", Waterfall.class);
        register.put("goodsItem", Item.class);
        return new ComponentContext.Builder().context(host).componentRegister(register).build();
    }

    /**
     * Polls for up to 10 seconds of wall-clock time. Each round idles the main looper, so posted
     * callbacks run, then sleeps 5 ms so background work can post more. When time runs out, the
     * final assert fails with "not in time".
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("not in time", condition.getAsBoolean());
    }

    /** The texts the list shows, top to bottom. */
    static List<String> shown(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof TextView) {
                texts.add(((TextView) child).getText().toString());
            }
        }
        return texts;
    }

    /**
     * The order matters: the root view must exist before it is set as the host's content. It must
     * be attached before rows can be laid out and counted, and the seven-row wait comes after all
     * requests have been reported.
     */
    private RecyclerView start(LegoEngine engine, final Recorder recorder) {
        engine.startAsync(CachePolicy.NETWORK_ONLY, recorder);
        waitFor(() -> recorder.rootView != null);
        host.setContentView(recorder.rootView);
        waitFor(() -> recorder.allFailed != null);
        final RecyclerView list = (RecyclerView) recorder.rootView;
        waitFor(() -> shown(list).size() == 7);
        return list;
    }

    @Test
    public void a_startAsyncRendersTheTemplateWithTheDataOfItsRequests() {
        Recorder recorder = new Recorder();
        RecyclerView list = start(new LegoEngine(context(host), "home"), recorder);

        // Every request succeeded, so allFailed is false, and the list uses a
        // VirtualLayoutManager.
        assertFalse(recorder.allFailed);
        assertTrue(list.getLayoutManager() instanceof VirtualLayoutManager);
        // The home template on the stubs issues three requests.
        assertEquals(3, recorder.completed.size());
        assertEquals("[Spring sale, New arrivals, Knit cardigan, Denim skirt, Knit cardigan, Denim skirt, Linen shirt]",
                shown(list).toString());
    }

    @Test
    public void b_loadMoreAsksTheNextPageOfTheLastPagingContainer() {
        LegoEngine engine = new LegoEngine(context(host), "home");
        final RecyclerView list = start(engine, new Recorder());

        // loadMore returns the container it asked for the next page; here that is goodsGrid.
        IContainer paging = engine.loadMore();
        assertEquals("goodsGrid", paging.getComponentId());
        // Two more rows, Linen shirt and Canvas tote, appear inside the grid's section, ahead of
        // the rows that follow it.
        waitFor(() -> shown(list).size() == 9);
        assertEquals("[Spring sale, New arrivals, Knit cardigan, Denim skirt, Linen shirt, Canvas tote, Knit cardigan, Denim skirt, Linen shirt]",
                shown(list).toString());
        // The last gateway request's "data" form field must carry "page":"2".
        assertTrue(gateway.lastRequest().form.get("data").contains("\"page\":\"2\""));
    }

    @Test
    public void c_debugScreensShowTheSwitchesTheComponentTreeAndOneComponent() {
        // The first switch row (index 1) is checked by its label. Turning on the switches in rows
        // 1 and 2 enables Lego logging and view-tree tracing, as the Logger assert confirms.
        LegoDebugAct debug = Robolectric.setupActivity(LegoDebugAct.class);
        ViewGroup switches = (ViewGroup) debug.findViewById(android.R.id.content);
        ViewGroup rows = (ViewGroup) switches.getChildAt(0);
        assertEquals("开启LEGO调试功能", ((TextView) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).getText().toString());
        ((SwitchCompat) ((ViewGroup) rows.getChildAt(1)).getChildAt(1)).setChecked(true);
        ((SwitchCompat) ((ViewGroup) rows.getChildAt(2)).getChildAt(1)).setChecked(true);
        assertTrue(Logger.isEnable() && Logger.isEnableViewTree());

        // The engine runs with tracing on, so the view-tree screen has a tree to list; titles
        // keeps the rows it showed.
        List<String> titles = shown(start(new LegoEngine(context(host), "home"), new Recorder()));
        LegoViewTreeAct tree = Robolectric.setupActivity(LegoViewTreeAct.class);
        final RecyclerView treeList = (RecyclerView) ((ViewGroup) tree.findViewById(android.R.id.content)).getChildAt(0);
        // the root, then the items of the sections and the waterfall section (it traces its
        // updates) in the order that the sections' requests came back
        waitFor(() -> treeList.getChildCount() == 9);
        // Rows after the first are sorted so the assertion does not depend on the order the
        // requests returned; index 0, the root, keeps its place.
        String[] treeRows = texts(treeList).split("\n");
        Arrays.sort(treeRows, 1, treeRows.length);
        assertEquals("[RefreshLayoutContainer, WaterfallLayout, goodsItem, goodsItem, goodsItem, goodsItem, goodsItem, goodsItem, goodsItem]",
                Arrays.toString(treeRows));

        // an item's row opens the component's details
        int item = 1;
        // Starts after the root row and looks for the first row whose whole text is "goodsItem\n",
        // meaning a row made of a single goodsItem label.
        while (!texts(treeList.getChildAt(item)).equals("goodsItem\n")) {
            item++;
        }
        treeList.getChildAt(item).performClick();
        // Clicking the row starts the detail screen; its Intent is taken from the application
        // shadow and used to build that screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LegoDebugDetailAct detail = Robolectric.buildActivity(LegoDebugDetailAct.class, next).setup().get();
        ViewGroup items = (ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        String text = texts(items);
        boolean showsItsData = false;
        // The detail screen passes if it shows at least one of the titles the list rendered.
        for (String title : titles) {
            showsItsData |= text.contains(title);
        }
        assertTrue(text, text.contains("ComponentId") && text.contains("goodsItem") && showsItsData);
    }

    @Test
    public void d_aMockUrlSetOnTheTemplateScreenIsUsedByTheNextStart() {
        LegoTemplateManagerAct screen = Robolectric.setupActivity(LegoTemplateManagerAct.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The last child of the screen's root is the list of biz domains; only "home" is expected
        // in it.
        final RecyclerView rows = (RecyclerView) root.getChildAt(root.getChildCount() - 1);
        waitFor(() -> rows.getChildCount() == 1);
        ViewGroup row = (ViewGroup) rows.getChildAt(0);
        assertEquals("home", ((TextView) row.getChildAt(0)).getText().toString());
        ViewGroup input = (ViewGroup) row.getChildAt(1);
        ((EditText) input.getChildAt(0)).setText("http://mockserver.example/mock/comp_mock_home");
        ((CheckBox) input.getChildAt(1)).setChecked(true);

        // With the URL typed and the box ticked, the next start for "home" loads the template
        // "mock_home" from that URL, which renders a single row.
        Recorder recorder = new Recorder();
        LegoEngine engine = new LegoEngine(context(host), "home");
        engine.startAsync(CachePolicy.NETWORK_ONLY, recorder);
        waitFor(() -> recorder.allFailed != null);
        assertEquals("mock_home", engine.getCurrentTemplateData().getTemplateId());
        host.setContentView(recorder.rootView);
        waitFor(() -> shown((RecyclerView) recorder.rootView).size() == 1);

        ((CheckBox) input.getChildAt(1)).setChecked(false);
        // Unticking the box turns mock off again for "home", so later tests get the normal
        // template.
        assertFalse(LegoTemplateDataKeeper.getInstance().isUseMock("home"));
    }

    @Test
    public void e_aBizDomainWithoutTemplateEndsAllFailedWithoutComponents() {
        Recorder recorder = new Recorder();
        // "nowhere" has no template, so the engine reports all failed without creating a root view
        // or sending any request.
        new LegoEngine(context(host), "nowhere").startAsync(CachePolicy.NETWORK_ONLY, recorder);
        waitFor(() -> recorder.allFailed != null);
        assertTrue(recorder.allFailed);
        assertEquals(null, recorder.rootView);
        assertTrue(recorder.completed.isEmpty());
    }

    @Test
    public void f_aChildWithATopAndABottomBorderIsShownOnceBetweenThem() {
        // The item has a top and a bottom border of width 1. insertBorderTo turns it into three
        // rows, with the item in the middle between its two border rows.
        Item item = new Item(context(host));
        item.setModel(new JsonObject());
        item.setLayout(ComponentLayout.create(new TemplateLayout("{\"border_top_width\": \"1\", \"border_bottom_width\": \"1\"}")));
        List<IViewComponent> rows = SplitComponentHelper.insertBorderTo(Collections.<IViewComponent>singletonList(item));
        assertEquals(3, rows.size());
        assertEquals(item, rows.get(1));
    }

    @Test
    public void g_aDataPathThroughAnArrayIndexGivesTheFieldInsideTheElement() {
        JsonObject data = JsonParser.parseString("{\"list\": [{\"title\": \"Knit cardigan\"}]}").getAsJsonObject();
        // The path steps into the key "list", then array index 0, then the key "title". The result
        // is a JSON string primitive, whose toString keeps the quotes.
        assertEquals("\"Knit cardigan\"", String.valueOf(DataIdUtil.getInstance().getElementWithPath(data, "list/0/title")));
    }

    @Test
    public void z_templateStoreGivesTheNewestTemplateOfAssetsAndHouston() {
        TemplateManager store = TemplateManager.getInstance();
        // Before any sync, home's config comes from the assets at version "1", and "sale" matches
        // no template, so its id is "".
        assertEquals("1", store.getTemplateConfigByBizDomain2("home").version);
        assertEquals("", TemplateMatcher.getInstance().getTemplateId("sale"));

        // the app's start syncs Houston: its template versions bring home_default 2 from the CDN
        HoustonCenter.setup();
        waitFor(() -> "2".equals(store.getTemplateConfigByBizDomain2("home").version));
        // The version-2 config from the CDN declares one request.
        assertEquals(1, store.getTemplateConfigByBizDomain2("home").getRequests().size());
        // its matcher rules: an item whose time is over is passed by
        waitFor(() -> "home_default".equals(TemplateMatcher.getInstance().getTemplateId("sale")));
    }

    /** The texts of the text views under a view. */
    static String texts(View view) {
        // Walks the tree depth first and appends each TextView's text with a newline; views that
        // are neither TextView nor ViewGroup add nothing. A row holding a single "goodsItem" label
        // gives "goodsItem\n", which is what c_ matches.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
