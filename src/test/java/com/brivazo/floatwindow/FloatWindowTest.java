/*
 * Tests the FloatWindowManager instance under Robolectric. show() puts a FrameLayout preview into
 * livePopView through the PendingAction handed to requestShow. The tests then check the current
 * type, whether the window is attached, and which FloatViewListener callbacks a sequence of
 * synthetic touches produces. Both tests end with the window gone, one through hideAll and the
 * other through a dismissing drag.
 */
package com.brivazo.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.brivazo.floatwindow.callback.FloatViewListener;
import com.brivazo.floatwindow.callback.PendingAction;
import com.brivazo.floatwindow.view.FloatWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    private final FloatWindowManager manager = FloatWindowManager.getInstance();
    private final View preview = new FrameLayout(RuntimeEnvironment.getApplication());

    /** Shows the preview the way a host does: requestShow's action puts it into the window. */
    private void show() {
        manager.requestShow(new PendingAction() {
            @Override
            public void execute() {
                manager.livePopView.setPreview(preview);
                manager.showWindow();
            }
        }, FloatWindowType.video, false);
        // Runs work that requestShow posted to the main thread, so the action has placed the
        // preview before any assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void requestShowPutsThePreviewInTheWindowAndHideAllRemovesIt() {
        show();

        assertEquals(FloatWindowType.video, manager.getCurrentType());
        assertTrue(manager.hasPreview());
        assertSame(preview, manager.getPreviewView());
        assertTrue(manager.livePopView.isAttachedToWindow());
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The preview is not a direct child; it sits two containers deep inside livePopView, so
        // the check walks up three parents.
        assertSame(manager.livePopView, preview.getParent().getParent().getParent());

        // After hiding, the preview is detached from its parent as well, so it can be shown again
        // later.
        manager.hideAll();

        assertNull(manager.getCurrentType());
        assertFalse(manager.hasPreview());
        assertNull(preview.getParent());
        assertFalse(manager.livePopView.isAttachedToWindow());
    }

    @Test
    public void aTapAndADragOffTheEdgeReachTheListener() {
        final List<String> heard = new ArrayList<>();
        manager.setFloatViewListener(new FloatViewListener() {
            @Override
            public void onClick() {
                heard.add("click");
            }

            @Override
            public void onDismiss() {
                heard.add("dismiss");
            }
        });
        show();

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Moves only 4 px across and 2 px down from the press, small enough for the gesture to
        // count as a tap.
        touch(MotionEvent.ACTION_UP, 104, 102);
        ShadowLooper.idleMainLooper();
        assertEquals("[click]", heard.toString());

        // dragged right by more than its width: more than half of it is off screen
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Two moves carry the window 900 px and then another 1000 px right, far more than its
        // width.
        touch(MotionEvent.ACTION_MOVE, 1000, 100);
        touch(MotionEvent.ACTION_MOVE, 2000, 100);
        touch(MotionEvent.ACTION_UP, 2000, 100);
        // Advances the main looper by one second so delayed work started by the drag can finish
        // before the checks.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals("[click, dismiss]", heard.toString());
        assertNull(manager.getCurrentType());
        assertFalse(manager.livePopView.isAttachedToWindow());
    }

    /**
     * Sends a synthetic event with identical down and event times straight to livePopView; the
     * event is recycled right after dispatch, so nothing may keep a reference to it.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.setLocation(x, y);
        manager.livePopView.dispatchTouchEvent(event);
        event.recycle();
    }
}
