/*
 * Robolectric tests for the base activity and fragment screens and for the login router. setUp
 * gives each test a fresh stub server and points the app and BaseApi at the Robolectric
 * application, so requests sent through BaseApi reach that server. The two lifecycle tests share
 * checkProgress, which drives show and hide through the main-looper clock. They also share
 * tagRequest, which sends one request and waits until its answer is in flight, so destroying the
 * screen afterwards shows whether the listener still gets called. The router test registers intent
 * filters with the shadow package manager so that the mgj intents resolve to known components.
 */
package com.bellano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import com.bellano.api.BaseApi;
import com.bellano.api.BaseApiTest;
import com.bellano.fragment.MGBaseFragment;
import com.bellano.fragment.MGBaseSupportV4Fragment;
import com.bellano.uri.LoginRouter;
import com.brivazo.uikit.progressbar.MGProgressbar;
import com.selbevio.app.AppInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import stubs.server.LegacyApi;

/**
 * The base screens: a progress view shown after its short delay and hidden again, and the
 * requests a screen tagged cancelled when it is destroyed; and the login router.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * Started anew before each test, and tagRequest reads its request log and URL.
     */
    private LegacyApi server;

    @Before
    public void setUp() {
        server = LegacyApi.start();
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        BaseApi.setAppContext(RuntimeEnvironment.getApplication());
    }

    /** The progress view laid over the activity, or null. */
    private static MGProgressbar progressOf(Activity activity) {
        // Searching from the decor view also finds a progress view attached outside the content
        // root.
        return find(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first in child order: it returns the first match, or null when the subtree has none.
     */
    private static MGProgressbar find(View view) {
        if (view instanceof MGProgressbar) {
            return (MGProgressbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MGProgressbar found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shows the progress through show, checks it appears after the delay and goes with hide. */
    private static void checkProgress(Activity activity, Runnable show, Runnable hide) {
        show.run();
        // Before the delay the view is not attached at all, not merely hidden.
        assertNull(progressOf(activity));
        // Advancing the main looper's clock by 300 ms runs the delayed show task that was posted.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, progressOf(activity).getVisibility());
        // loading is on by default, so the progress takes the screen's clicks
        assertFalse(progressOf(activity).isClickable());
        hide.run();
        // hide leaves the view attached and only sets it to GONE, so progressOf still finds it
        // here.
        assertEquals(View.GONE, progressOf(activity).getVisibility());
    }

    /** Sends a request tagged by the screen and waits until the server has answered it. */
    private BaseApiTest.Recorder<BaseApiTest.ItemData> tagRequest(ArrayList<Integer> requestIds) throws Exception {
        BaseApiTest.Recorder<BaseApiTest.ItemData> listener = new BaseApiTest.Recorder<>();
        // The count taken before sending lets the loop below notice when this request arrives.
        int before = server.requests().size();
        // The returned id goes into the screen's own list, which destroying the screen is expected
        // to cancel.
        requestIds.add(BaseApi.getInstance().get(server.url("/legacy/items"), Collections.singletonMap("id", "5"),
                BaseApiTest.ItemData.class, listener));
        // Polls every 5 ms for up to 5 s and stops as soon as the server has logged one more
        // request.
        long end = System.currentTimeMillis() + 5000;
        while (server.requests().size() == before && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // the answer is now on its way to the main thread, where the screen gets destroyed first
        Thread.sleep(300);
        return listener;
    }

    /**
     * The cast is unchecked because the reflected field comes back as a plain Object.
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<Integer> requestIdsOf(Object fragment) throws Exception {
        // getDeclaredField looks only at the runtime class, so the field must be declared on that
        // exact class, as it is for the two fragment types created directly in the test.
        Field field = fragment.getClass().getDeclaredField("requestIds");
        field.setAccessible(true);
        return (ArrayList<Integer>) field.get(fragment);
    }

    @Test
    public void activitiesShowProgressAndCancelTheirRequestsWhenDestroyed() throws Exception {
        ActivityController<MGBaseAct> plain = Robolectric.buildActivity(MGBaseAct.class).setup();
        MGBaseAct act = plain.get();
        checkProgress(act, act::showProgress, act::hideProgress);
        BaseApiTest.Recorder<BaseApiTest.ItemData> listener = tagRequest(act.requestIds);
        // Idling the looper after destroy delivers any already-posted response, so zero calls
        // means the answer was dropped.
        plain.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(0, listener.calls);

        ActivityController<MGBaseFragmentAct> paged = Robolectric.buildActivity(MGBaseFragmentAct.class).setup();
        MGBaseFragmentAct pagedAct = paged.get();
        checkProgress(pagedAct, pagedAct::showProgress, pagedAct::hideProgress);
        BaseApiTest.Recorder<BaseApiTest.ItemData> pagedListener = tagRequest(pagedAct.requestIds);
        paged.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(0, pagedListener.calls);
    }

    @Test
    public void fragmentsShowTheirHostsProgressAndCancelTheirRequestsWhenDestroyed() throws Exception {
        MGBaseAct act = Robolectric.buildActivity(MGBaseAct.class).setup().get();
        MGBaseFragment fragment = new MGBaseFragment();
        // commitNow attaches the fragment at once, so its host activity is ready before the
        // progress check runs.
        act.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        checkProgress(act, fragment::showProgress, fragment::hideProgress);
        BaseApiTest.Recorder<BaseApiTest.ItemData> listener = tagRequest(requestIdsOf(fragment));
        // The removal is not added to the back stack, so the fragment is destroyed here.
        act.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        ShadowLooper.idleMainLooper();
        assertEquals(0, listener.calls);

        MGBaseFragmentAct pagedAct = Robolectric.buildActivity(MGBaseFragmentAct.class).setup().get();
        MGBaseSupportV4Fragment supportFragment = new MGBaseSupportV4Fragment();
        pagedAct.getSupportFragmentManager().beginTransaction().add(android.R.id.content, supportFragment).commitNow();
        checkProgress(pagedAct, supportFragment::showProgress, supportFragment::hideProgress);
        BaseApiTest.Recorder<BaseApiTest.ItemData> supportListener = tagRequest(requestIdsOf(supportFragment));
        pagedAct.getSupportFragmentManager().beginTransaction().remove(supportFragment).commitNow();
        ShadowLooper.idleMainLooper();
        assertEquals(0, supportListener.calls);
    }

    @Test
    public void loginRouterOpensTheUriOrElseTheLoginRoute() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName login = takes(app, MGBaseAct.class, "login");
        ComponentName web = takes(app, MGBaseFragmentAct.class, "web");

        // The url parameter is percent-encoded, and the check below confirms that it decodes back
        // through the started intent's data.
        LoginRouter.openUriOrLogin(app, "mgj://web?url=http%3A%2F%2Fshop.example%2Fcart");
        // getNextStartedActivity removes the recorded intent, so the next call sees only the
        // following start.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(web, opened.getComponent());
        assertEquals("http://shop.example/cart", opened.getData().getQueryParameter("url"));

        LoginRouter.openUriOrLogin(app, "");
        opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(login, opened.getComponent());
        assertEquals("mgj://login", opened.getDataString());
    }

    /** Declares screen as this app's activity for mgj://host. */
    private static ComponentName takes(Application app, Class<? extends Activity> screen, String host) {
        ComponentName component = new ComponentName(app, screen);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        // The filter matches ACTION_VIEW with the default category, scheme mgj and the given host
        // on any port.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mgj");
        filter.addDataAuthority(host, null);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return component;
    }
}
