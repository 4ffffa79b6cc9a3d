/*
 * Verifies that MGProgressbar's showProgress and hideProgress toggle both the widget's own
 * visibility and whether the animated drawable in its image view is running.
 */
package com.brivazo.uikit.progressbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MGProgressbarTest {

    @Test
    public void showStartsTheCircleAndHideStopsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MGProgressbar progressbar = new MGProgressbar(activity);
        // The drawable is fetched once and cast to Animatable, so the same instance is watched
        // across both calls; the cast assumes the image holds an animated drawable.
        Animatable circle = (Animatable) ((ImageView) progressbar
                .findViewById(ProgressbarIds.WidgetIds.image_view)).getDrawable();

        progressbar.showProgress();
        assertEquals(View.VISIBLE, progressbar.getVisibility());
        assertTrue(circle.isRunning());

        progressbar.hideProgress();
        assertEquals(View.GONE, progressbar.getVisibility());
        assertFalse(circle.isRunning());
    }
}
