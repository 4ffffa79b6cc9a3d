/*
 * Drives PermissionRequest end to end under Robolectric. Each request starts PermissionActivity,
 * and the test builds that activity from the started intent and feeds it the system's answer
 * through onRequestPermissionsResult. The shared callback appends "granted" or "denied" to
 * outcome, so outcome is cleared before each new request. The cases depend on each other and run
 * in order: a granted camera request, a denied audio request, a repeat audio request that must
 * show the settings dialog, and a calendar request through requestWithDialog that is denied from
 * its negative button.
 */
package com.brivazo.mgpermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.brivazo.mgpermission.base.PermissionActivity;
import com.brivazo.mgpermission.base.PermissionGroups;
import com.brivazo.resources.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    /**
     * Collects callback words in call order, and each check compares the whole string. A second
     * callback would show up as joined text such as "granteddenied", so every assertEquals also
     * proves that exactly one callback fired.
     */
    private final StringBuilder outcome = new StringBuilder();
    private final PermissionRequest.RequestCallback callback = new PermissionRequest.RequestCallback() {
        @Override
        public void onSuccessful() {
            outcome.append("granted");
        }

        @Override
        public void onFailure() {
            outcome.append("denied");
        }
    };
    /**
     * The application that PermissionManager holds, so shadowOf reads started activities and grant
     * state on the same object the request uses.
     */
    private Application app;

    @Before
    public void setUp() {
        PermissionManager.init(RuntimeEnvironment.getApplication());
        // Taken from PermissionManager rather than RuntimeEnvironment, because only the first init
        // in the process is kept.
        app = (Application) PermissionManager.getContext();
    }

    /** Runs the PermissionActivity the request started, answering as the system would. */
    private PermissionActivity startedActivity() {
        // Runs posted main-thread work first. A request that starts its activity from a posted
        // task has then done so before getNextStartedActivity is read; otherwise the intent would
        // be null.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails at once if the request started some other component.
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so anything it shows on
        // start, such as the dialog in later cases, exists when this returns.
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    /**
     * Plays the system's reply by replaying the request code and permissions carried in the
     * activity's intent under KEY_REQUEST_CODE and KEY_INPUT_PERMISSIONS. It passes a single
     * result, so it only fits single-permission requests, which is what every request here makes;
     * a missing request code is read as 0.
     */
    private void answer(PermissionActivity activity, int result) {
        Intent intent = activity.getIntent();
        String[] permissions = intent.getStringArrayExtra("KEY_INPUT_PERMISSIONS");
        activity.onRequestPermissionsResult(intent.getIntExtra("KEY_REQUEST_CODE", 0), permissions,
                new int[] {result});
    }

    /**
     * One test: PermissionManager keeps the first context it is given for the whole process, so
     * every case runs on the same application.
     */
    @Test
    public void requestCallsBackGrantedOrDeniedAndDialogExplainsFirst() throws Exception {
        // what the app asks for at run time is declared (the system denies the rest without asking)
        List<String> declared = Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Checks the three PermissionGroups arrays against the manifest. The assertion message is
        // the group's contents, so a failure names the group that is incomplete.
        for (String[] group : new String[][] {PermissionGroups.phonePermissions,
                PermissionGroups.cameraPermissions, PermissionGroups.storagePermissions}) {
            assertTrue(Arrays.toString(group), declared.containsAll(Arrays.asList(group)));
        }

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        new PermissionRequest(callback, Manifest.permission.CAMERA).request();
        answer(startedActivity(), PackageManager.PERMISSION_GRANTED);
        // The callback is expected only after answer supplies PERMISSION_GRANTED.
        assertEquals("granted", outcome.toString());

        // Cleared so the next check sees only this request's callback.
        outcome.setLength(0);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        new PermissionRequest(callback, Manifest.permission.RECORD_AUDIO).request();
        answer(startedActivity(), PackageManager.PERMISSION_DENIED);
        assertEquals("denied", outcome.toString());
        // asked again after that denial: the prompt explains and offers settings
        new PermissionRequest(callback, Manifest.permission.RECORD_AUDIO).request();
        // The activity is started but not answered, because the expected result is the explanatory
        // dialog rather than a callback; outcome still holds "denied" here.
        startedActivity();
        // Reads the title and subtitle text views by resource id from the most recent dialog.
        assertEquals("权限申请", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        assertEquals("This permission is off. Allow it in Settings.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.subTitle)).getText().toString());

        outcome.setLength(0);
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        // requestWithDialog takes a title and a subtitle, and its first argument must appear as
        // the dialog title.
        new PermissionRequest(callback, Manifest.permission.READ_CALENDAR).requestWithDialog("Calendar", "To remind you");
        startedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Calendar", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Nothing may be reported while the dialog is still open.
        assertEquals("", outcome.toString());
        // The negative button alone must end the request as denied; no system answer is supplied.
        dialog.findViewById(R.id.negativeButton).performClick();
        assertEquals("denied", outcome.toString());
    }
}
