/*
 * Drives the event-id validator under Robolectric and checks which ids make it start the prompt
 * activity, and that the prompt's negative button mutes an id. Every check goes through
 * nextPrompt, which empties the started-activity record of the application that analytics holds,
 * runs one validation, drains the main looper and returns the one activity started in response, or
 * null. The order matters: the mute is asserted last, after the same id has already prompted once.
 */
package com.brivazo.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TrackEventValidatorTest {

    @Before
    public void setUp() {
        // Runs before every test because nextPrompt reads the analytics manager's context and
        // casts it to Application.
        AnalyticsFixture.start();
    }

    private Intent nextPrompt(String eventId) {
        // started analytics may hold the application of an earlier test: read what it started
        Application app = (Application) AnalyticsManager.getInstance().context;
        // mMainThread is read by reflection to reach the ActivityThread whose instrumentation
        // records activity starts for that context.
        ActivityThread thread = ReflectionHelpers.getField(app.getBaseContext(), "mMainThread");
        // Shadow.extract gives the Robolectric shadow of that instrumentation, and
        // getNextStartedActivity pops recorded starts one at a time; it is called reflectively.
        ShadowInstrumentation instrumentation = Shadow.extract(thread.getInstrumentation());
        // Draining until null leaves the record empty, so whatever is returned at the end can only
        // have been started by this validation.
        while (ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivity") != null) {
            // what earlier work started
        }
        TrackEventValidator.getInstance().validateEvent(eventId);
        // Idling the main looper runs any work the validator posted there, so a prompt started
        // that way is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null here means validation started nothing, which is how the test recognises an id that
        // passes.
        return ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivity");
    }

    @Test
    public void rejectedIdOpensThePromptUntilMuted() {
        Intent prompt = nextPrompt("77001");
        // The prompt targets TrackEventValidatorAct and carries the rejected id in its event_id
        // extra.
        assertEquals(TrackEventValidatorAct.class.getName(), prompt.getComponent().getClassName());
        assertEquals("77001", prompt.getStringExtra("event_id"));

        // an h5 id outside the 016 range passes
        assertNull(nextPrompt("h5_020abc"));
        // An h5 id in the 016 range is rejected like a plain numeric id and opens the same prompt.
        assertEquals(TrackEventValidatorAct.class.getName(), nextPrompt("h5_016abc").getComponent().getClassName());

        // "don't show again" in the prompt mutes the id for good
        TrackEventValidatorAct act = Robolectric.buildActivity(TrackEventValidatorAct.class, prompt).setup().get();
        // ShadowAlertDialog returns the most recently shown dialog, which is the prompt's own
        // because setup() has just run the activity.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click also finishes the prompt activity once the looper has run.
        assertEquals(true, act.isFinishing());
        // The id that prompted at the start of the test now starts nothing.
        assertNull(nextPrompt("77001"));
    }
}
