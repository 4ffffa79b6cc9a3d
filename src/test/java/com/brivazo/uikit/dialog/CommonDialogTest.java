/*
 * Builds a CommonDialog through its builder, shows it on a Robolectric activity, and checks that
 * the texts land in the title, body and button views and that button clicks reach the listener.
 * The positive button reports its click without closing the dialog, while the negative one reports
 * and closes it.
 */
package com.brivazo.uikit.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.brivazo.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    @Test
    public void builtDialogShowsItsTextsAndReportsButtonClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonDialog dialog = new CommonDialog.Builder(activity)
                .setTitle("Storage")
                .setBodyText("Allow access to photos?")
                .setPositiveButton("Allow")
                .setNegativeButton("Deny")
                .create();
        final List<String> clicks = new ArrayList<>();
        // The listener is set after create and before show; each callback appends a tag, so the
        // order of clicks can be checked.
        dialog.setListener(new CommonDialog.ButtonClickListener() {
            @Override
            public void onOKButtonClick(CommonDialog d) {
                clicks.add("ok");
            }

            @Override
            public void onCancelButtonClick(CommonDialog d) {
                clicks.add("cancel");
            }
        });
        dialog.show();

        assertEquals("Storage", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Allow access to photos?", ((TextView) dialog.findViewById(R.id.subTitle)).getText().toString());
        assertEquals("Allow", ((TextView) dialog.findViewById(R.id.positiveButton)).getText().toString());

        dialog.findViewById(R.id.positiveButton).performClick();
        // The dialog is still showing after the positive click, so that button does not dismiss
        // it.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.negativeButton).performClick();
        // Each callback ran once, in click order.
        assertEquals("[ok, cancel]", clicks.toString());
        assertFalse(dialog.isShowing());
    }
}
