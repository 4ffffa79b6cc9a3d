/*
 * Shows a text tag in a FrameLayout parent that the user can drag and flip inside the bounds
 * rectangle inherited from TransformView. The tag's position is held only in the left and top
 * margins of its FrameLayout.LayoutParams, while the Rect space gives the distance from the
 * arrow's anchor point to each edge. onSizeChanged fills space; flip and moveBy then update
 * margins and space together, and exportData turns the anchor position into percentages of bounds.
 */
package com.brivazo.transformersdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivazo.transformersdk.data.TagData;

public class TagView extends TransformView {
    private Drawable frontDrawable;
    private Drawable backDrawable;
    private boolean flipped;
    /**
     * Shared by all TagViews; each constructor overwrites it with the slop of its own context.
     */
    private static int touchSlop;
    // space around the tag text on each side, not the padding of the view;
    // swapped when the tag flips.
    private Rect space;

    private boolean dragging;

    private TagData tagData;

    private TextView tagText;

    /**
     * One instance per view, so removeCallbacks cancels exactly the task posted on ACTION_DOWN.
     */
    private LongPressRunnable longPressTask;

    /**
     * Shows the data's content on the tag background, at the stage's top-left until it is moved.
     */
    public TagView(Context context, TagData data) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setTagData(data);
        space = new Rect();
        frontDrawable = getResources().getDrawable(ResourceIds.DrawableIds.lightly_tag_bg_normal);
        backDrawable = getResources().getDrawable(ResourceIds.DrawableIds.lightly_tag_bg_flipped);
        longPressTask = new LongPressRunnable();
        longPressTask.owner = this;

        tagText = new TextView(context);
        tagText.setText(data.content);
        tagText.setTextColor(Color.parseColor(data.textColor));
        tagText.setBackgroundDrawable(frontDrawable);
        addView(tagText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // flip, moveBy and exportData cast these params to FrameLayout.LayoutParams and position
        // the tag through their margins.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Puts the anchor, the point the arrow starts from, in the middle of the arrow's side, or of
     * the opposite side once flipped; space holds its distance to each edge.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        DIRECTION d = DIRECTION.values()[tagData.arrowDirection];
        // True when the anchor is on the left or top edge: LEFT and UP put it there unflipped,
        // RIGHT and DOWN put it there flipped.
        boolean atStart = (d == DIRECTION.LEFT || d == DIRECTION.UP) != flipped;
        if (d == DIRECTION.LEFT || d == DIRECTION.RIGHT) {
            // Example: LEFT, unflipped, w 120, h 41 gives left 0, top 20, right 120, bottom 21;
            // left plus right always equals w, and top plus bottom equals h.
            space.set(atStart ? 0 : w, h / 2, atStart ? w : 0, h - h / 2);
        } else {
            space.set(w / 2, atStart ? 0 : h, w - w / 2, atStart ? h : 0);
        }
    }

    @Override
    public void flip() {
        if (tagData == null) {
            Log.w("Tag.java", "No data can be used to trigger operation flip!");
            return;
        }

        // trigger operation flip state
        super.flip();

        flipped = !flipped;
        TagData data = tagData;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        DIRECTION d = DIRECTION.values()[data.arrowDirection];
        // Each branch shifts the margin by the tag's length on the arrow axis so the anchor stays
        // put, then swaps the two space values. Example: LEFT now flipped, leftMargin 200, space
        // left 0 and right 120: leftMargin becomes 80 and space left 120, so the anchor is still
        // at 200.
        if ((d == DIRECTION.LEFT && flipped)
                || (d == DIRECTION.RIGHT && !flipped)) {
            // If the shift would cross x 0, the margin stops at 0 and the anchor moves instead;
            // leftMargin 50 with width 120 gives 0.
            if (space.right >= params.leftMargin + space.left) {
                params.leftMargin = 0;
            } else {
                params.leftMargin -= space.right;
            }
            // The swap keeps space matching the side the text now sits on. Later moveBy and
            // exportData read it.
            int temp = space.left;
            space.left = space.right;
            space.right = temp;
        } else if ((d == DIRECTION.LEFT && !flipped)
                || (d == DIRECTION.RIGHT && flipped)) {
            // When shifting right by space.left would put the right edge at or past
            // bounds.width(), the margin is pinned so the right edge sits there; otherwise the
            // anchor keeps its place.
            if (space.left >= bounds.width() - params.leftMargin - space.left) {
                params.leftMargin = bounds.width() - space.right - space.left;
            } else {
                params.leftMargin += space.left;
            }
            int temp = space.left;
            space.left = space.right;
            space.right = temp;
        } else if ((d == DIRECTION.DOWN && flipped)
                || (d == DIRECTION.UP && !flipped)) {
            if (space.top >= bounds.height() - params.topMargin - space.top) {
                params.topMargin = bounds.height() - space.bottom - space.top;
            } else {
                params.topMargin += space.top;
            }
            int temp = space.top;
            space.top = space.bottom;
            space.bottom = temp;
        } else if ((d == DIRECTION.DOWN && !flipped)
                || (d == DIRECTION.UP && flipped)) {
            if (space.bottom >= params.topMargin + space.top) {
                params.topMargin = 0;
            } else {
                params.topMargin -= space.bottom;
            }
            int tmp = space.top;
            space.top = space.bottom;
            space.bottom = tmp;
        }

        if (flipped) {
            tagText.setBackgroundDrawable(backDrawable);
        } else {
            tagText.setBackgroundDrawable(frontDrawable);
        }

        // The margins changed only in the params object, so a layout pass is needed to place the
        // tag.
        requestLayout();
        postInvalidate();
    }

    @Override
    public void moveBy(int tx, int ty) {
        // try to move
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // T holds the left margin and L the top margin; R and B are the right and bottom edges,
        // since the sides of space add up to the tag size.
        int L = params.topMargin;
        int T = params.leftMargin;
        int R = T + space.left + space.right;
        int B = L + space.top + space.bottom;
        // Clamps the step so the tag stays inside bounds. Example: bounds right 1080, T 900, tag
        // width 120, tx 100: R is 1020, so tx shrinks to 60.
        if (tx < 0) {
            // move left
            if (T + tx < bounds.left) {
                tx = bounds.left - T;
            }
        } else if (tx >= 0) {
            // move right
            if (R + tx > bounds.right) {
                tx = bounds.right - R;
            }
        }
        if (ty < 0) {
            if (L + ty < bounds.top) {
                ty = bounds.top - L;
            }
        } else if (ty >= 0) {
            if (B + ty > bounds.bottom) {
                ty = bounds.bottom - B;
            }
        }
        // move operation
        super.moveBy(tx, ty);

        params.leftMargin += tx;
        params.topMargin += ty;

        requestLayout();
    }

    /**
     * Tags ignore scale and rotation, and skipping super keeps such events from being reported to
     * the stage.
     */
    @Override
    public void onScaleChanged(float ratio) {
        // don't process scale event.
    }

    @Override
    public void onRotationChanged(float degree) {
        // don't process rotation event.
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEditable()) {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();
        // Screen coordinates, because the view moves under the finger while dragging and its own
        // coordinates would shift with it.
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        if (action == MotionEvent.ACTION_DOWN) {
            setSelectedState(true);
            dragging = false;
            postDelayed(longPressTask, 600);

            lastX = rawX;
            downX = rawX;
            lastY = rawY;
            downY = rawY;
        } else if (action == MotionEvent.ACTION_MOVE) {
            int dx = rawX - lastX;
            int dy = rawY - lastY;
            // Dragging starts once the finger has gone touchSlop from the down point on either
            // axis; steps before that are dropped, since lastX and lastY still advance on every
            // event.
            if (!dragging
                    && (Math.abs(rawX - downX) >= touchSlop || Math.abs(rawY
                            - downY) >= touchSlop)) {
                dragging = true;
            }
            if (dragging) {
                removeCallbacks(longPressTask);
                moveBy(dx, dy);
            }

            lastX = rawX;
            lastY = rawY;
        } else if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            downX = downY = lastX = lastY = 0;
            removeCallbacks(longPressTask);
        }

        // When editable, every event is consumed, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    private void onLongPress() {
        performLongClick();
    }

    private class LongPressRunnable implements Runnable {
        TagView owner;

        @Override
        public void run() {
            owner.onLongPress();
        }
    }

    @Override
    protected void notifyEditState(boolean selected) {
        super.notifyEditState(selected);
    }

    protected int getSpaceTop() {
        return space.top;
    }

    protected int getSpaceLeft() {
        return space.left;
    }

    protected int getSpaceRight() {
        return space.right;
    }

    protected int getSpaceBottom() {
        return space.bottom;
    }

    public int getTagWidth() {
        return tagText == null ? 0 : tagText.getMeasuredWidth();
    }

    public int getTagHeight() {
        return tagText == null ? 0 : tagText.getMeasuredHeight();
    }

    protected void setTagData(TagData data) {
        // Keeps the clone rather than the argument, so exportData writes into this view's own
        // object and not the caller's.
        this.tagData = data.clone();
    }

    @Override
    public Object exportData() {
        tagData.flipped = flipped;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // The anchor's position, not the tag's corner, is exported. Example: leftMargin 80,
        // space.left 120 and bounds width 800 give x = 200 / 800 * 100 = 25.
        float w = params.leftMargin + space.left;
        float h = params.topMargin + space.top;
        w = w / bounds.width() * 100;
        h = h / bounds.height() * 100;
        tagData.x = w;
        tagData.y = h;
        return tagData.clone();
    }
}
