/*
 * Each test runs in a Robolectric activity created after the gateway is started with CDN hosts
 * proxied and the CDN stub server is started, so the helpers' network calls reach local stubs.
 * Calls that finish on other threads are awaited with waitFor, which idles the main looper and
 * sleeps in 10 ms steps until a condition holds or 30 s pass. The IM part registers an in-test
 * ImService with the service locator and records listener callbacks as words in Heard, so their
 * order can be compared as one string.
 */
package com.brivazo.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.widget.ImageView;
import android.widget.VideoView;

import com.brivazo.base.comservice.api.ImServiceApi;
import com.brivazo.base.data.MGWelcomeData;
import com.brivazo.base.data.publish.EditGoodsData;
import com.brivazo.base.data.publish.GoodsData;
import com.brivazo.base.data.publish.LifeStylePublishDataBase;
import com.brivazo.base.data.publish.LifeStyleTextTagData;
import com.brivazo.base.data.publish.StateData;
import com.brivazo.base.data.publish.VideoLifeStyleData;
import com.brivazo.base.data.publish.drag.Item;
import com.brivazo.base.utils.init.MGWelcomeImageUtils;
import com.brivazo.base.utils.init.ScaleableVideoView;
import com.brivazo.msh.ServiceLocator;
import com.brivazo.mwpsdk.Gateway;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.api.MethodEnum;
import com.brivazo.transformersdk.data.EditedImageData;
import com.google.gson.JsonObject;
import com.ixronex.eventbus.EventBusHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.CdnServer;

/**
 * The base library's helpers: the welcome image fetched from the content service, cached and
 * shown; the publish draft kept across a save; the IM login state told to listeners; gateway calls
 * through RemoteRequestHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseHelpersTest {

    private Activity activity;

    @Before
    public void setUp() {
        // The gateway is started and told to proxy CDN hosts, and the CDN stub is started after it
        // to serve what the helpers fetch.
        Gateway.start().proxyCdnHosts();
        CdnServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    public interface Condition {
        boolean met();
    }

    /**
     * Polls instead of blocking: each round idles the main looper so callbacks posted there run,
     * then sleeps 10 ms, until the condition holds or 30000 ms have passed.
     */
    public static void waitFor(Condition condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.met() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition met right at the deadline still passes,
        // and a miss fails with not in time.
        assertTrue("not in time", condition.met());
    }

    @Test
    public void theWelcomeListIsFetchedItsImageCachedAndShownOncePerDayInTheForeground() throws Exception {
        // The request returns at once; the list appears in the cache only after the answer
        // arrives, hence the wait.
        MGWelcomeImageUtils.reqWelcomeData();
        waitFor(() -> !MGWelcomeImageUtils.getCachedListData(activity).isEmpty());
        // The first cached entry keeps the fields of the answer, its op url among them.
        MGWelcomeData.WelcomeImageListData cached = MGWelcomeImageUtils.getCachedListData(activity).get(0);
        assertEquals("w1", cached.mt_id);
        assertEquals("selbevio://sale", cached.getActivityOpUrl());
        assertEquals(4100000000L, cached.end);

        ImageView model = new ImageView(activity);
        MGWelcomeImageUtils welcome = new MGWelcomeImageUtils(activity, model);
        welcome.setWelcomeView(new ImageView(activity), new ImageView(activity), new ScaleableVideoView(activity),
                new VideoView(activity), new VideoView(activity), new ImageView(activity), new ImageView(activity));
        final List<Integer> durations = new ArrayList<>();
        // Each prepared show reports its duration in milliseconds through this callback.
        welcome.setOnWelcomePrepareDone(durations::add);

        assertTrue(welcome.showForegroundWelcome());
        // The image was decoded into the model view passed to the constructor, at 800 px wide.
        assertEquals(800, ((BitmapDrawable) model.getDrawable()).getBitmap().getWidth());
        // in the foreground it shows at most 2 s, and once a day
        assertEquals(Collections.singletonList(2000), durations);
        // The cached entry's show count rose to 1.
        assertEquals(1, MGWelcomeImageUtils.getCachedListData(activity).get(0).shownTime);
        MGWelcomeImageUtils again = new MGWelcomeImageUtils(activity, new ImageView(activity));
        again.setWelcomeView(new ImageView(activity), new ImageView(activity), null, null, null, null, new ImageView(activity));
        // A fresh helper also returns false, so the once-a-day limit is kept outside the helper
        // instance.
        assertFalse(again.showForegroundWelcome());
        // at start-up it shows for its own 3 s, until it has been shown showTime (3) times
        assertTrue(welcome.needShowWelcomeImage());
        assertEquals(3000, (int) durations.get(1));
        // Counting the foreground show, two start-up shows bring the count to 3, so the third call
        // returns false.
        assertTrue(welcome.needShowWelcomeImage());
        assertFalse(welcome.needShowWelcomeImage());
    }

    @Test
    public void aDraftWithItsEditedPicturesSurvivesBeingSaved() throws Exception {
        // instance() returns the keeper used by the publish flow; it is filled here with one value
        // of each field kind.
        PublishDataKeeper draft = PublishDataKeeper.instance();
        draft.setTitle("Weekend look");
        EditedImageData picture = new EditedImageData();
        picture.imagePathOriginal = "/sdcard/DCIM/look.jpg";
        picture.filterID = 3;
        draft.setmGoodsPicList(Collections.singletonList(picture));
        draft.setItems(Collections.singletonList(new Item()));
        draft.setmIsVideo(true);
        draft.setmCover(new VideoLifeStyleData.VideoCover());
        draft.setProgressType(PublishDataKeeper.PROGRESS_TYPE_EDIT);
        GoodsData.Location location = new GoodsData.Location();
        location.address = "Harbour Road 2";
        draft.setLocation(location);
        EditGoodsData.ImageInfo edited = new EditGoodsData.ImageInfo();
        edited.img = "http://img.example/look.jpg";
        draft.setEditPicList(Collections.singletonList(edited));

        // The keeper is written with Java serialization and read back, so every set field must
        // survive writeObject and readObject.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(draft);
        }
        PublishDataKeeper restored;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            restored = (PublishDataKeeper) in.readObject();
        }
        assertEquals("Weekend look", restored.getTitle());
        assertEquals("/sdcard/DCIM/look.jpg", restored.getmGoodsPicList().get(0).imagePathOriginal);
        assertEquals(3, restored.getmGoodsPicList().get(0).filterID);
        assertEquals(1, restored.getItems().size());
        assertTrue(restored.ismIsVideo());
        assertNotNull(restored.getmCover());
        assertEquals(PublishDataKeeper.PROGRESS_TYPE_EDIT, restored.getProgressType());
        assertEquals("Harbour Road 2", restored.getLocation().address);
        assertEquals("http://img.example/look.jpg", restored.getEditPicList().get(0).img);
        // what was never set comes back empty, not null
        assertEquals("", restored.getCid());
    }

    @Test
    public void aPostKeepsItsTextTagsThroughAParcel() {
        final LifeStyleTextTagData tag = new LifeStyleTextTagData();
        tag.name = "brunch";
        // An anonymous subclass uses an instance initializer to set mTextTags directly.
        LifeStylePublishDataBase post = new LifeStylePublishDataBase() {{
            mTextTags = Collections.singletonList(tag);
        }};
        Parcel parcel = Parcel.obtain();
        post.writeToParcel(parcel, 0);
        // The read position is rewound to 0 so CREATOR reads from the start of what was written.
        parcel.setDataPosition(0);
        LifeStylePublishDataBase restored = LifeStylePublishDataBase.CREATOR.createFromParcel(parcel);
        assertEquals("brunch", restored.getTextTags().get(0).name);
    }

    @Test
    public void aPictureWhoseListsWereNeverSetCanBeCopied() {
        StateData picture = new StateData();
        picture.filterID = 3;
        // clone must copy a picture whose lists are still unset, and filterID carries over.
        assertEquals(3, picture.clone().filterID);
    }

    /** The IM module's service, as it registers itself. */
    static final class ImService implements ImServiceApi {
        /**
         * Connection and message listeners share one list, so init adding one of each gives a size
         * of 2.
         */
        final List<Object> listeners = new ArrayList<>();
        int unread;
        boolean connected;
        /**
         * Counts sync calls; two are expected after the two signed-in listener additions.
         */
        int syncs;

        public int getUnreadCount() {
            return unread;
        }

        public boolean isConnected() {
            return connected;
        }

        public void sync() {
            syncs++;
        }

        public void addConnectionListener(ConnectionListener listener) {
            listeners.add(listener);
        }

        public void removeConnectionListener(ConnectionListener listener) {
            listeners.remove(listener);
        }

        public void addMessageListener(MessageListener listener) {
            listeners.add(listener);
        }

        public void removeMessageListener(MessageListener listener) {
            listeners.remove(listener);
        }
    }

    static final class Heard implements ImLoginManager.LoginStateListener {
        /**
         * Each callback appends a word and a space, so an error then a reset reads as error reset.
         */
        final StringBuilder calls = new StringBuilder();

        public void onConnected() {
            calls.append("connected ");
        }

        public void onUnreadCount(int count) {
            calls.append("unread").append(count).append(' ');
        }

        public void onError() {
            calls.append("error ");
        }

        public void onReset() {
            calls.append("reset ");
        }
    }

    @Test
    public void imLoginStateReachesTheListeners() {
        ImService service = new ImService();
        // Registered before init so the manager finds the service when it attaches its listeners.
        ServiceLocator.registerService("mgj_com_service_im", service);
        // Without mw-uid the user is signed out, which a new listener hears as error then reset.
        EasyRemote.getMState().removeValue("mw-uid");
        ImLoginManager manager = ImLoginManager.getInstance();
        manager.init(activity);
        assertEquals(2, service.listeners.size());

        Heard first = new Heard();
        manager.addLoginStateListener(first);
        // Adding a listener notifies it at once of the current state.
        assertEquals("error reset ", first.calls.toString());

        // signed in: the unread count, else the connection state, and a sync
        EasyRemote.getMState().putString("mw-uid", "u1001");
        // The login event, together with the uid now in the state, makes the manager treat the
        // user as signed in.
        EventBusHolder.getBus().post(new Intent("event_login_success"));
        service.unread = 3;
        first.calls.setLength(0);
        Heard second = new Heard();
        manager.addLoginStateListener(second);
        // Adding the second listener notifies every listener, so the first hears it too; with 3
        // unread only the count is sent.
        assertEquals("unread3 ", first.calls.toString());
        assertEquals("unread3 ", second.calls.toString());
        service.unread = 0;
        service.connected = true;
        manager.addLoginStateListener(new Heard());
        // With 0 unread the connection state is sent instead, as error and then connected, since
        // the service reports connected.
        assertTrue(second.calls.toString().endsWith("error connected "));
        // One sync for each signed-in addition: the second and the third listener.
        assertEquals(2, service.syncs);

        second.calls.setLength(0);
        EventBusHolder.getBus().post(new Intent("event_logout_success"));
        // Logout sends the signed-out pair again.
        assertEquals("error reset ", second.calls.toString());

        // the last release leaves the bus: a later logout reaches no listener
        manager.release();
        second.calls.setLength(0);
        EventBusHolder.getBus().post(new Intent("event_logout_success"));
        assertEquals("", second.calls.toString());
    }

    @Test
    public void remoteRequestsGoToTheGatewayAndFailuresToastTheirMessage() throws Exception {
        final List<IRemoteResponse<JsonObject>> answers = new ArrayList<>();
        // Both outcomes go to the same list, so waitFor can count answers and the asserts tell
        // success from failure by isApiSuccess.
        RemoteRequestHelper.ResultCallback<JsonObject> callback = new RemoteRequestHelper.ResultCallback<JsonObject>() {
            @Override
            public void onSuccess(IRemoteResponse<JsonObject> response) {
                answers.add(response);
            }

            @Override
            public void onFailure(IRemoteResponse<JsonObject> response) {
                answers.add(response);
            }
        };
        Map<String, Object> page = new HashMap<>();
        page.put("page", 2);
        page.put("pageSize", 2);
        // The stubbed gateway answers this page request with a list whose first iid is a3, and a
        // success shows no toast.
        RemoteRequestHelper.getInstance().get("mwp.pagani.search", "1", page, true, activity, callback);
        waitFor(() -> answers.size() == 1);
        assertTrue(answers.get(0).isApiSuccess());
        assertEquals("a3", answers.get(0).getData().getAsJsonArray("list").get(0).getAsJsonObject().get("iid").getAsString());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        Map<String, Object> video = new HashMap<>();
        video.put("videoId", 999);
        // A POST whose answer is an API failure; the helper toasts the response's own message,
        // which the last assert compares.
        RemoteRequestHelper.getInstance().request(MethodEnum.POST, "mwp.media.queryVideo", "1", video,
                true, false, activity, callback);
        waitFor(() -> answers.size() == 2);
        assertFalse(answers.get(1).isApiSuccess());
        assertEquals(answers.get(1).getMsg(), ShadowToast.getTextOfLatestToast());
    }
}
