package com.brivazo.componentizationframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.bellano.api.BaseApi;
import com.brivazo.componentizationframework.core.component.BaseComponent;
import com.brivazo.componentizationframework.core.component.BaseRenderableComponent;
import com.brivazo.componentizationframework.core.interfaces.IContainer;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.network.api.CachePolicy;
import com.brivazo.componentizationframework.core.network.api.IRequest;
import com.brivazo.componentizationframework.core.network.api.IResponse;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.componentizationframework.core.tools.LegoEngine;
import com.brivazo.componentizationframework.core.vlayout.LinearLayoutSection;
import com.brivazo.componentizationframework.core.vlayout.SimpleGridLayoutSection;
import com.brivazo.componentizationframework.core.vlayout.StaggeredGridLayoutSection;
import com.brivazo.componentizationframework.core.vlayout.VLayoutRecyclerContainer;
import com.brivazo.mwpsdk.Gateway;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.LegacyApi;
import stubs.server.MwpGateway;
import stubs.server.TemplateCdn;

@RunWith(RobolectricTestRunner.class)
public class LegoEngineTest {

    /** The host app's components for the template's ids (the tree's containers, made concrete). */
    public static class Root extends VLayoutRecyclerContainer<RecyclerView> {
        public Root(ComponentContext context) {
            super(context);
        }
    }

    public static class Banners extends LinearLayoutSection {
        public Banners(ComponentContext context) {
            super(context);
        }
    }

    public static class Grid extends SimpleGridLayoutSection {
        public Grid(ComponentContext context) {
            super(context);
        }
    }

    public static class Waterfall extends StaggeredGridLayoutSection {
        public Waterfall(ComponentContext context) {
            super(context);
        }
    }

    public static class Item extends BaseRenderableComponent<JsonObject, TextView> {
        public Item(ComponentContext context) {
            super(context);
        }

        @Override
        public void update() {
            super.update();
            if (mView != null && mModel != null) {
                mView.setText(mModel.get("title").getAsString());
            }
        }
    }

    public static class Host extends Activity {
    }

    static class Recorder implements LegoEngine.LegoEngineCallback {
        View rootView;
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
            completed.add(request.getRequestId() + (response.isSuccess() ? "" : " failed"));
        }
    }

    private MwpGateway gateway;
    private Activity host;

    @Before
    public void setUp() {
        gateway = Gateway.start();
        gateway.proxyCdnHosts();
        LegacyApi.start();
        TemplateCdn.start();
        BaseApi.setAppContext(RuntimeEnvironment.getApplication());
        host = Robolectric.setupActivity(Host.class);
    }

    static ComponentContext context(Activity host) {
        Map<String, Class<? extends BaseComponent>> register = new HashMap<>();
        register.put("RefreshLayoutContainer", Root.class);
        register.put("bannerList", Banners.class);
        register.put("goodsGrid", Grid.class);
        register.put("WaterfallLayout", Waterfall.class);
        register.put("goodsItem", Item.class);
        return new ComponentContext.Builder().context(host).componentRegister(register).build();
    }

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
    public void startAsyncRendersTheTemplateWithTheDataOfItsRequests() {
        Recorder recorder = new Recorder();
        RecyclerView list = start(new LegoEngine(context(host), "home"), recorder);

        assertFalse(recorder.allFailed);
        assertTrue(list.getLayoutManager() instanceof VirtualLayoutManager);
        assertEquals(3, recorder.completed.size());
        assertEquals("[Spring sale, New arrivals, Knit cardigan, Denim skirt, Knit cardigan, Denim skirt, Linen shirt]",
                shown(list).toString());
        // the goods grid has two columns side by side; the banners stand one under the other
        View first = list.getChildAt(2);
        View second = list.getChildAt(3);
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() > first.getRight());
        assertTrue(list.getChildAt(1).getTop() >= list.getChildAt(0).getBottom());
    }
}
