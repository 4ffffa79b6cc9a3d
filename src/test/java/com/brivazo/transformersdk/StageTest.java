/*
 * Places transformable views on a Stage inside a Robolectric activity, moves them with synthetic
 * touch events, and checks their translation, margins and exported data. Views go through put,
 * which adds one, makes it editable and runs the main looper so it is laid out. drag sends a down,
 * one move and an up, then runs the looper again. A global listener records operation callbacks in
 * order, so tests can see which ones a gesture fired.
 */
package com.brivazo.transformersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.brivazo.transformersdk.data.LightlyTagData;
import com.brivazo.transformersdk.data.StickerData;
import com.brivazo.transformersdk.data.TagData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StageTest {
    private Activity activity;
    private Stage stage;
    /**
     * Filled by the global operation listener set in setUp; JUnit builds a new instance per test,
     * so each test starts with an empty list.
     */
    private final List<String> operations = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        stage = new Stage(activity);
        activity.setContentView(stage);
        TransformView.setOnGlobalOperationListener(new TransformView.GlobalOperationListener() {
            public void onOperation() {
                operations.add("operation");
            }

            public void onOperationCancel() {
                operations.add("cancel");
            }

            public void onOperationStart() {
                operations.add("start");
            }

            public void onOperationEnd() {
                operations.add("end");
            }
        });
    }

    /**
     * Idling the main looper lets layout finish, so sizes and positions read after put reflect the
     * laid-out view.
     */
    private <T extends TransformView> T put(T view) {
        stage.addView(view);
        view.setEditable(true);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Single-pointer event at stage coordinates, dispatched through the stage so it and its
        // children decide who handles it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        stage.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A 100 by 60 sticker with a solid red content view; the touch points in the tests assume this
     * content sits at the stage's centre.
     */
    private Sticker sticker() {
        StickerData data = new StickerData();
        data.w = 100;
        data.h = 60;
        data.thumb = "http://img.example/sticker/heart_01.png";
        View content = new View(activity);
        content.setBackgroundColor(Color.RED);
        return put(new Sticker(activity, data, content));
    }

    @Test
    public void stickerMovesScalesAndRotatesByTouch() {
        Sticker sticker = sticker();
        float centerX = stage.getWidth() / 2f;
        float centerY = stage.getHeight() / 2f;
        // The view is 24 wider than its 100-wide content.
        assertEquals(124, sticker.getWidth());

        drag(centerX, centerY, centerX + 40, centerY + 30);
        assertEquals(40f, sticker.getTranslationX(), 0f);
        assertEquals(30f, sticker.getTranslationY(), 0f);
        // A sticker drag fires start, operation and end, in that order.
        assertEquals("[start, operation, end]", operations.toString());

        // the transform handle sits on the content's bottom-right corner, 50,30 from its centre;
        // pulled to -60,100 it lies twice as far and a quarter turn further round
        centerX += 40;
        centerY += 30;
        drag(centerX + 50, centerY + 30, centerX - 60, centerY + 100);

        StickerData state = (StickerData) sticker.exportData();
        assertEquals(2f, state.scale, 0.001f);
        assertEquals(90f, state.degree, 0.001f);
        // Exported translation is the pixel offset divided by the stage size, so 40 px becomes 40
        // / width.
        assertEquals(40f / stage.getWidth(), state.translateX, 0.0001f);
        assertEquals(30f / stage.getHeight(), state.translateY, 0.0001f);
        assertFalse(state.isHFlipped);
        assertEquals("http://img.example/sticker/heart_01.png", state.thumb);
    }

    @Test
    public void stickerWithAShortThumbMovesByTouch() {
        StickerData data = new StickerData();
        data.w = 100;
        data.h = 60;
        data.thumb = "a.png";
        View content = new View(activity);
        content.setBackgroundColor(Color.RED);
        Sticker sticker = put(new Sticker(activity, data, content));
        float centerX = stage.getWidth() / 2f;
        float centerY = stage.getHeight() / 2f;

        drag(centerX, centerY, centerX + 40, centerY + 30);
        assertEquals(40f, sticker.getTranslationX(), 0f);
        assertEquals(30f, sticker.getTranslationY(), 0f);
    }

    @Test
    public void stickerScaleStopsAtItsLimitAndTheCloseHandleTakesItOff() {
        Sticker sticker = sticker();
        float centerX = stage.getWidth() / 2f;
        float centerY = stage.getHeight() / 2f;

        // pulled onto the centre: far below the smallest scale
        drag(centerX + 50, centerY + 30, centerX + 5, centerY + 3);
        // The handle ends at (5,3) from the centre, a tenth of its (50,30) distance; the requested
        // scale of 0.1 is raised to the floor of 0.3.
        assertEquals(0.3f, ((StickerData) sticker.exportData()).scale, 0.001f);

        // the close handle sits on the content's top-left corner
        Sticker second = sticker();
        // Both stickers share the centre; the assertions expect the touch to remove the later one
        // and leave the first on the stage.
        touch(MotionEvent.ACTION_DOWN, centerX - 50, centerY - 30);
        touch(MotionEvent.ACTION_UP, centerX - 50, centerY - 30);
        assertNull(second.getParent());
        assertEquals(1, stage.getChildCount());
    }

    @Test
    public void tagMovesByTouchWithinTheStageAndExportsItsAnchor() {
        TagData data = new TagData();
        data.content = "Denim jacket";
        data.arrowDirection = DIRECTION.LEFT.ordinal();
        TagView tag = put(new TagView(activity, data));
        int w = tag.getWidth();
        int h = tag.getHeight();
        assertTrue(w > 0 && h > 0);

        // Grabbing the tag at its middle and moving by 50,40 shifts its margins from 0,0 by the
        // same amount.
        drag(w / 2f, h / 2f, w / 2f + 50, h / 2f + 40);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tag.getLayoutParams();
        assertEquals(50, params.leftMargin);
        assertEquals(40, params.topMargin);
        // A tag drag fires only operation, with no start or end.
        assertEquals("[operation]", operations.toString());
        // scale and rotation leave a tag as it is
        tag.onScaleChanged(2f);
        tag.onRotationChanged(45f);

        TagData state = (TagData) tag.exportData();
        // Tag x is the left margin as a percentage of stage width, so 50 px gives 50*100/width; y
        // adds the tag's integer half height, placing the anchor at its vertical middle.
        assertEquals(50f * 100 / stage.getWidth(), state.x, 0.001f);
        assertEquals((40f + h / 2) * 100 / stage.getHeight(), state.y, 0.001f);
        assertEquals("Denim jacket", state.content);

        // dragged past the top-left corner it stops at the stage's edge
        drag(60, 50, -200, -300);
        assertEquals(0, params.leftMargin);
        assertEquals(0, params.topMargin);
    }

    @Test
    public void lightlyTagMovesByTouchFlipsAndClicks() {
        LightlyTagData data = new LightlyTagData();
        data.text = "Summer";
        LightlyTagView tag = put(new LightlyTagView(activity, data));
        int w = tag.getWidth();
        int h = tag.getHeight();
        List<String> clicks = new ArrayList<>();
        tag.setOnClickListener(v -> clicks.add("click"));

        drag(w / 2f, h / 2f, w / 2f + 70, h / 2f + 20);
        // A drag does not count as a click.
        assertTrue(clicks.isEmpty());
        // The tag now lies 70,20 further on, so this tap hits its middle.
        touch(MotionEvent.ACTION_DOWN, 70 + w / 2f, 20 + h / 2f);
        touch(MotionEvent.ACTION_UP, 70 + w / 2f, 20 + h / 2f);
        assertEquals("[click]", clicks.toString());

        LightlyTagData state = (LightlyTagData) tag.exportData();
        // The same percentage conversion as for TagView: x from the left edge, y at mid-height.
        assertEquals(70f * 100 / stage.getWidth(), state.posX, 0.001f);
        assertEquals((20f + h / 2) * 100 / stage.getHeight(), state.posY, 0.001f);
        assertFalse(state.reverse);

        // flipped, the anchor stays where it was: the tag now ends at it
        tag.flip();
        shadowOf(Looper.getMainLooper()).idle();
        state = (LightlyTagData) tag.exportData();
        assertTrue(state.reverse);
        // Half a percentage point of slack is allowed for posX after the flip.
        assertEquals(70f * 100 / stage.getWidth(), state.posX, 0.5f);
    }

    @Test
    public void selectingOneViewDeselectsTheOther() {
        Sticker sticker = sticker();
        LightlyTagData data = new LightlyTagData();
        data.text = "Brand";
        LightlyTagView tag = put(new LightlyTagView(activity, data));

        // Selecting the tag must clear the sticker's selection, leaving one selected view.
        sticker.setSelectedState(true);
        tag.setSelectedState(true);
        assertFalse(sticker.selected);
        assertTrue(tag.selected);
    }
}
