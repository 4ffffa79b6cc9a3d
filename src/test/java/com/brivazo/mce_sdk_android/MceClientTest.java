/*
 * Tests MceRequestClient and MceMakeupClient against a stub gateway that also proxies the CDN
 * hosts. The tests check request paths, form data and headers, and that served modes are parsed
 * into typed lists. One test drives the TimeMachineActivity debug screen, which reads the server
 * time and stores a time stamp that later requests send. Each test starts the gateway and clears
 * the stored time stamp, so a time chosen in one test does not reach another test's requests.
 * Callbacks count down latches that Gateway.await blocks on, and results are passed out through
 * arrays or lists the callbacks capture.
 */
package com.brivazo.mce_sdk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Switch;
import android.widget.TextView;

import com.brivazo.mce_sdk_android.core.MceUtils;
import com.brivazo.mce_sdk_android.debug.TimeMachineActivity;
import com.brivazo.mce_sdk_android.entity.MCEBasicMode;
import com.brivazo.mce_sdk_android.entity.MCEBasicPagingMode;
import com.brivazo.mce_sdk_android.request.BasicModesCallback;
import com.brivazo.mce_sdk_android.request.PagingCallback;
import com.brivazo.mce_sdk_android.request.RequestResult;
import com.brivazo.mce_sdk_android.request.ResultCallback;
import com.brivazo.mwpsdk.Gateway;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stubs.server.MwpGateway;

@RunWith(RobolectricTestRunner.class)
public class MceClientTest {

    /**
     * Gson fills the public fields from the served items; only fields that the tests assert are
     * declared.
     */
    public static class Goods {
        public String iid;
        public String title;
    }

    public static class Banner {
        public String title;
    }

    /**
     * The TypeTokens keep the generic element type, so the parsed lists hold Goods and Banner
     * objects that can be cast below.
     */
    private static final Type GOODS = new TypeToken<List<Goods>>() {}.getType();
    private static final Type BANNERS = new TypeToken<List<Banner>>() {}.getType();

    private MwpGateway gateway;

    @Before
    public void setUp() {
        gateway = Gateway.start();
        gateway.proxyCdnHosts();
        MceUtils.clearTimeStamp();
    }

    private Map<String, MCEBasicMode> fetch(boolean useCache) throws InterruptedException {
        // 3002 is put in first, yet the request sends "3001,3002", as asserted below.
        Map<String, Type> types = new LinkedHashMap<>();
        types.put("3002", GOODS);
        types.put("3001", BANNERS);
        // The callback cannot assign a local variable, so the result comes out through this list;
        // it is read only after await returns.
        final List<Map<String, MCEBasicMode>> got = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        new MceRequestClient().fetchModes(types, useCache, new BasicModesCallback() {
            @Override
            public void onModesLoaded(Map<String, MCEBasicMode> modeTable, MceError error) {
                got.add(modeTable);
                done.countDown();
            }
        });
        Gateway.await(done);
        return got.get(0);
    }

    private MCEBasicPagingMode page(String pid, String page, final MceError[] error) throws InterruptedException {
        final MCEBasicPagingMode[] got = new MCEBasicPagingMode[1];
        final CountDownLatch done = new CountDownLatch(1);
        // useCache false, so the page is asked for over MWP, not from the CDN.
        new MceRequestClient().getPagingMode(pid, GOODS, false, page, null, new PagingCallback() {
            @Override
            public void onResponse(String pageTag, MCEBasicPagingMode pagingModel, MceError e) {
                got[0] = pagingModel;
                error[0] = e;
                done.countDown();
            }
        });
        Gateway.await(done);
        return got[0];
    }

    @Test
    public void fetchModesGivesATypedModePerPidAskedOverMwp() throws Exception {
        Map<String, MCEBasicMode> modes = fetch(false);

        // Requests go to the path /gw/<api>/<version>/.
        assertEquals("/gw/mwp.darwin.multiget/3/", gateway.lastRequest().path);
        assertTrue(gateway.lastRequest().form.get("data").contains("\"pids\":\"3001,3002\""));
        MCEBasicMode goods = modes.get("3002");
        // Index 1 is g2, so the first page of 3002 holds g1 and g2, and the next page is 2.
        assertEquals("g2", ((Goods) goods.getParsedList().get(1)).iid);
        assertFalse(goods.isEnd());
        assertEquals(2, goods.getNextpage());
        // the banner that starts in 2100 is not served yet
        assertEquals(2, modes.get("3001").getParsedList().size());
        assertTrue(modes.get("3001").isEnd());
    }

    @Test
    public void fetchModesFromCacheAsksTheCdn() throws Exception {
        Map<String, MCEBasicMode> modes = fetch(true);

        // With the cache the request goes to the CDN host, which the gateway proxies, so the Host
        // header shows which CDN was asked.
        assertEquals("data.cdn.example", gateway.lastRequest().header("Host"));
        assertEquals("3001,3002", gateway.lastRequest().query.get("pids"));
        assertEquals("Knit cardigan", ((Goods) modes.get("3002").getParsedList().get(0)).title);
    }

    @Test
    public void pagingModeGivesThePageAskedUntilTheEnd() throws Exception {
        MceError[] error = new MceError[1];
        // Page 2 starts at g3 and points to page 3; page 3 holds a single item and ends the list,
        // giving 2 + 2 + 1 = 5 goods in all.
        MCEBasicPagingMode second = page("3002", "2", error);
        assertNull(error[0]);
        assertEquals("g3", ((Goods) second.getParsedList().get(0)).iid);
        assertEquals(3, second.getNextpage());
        assertFalse(second.isEnd());

        MCEBasicPagingMode last = page("3002", "3", error);
        assertEquals(1, last.getParsedList().size());
        assertTrue(last.isEnd());
    }

    @Test
    public void getPageHandsTheDataAsJsonToAResultCallback() throws Exception {
        final RequestResult[] got = new RequestResult[1];
        final CountDownLatch done = new CountDownLatch(1);
        // Only the RequestResult form of onResponse is used; the map form is left empty.
        new MceRequestClient().getPage("3001", false, "1", null, new ResultCallback() {
            @Override
            public void onResponse(RequestResult result) {
                got[0] = result;
                done.countDown();
            }

            @Override
            public void onResponse(Map<String, Object> data, MceError error, boolean cached) {
            }
        });
        Gateway.await(done);

        assertTrue(got[0].isSuccess());
        assertTrue(got[0].getData().contains("\"title\":\"Banners\""));
        assertTrue(got[0].getData().contains("New arrivals"));
    }

    @Test
    public void unknownPidFallsBackToTheBackupCdnAndEndsInMceError() throws Exception {
        MceError[] error = new MceError[1];
        // An unknown pid gives no model; the request ends at the backup CDN with the pid as a
        // query parameter.
        assertNull(page("9999", "1", error));

        assertEquals("FAIL_BIZ_PID_NOT_FOUND", error[0].getMessage());
        assertEquals("backup.cdn.example", gateway.lastRequest().header("Host"));
        assertEquals("9999", gateway.lastRequest().query.get("pid"));

        // An empty pid is reported with its own error message.
        page("", "1", error);
        assertEquals("PidNULL", error[0].getMessage());
    }

    @Test
    public void makeupGivesAllOfThePidsItems() throws Exception {
        // A generic array can't be created directly, so a raw Map array holds the result.
        final Map<String, Object>[] got = new Map[1];
        final CountDownLatch done = new CountDownLatch(1);
        Map<String, String> params = new HashMap<>();
        params.put("scene", "home");
        new MceMakeupClient("home").makeup("3002", params, (data, error, cached) -> {
            got[0] = data;
            done.countDown();
        });
        Gateway.await(done);

        assertEquals("/gw/mwp.darwin.makeup/3/", gateway.lastRequest().path);
        assertTrue(gateway.lastRequest().form.get("data").contains("\"scene\":\"home\""));
        // Makeup returns all 5 goods of 3002 in one response and marks it as the end, unlike the
        // pages of 2 above.
        assertEquals(5, ((List<?>) got[0].get("list")).size());
        assertEquals(Boolean.TRUE, got[0].get("isEnd"));
    }

    @Test
    public void timeMachineReadsTheServerTimeAndStoresOneThatLaterRequestsSend() throws Exception {
        // 400L makes the product a long: 400 × 86,400,000 = 34,560,000,000 ms, which would
        // overflow an int.
        long serverTime = System.currentTimeMillis() + 400L * 24 * 3600 * 1000;
        // The gateway's clock runs ahead by that offset, so a server time can be told apart from
        // the device time.
        gateway.setClockOffsetMillis(serverTime - System.currentTimeMillis());
        TimeMachineActivity activity = Robolectric.setupActivity(TimeMachineActivity.class);
        TextView status = activity.findViewById(ResourceIds.WidgetIds.tv_time_machine);

        ((Switch) activity.findViewById(ResourceIds.WidgetIds.sch_time_machine)).setChecked(true);
        // The pattern matches the screen's text, which puts unit characters after year, month,
        // day, hour, minute and second.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        // The screen's work is posted to the main looper, so the local waitFor idles it while
        // waiting for the time text.
        waitFor(() -> status.getText().length() > 8);
        // Within a minute of the server time shows that the gateway clock was read, not the device
        // clock.
        assertTrue(Math.abs(format.parse(status.getText().toString()).getTime() - serverTime) < 60000);

        // pick 2 Jan 2100 and apply it
        activity.findViewById(ResourceIds.WidgetIds.btn_time_pick).performClick();
        // The pick button opens an input dialog whose datePicker view opens a DatePickerDialog.
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        input.findViewById(ResourceIds.WidgetIds.datePicker).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, because DatePicker months count from zero.
        date.updateDate(2100, 0, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the click handlers the dialog posted before the next button is
        // pressed.
        ShadowLooper.idleMainLooper();
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String stamp = MceUtils.getTimeStamp();
        // The stored stamp is that day's local midnight in seconds: the milliseconds from the
        // parse divided by 1000.
        assertEquals(String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse("2100-01-02").getTime() / 1000), stamp);
        // Splitting "/gw/<api>/<version>/" on "/" gives "", "gw", then the API, so index 2 is the
        // API name.
        waitFor(() -> "mwp.cayenne.setDateTime".equals(gateway.lastRequest().path.split("/")[2]));

        // the next request is sent at that time: the banner of 2100 is served, so 3001 has a page 2
        MceError[] error = new MceError[1];
        // At the stored time the later banner is also served, so page 1 of 3001 is no longer the
        // last.
        assertFalse(page("3001", "1", error).isEnd());
        // The stamp travels to the server as the "time" field of the request data.
        assertTrue(gateway.lastRequest().form.get("data").contains("\"time\":\"" + stamp + "\""));
    }

    /**
     * Polls every 5 ms for up to 10 seconds, idling the main looper each time. The final assert
     * gives a readable failure if the condition is still false.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
