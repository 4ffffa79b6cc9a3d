/*
 * Opens the second AppMate panel as a window under Robolectric and drives it through its page
 * manager: registered pages render their rows, a group page can go back, switch and text rows
 * write their values, and a broadcast receiver changes rows on command. openPanel initialises the
 * page manager and takes the last view added to the window manager as the panel; findText then
 * searches that view tree for rows by their visible text. tearDown closes the manager and turns
 * logging off after each test, because both live on shared instances and the receiver obeys
 * commands only while logging is on.
 */
package com.brivazo.appmate.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brivazo.appmate.AppmateResources;
import com.brivazo.appmate.v2.base.AmCreator;
import com.brivazo.appmate.v2.base.model.page.list.AMListPage;
import com.brivazo.appmate.v2.base.model.page.list.Section;
import com.brivazo.appmate.v2.base.model.page.tab.AMGroupPage;
import com.brivazo.appmate.v2.base.model.row.AMRowTextField;
import com.brivazo.appmate.v2.base.unit.AMPage;
import com.brivazo.appmate.v2.base.view.MateFragmentLayout;
import com.brivazo.appmate.v2.command.MateCommandReceiver;
import com.brivazo.appmate.v2.page.PageManager;
import com.brivazo.widget.switchbutton.SwitchButton;
import com.ixronex.eventbus.EventBusHolder;
import com.ixronex.utils.LogUtils;
import com.ixronex.utils.MGPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** AppMate v2: the floating panel with its registered pages and rows, and the adb command receiver. */
@RunWith(RobolectricTestRunner.class)
public class AppMatePanelTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        PageManager.getInstance().close();
        LogUtils.enabled = false;
    }

    private View openPanel() {
        // init adds the panel window, so it must run before the window list is read.
        PageManager.getInstance().init(app);
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        // The shadow lists views in the order they were added; the last is the panel init has just
        // added.
        return windows.get(windows.size() - 1);
    }

    private static TextView findText(View view, String text) {
        // Depth-first search: the whole text must match exactly, the first match in child order
        // wins, and null comes back when nothing matches, which the tests use to show a row is
        // gone.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void panelShowsTheRegisteredWebPages() {
        View panel = openPanel();
        assertTrue(panel instanceof MateFragmentLayout);

        // the web container's switch page, with its preference rows
        PageManager.getInstance().open("XCoreSwitch", new Bundle());
        assertNotNull(findText(panel, "enable_xcore"));
        assertNotNull(findText(panel, "enable_off_line"));

        // the performance page opens as a tab of a group page that can go back
        PageManager.getInstance().openGroupPage("Performance", null);
        // The group page shows its title as text, and the switch page's rows have left the tree.
        assertNotNull(findText(panel, "Performance"));
        assertNull(findText(panel, "enable_xcore"));
        // The performance data arrives as an Intent on the event bus; the JSON under appMate
        // becomes rows named by key, with numbers shown as floats, so fps 60 reads 60.0 while the
        // string 420ms stays as it is.
        EventBusHolder.getBus().post(new Intent("performance_event")
                .putExtra("event_from_web_prefixperformance_event", "{\"appMate\":{\"fps\":60,\"firstScreen\":\"420ms\"}}"));
        assertNotNull(findText(panel, "fps"));
        assertNotNull(findText(panel, "60.0"));
        assertNotNull(findText(panel, "420ms"));

        // Back on the group page returns to the switch page and removes the group page's title.
        panel.findViewById(AppmateResources.IdRes.iv_back).performClick();
        assertNotNull(findText(panel, "enable_xcore"));
        assertNull(findText(panel, "Performance"));
    }

    @Test
    public void switchAndTextRowsChangeTheirValues() {
        View panel = openPanel();
        PageManager.getInstance().open("XCoreSwitch", new Bundle());
        // The switch sits in the same row as its title, so the title's parent row is searched for
        // it.
        View ssrRow = (View) findText(panel, "enable_ssr").getParent();
        SwitchButton ssr = ssrRow.findViewById(AppmateResources.IdRes.switch_btn);
        // on unless set off, as the web container reads it
        assertEquals(SwitchButton.STATUS.ON, ssr.getStatus());
        // A click turns the switch off and writes false under the same preference name; reading
        // with a default of true proves a value was stored.
        ssr.performClick();
        assertFalse(MGPreferenceManager.getInstance().getBoolean("enable_ssr", true));

        View offLineRow = (View) findText(panel, "enable_off_line").getParent();
        // enable_off_line also starts ON with nothing set.
        assertEquals(SwitchButton.STATUS.ON, ((SwitchButton) offLineRow.findViewById(AppmateResources.IdRes.switch_btn)).getStatus());

        AMListPage page;
        try {
            // listpage is a registered page name that AmCreator builds reflectively, so a failed
            // lookup is rethrown as an assertion error.
            page = (AMListPage) AmCreator.createPage("listpage", new Bundle());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // One section holding one text-field row, titled shopId, with the starting input 1.
        page.addSection(new Section().add(AMRowTextField.AM_ROW_TEXT_FIELD,
                new AMRowTextField.RowTextFieldBuild().setTitle("shopId").setInput("1").build()));
        page.setPageName("Shop");
        ArrayList<AMPage> pages = new ArrayList<>();
        pages.add(page);
        // The list page is opened as the single tab of a group page that can go back.
        PageManager.getInstance().open("grouppage", new AMGroupPage.AMGroupPageBuilder().setPage(pages).enableGoBack(true).build());
        EditText input = panel.findViewById(AppmateResources.IdRes.row_input);
        assertEquals("1", input.getText().toString());

        // updateItem takes the row's index in the page, the value key and the new value; the shown
        // EditText and the stored row both change.
        page.updateItem(0, AMRowTextField.TEXT_FIELD_VALUE, "23333");
        assertEquals("23333", input.getText().toString());
        assertEquals("23333", page.mSection.get(0).getRowFromIndex(0).getValue(AMRowTextField.TEXT_FIELD_VALUE, null));
    }

    private void command(Intent intent) {
        // The explicit component sends the broadcast straight to MateCommandReceiver, and the idle
        // below runs it.
        app.sendBroadcast(intent.setComponent(new ComponentName(app, MateCommandReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void commandReceiverUpdatesARowFromExtrasOrPayload() {
        MGPreferenceManager preferences = MGPreferenceManager.getInstance();
        // off: the receiver ignores commands
        command(new Intent().putExtra("rowId", "enable_debug_js").putExtra("on", true));
        assertFalse(preferences.getBoolean("enable_debug_js", false));

        // With logging on, the same command is now accepted.
        LogUtils.enabled = true;
        command(new Intent().putExtra("rowId", "enable_debug_js").putExtra("on", true));
        assertTrue(preferences.getBoolean("enable_debug_js", false));

        // A command can also come as a JSON payload holding rowId and on; the toast extra asks for
        // a result toast.
        command(new Intent().putExtra("payload", "{\"rowId\":\"enable_xcore\",\"on\":false}").putExtra("toast", true));
        assertFalse(preferences.getBoolean("enable_xcore", true));
        // The toast text is the row id followed by update success or update fail.
        assertEquals("enable_xcore update success", ShadowToast.getTextOfLatestToast());

        // a row that keeps no data of its own can't take the value
        command(new Intent().putExtra("rowId", "amrowswitch").putExtra("on", true).putExtra("toast", true));
        assertEquals("amrowswitch update fail", ShadowToast.getTextOfLatestToast());

        // an unknown row, or a payload without a row, changes nothing
        ShadowToast.reset();
        command(new Intent().putExtra("rowId", "nosuchrow").putExtra("on", true).putExtra("toast", true));
        command(new Intent().putExtra("payload", "{\"on\":true}").putExtra("toast", true));
        assertNull(ShadowToast.getTextOfLatestToast());
        // enable_xcore is still false from the payload command above; neither command switched it
        // back on.
        assertFalse(preferences.getBoolean("enable_xcore", true));
    }
}
