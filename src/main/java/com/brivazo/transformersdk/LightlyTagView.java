/*
 * Shows a tag as an icon beside a text bubble, laid out with relative rules inside the view and
 * placed on its parent through FrameLayout margins. While the tag is editable, onTouchEvent
 * selects it on press, posts a long-press task for 600 ms, turns raw screen movement past the
 * touch slop into moveBy calls that shift the margins inside bounds, and clicks on a release that
 * neither dragged nor long-pressed. flip moves the icon to the other side of the text and shifts
 * the left margin so the icon end keeps its stage position where bounds allow. exportData reports
 * that icon end and the vertical centre as percentages of bounds.
 */
package com.brivazo.transformersdk;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivazo.transformersdk.anim.AnimationController;
import com.brivazo.transformersdk.data.LightlyTagData;

/**
 * Lightly Tag
 */
public class LightlyTagView extends TransformView {
    /**
     * Set from the platform's scaled touch slop; a move within it neither starts a drag nor
     * cancels the pending long press.
     */
    private static int touchSlop = 0;

    /**
     * Posted on press and removed on release or once a drag starts, so it runs only for a press
     * held 600 ms without dragging; owner is set right after construction.
     */
    private class LongPressTask implements Runnable {
        LightlyTagView owner;

        @Override
        public void run() {
            owner.triggerLongPress();
        }
    }

    private LongPressTask longPressTask;
    private boolean dragging;
    private boolean longPressed;

    /**
     * A private copy made by setTagData; exportData writes the position and reverse flag into it
     * before returning a clone.
     */
    private LightlyTagData tagData;
    /**
     * False puts the icon left of the text and true puts it right; flip toggles it, and the layout
     * rules, padding, background and margin shift all follow from it.
     */
    private boolean flipped;
    protected TextView textView;
    private View iconView;

    private View extraView;
    private View[] siblingViews;

    /**
     * 4 dp in pixels, the space between icon and text on whichever side of the text faces the
     * icon.
     */
    private int marginGap;

    private boolean needAnimation;

    private AnimationController attachListener;

    /**
     * An icon for the data's group with the data's text beside it, at the stage's top-left until
     * it is moved.
     */
    public LightlyTagView(Context context, LightlyTagData data) {
        super(context);
        setTagData(data);
        longPressTask = new LongPressTask();
        longPressTask.owner = this;
        siblingViews = new View[0];
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());

        // groupId 1 picks the people icon and any other value the brand icon; applyPadding uses
        // the same test for the text indent.
        iconView = new ImageView(context);
        iconView.setId(View.generateViewId());
        ((ImageView) iconView).setImageResource(data.groupId == 1
                ? ResourceIds.DrawableIds.lightly_tag_people_icon
                : ResourceIds.DrawableIds.lightly_tag_brand_icon);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        iconParams.addRule(CENTER_VERTICAL, TRUE);
        addView(iconView, iconParams);

        textView = new TextView(context);
        textView.setId(View.generateViewId());
        textView.setText(data.text);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(ResourceIds.DrawableIds.lightly_tag_bg_normal);
        // Text sits right of the icon with marginGap between them; flip swaps these rules.
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RIGHT_OF, iconView.getId());
        textParams.leftMargin = marginGap;
        addView(textView, textParams);
        // Must come after setTagData and the text view's creation, since the indent depends on
        // tagData.groupId and the padding goes on textView.
        applyPadding();
        // The tag's stage position lives in the left and top margins of these wrap-content params,
        // which moveBy, flip and exportData read and write.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Pads the bubble 5 dp above and below, with an indent on the side facing the icon (15 dp for
     * groupId 1, otherwise 25 dp) and 6 dp on the far side. Example: an unflipped brand tag at
     * density 2 gets left 50, top 10, right 12, bottom 10.
     */
    private void applyPadding() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int top = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, dm);
        int bottom = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6, dm);
        int indent = 0;
        if ( tagData.groupId == 1 ) {
            indent = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 15, dm);
        } else {
            indent = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 25, dm);
        }

        if ( !flipped ) {
            textView.setPadding(indent, top, bottom, top);
        } else {
            textView.setPadding(bottom, top, indent, top);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        if ( attachListener != null && needAnimation ) {
            attachListener.resume();
        }

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if ( attachListener != null && needAnimation ) {
            attachListener.pause();
        }

        super.onDetachedFromWindow();
    }

    /**
     * This and onRotationChanged are empty and skip super, so reported scale and rotation changes
     * leave the tag's size and angle as they are.
     */
    @Override
    public void onScaleChanged(float scaleFactor) {
        // do nothing
    }

    @Override
    public void onRotationChanged(float rotation) {
        // do nothing
    }

    @Override
    protected void notifyEditState(boolean editable) {
        super.notifyEditState(editable);
    }

    /**
     * Anchors on the icon end: the left margin, plus the measured width when flipped, and the
     * vertical centre, each divided by bounds and scaled to 0 to 100. Example: flipped, leftMargin
     * 100, width 200 and bounds 1000 wide give posX 30. The height is halved in integer math
     * before the addition.
     */
    @Override
    public Object exportData() {
        tagData.reverse = flipped;
        // The cast needs the FrameLayout params the constructor sets.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        float posX = params.leftMargin + (flipped ? getMeasuredWidth() : 0);
        posX = posX / bounds.width();
        float posY = params.topMargin + getMeasuredHeight() / 2;
        posY = posY / bounds.height();
        tagData.posX = posX * 100;
        tagData.posY = posY * 100;
        return tagData.clone();
    }

    /**
     * Works in raw screen coordinates, which stay steady while moveBy shifts the tag under the
     * finger. Returns true for every event while editable, so the tag receives the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if ( !isEditable() ) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        if ( action == MotionEvent.ACTION_DOWN ) {
            setSelectedState(true);
            dragging = false;
            longPressed = false;
            if ( isLongClickable() ) {
                // Fires triggerLongPress after 600 ms unless a move past the slop or a release
                // removes it first.
                postDelayed(longPressTask, 600);
            }
            lastX = x;
            downX = x;
            lastY = y;
            downY = y;
        } else if ( action == MotionEvent.ACTION_MOVE ) {
            // Delta since the previous event, so each moveBy applies only the new movement.
            int txMove = x - lastX;
            int tyMove = y - lastY;
            if ( !dragging ) {
                // A drag starts once either axis is touchSlop from the press point and stays on
                // for the gesture; e.g. with slop 8, a press at (100,100) and a move to (103,108)
                // start it.
                if ( (Math.abs(x - downX) >= touchSlop || Math.abs(y - downY) >= touchSlop) ) {
                    dragging = true;
                }
            }
            if ( dragging ) {
                if ( isLongClickable() ) {
                    removeCallbacks(longPressTask);
                }
                moveBy(txMove, tyMove);
            }
            lastX = x;
            lastY = y;
        } else if ( action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP ) {
            downX = downY = lastY = lastX = 0;
            if ( isLongClickable() ) {
                removeCallbacks(longPressTask);
            }
            // A click needs an UP with no drag, no fired long press and a clickable view; CANCEL
            // never clicks.
            if ( action == MotionEvent.ACTION_UP && !dragging && !longPressed && isClickable() ) {
                performClick();
            }
        }
        return true;
    }

    /**
     * Clamps the offsets so the tag's measured box stays inside bounds, then passes the clamped
     * values to super and adds them to the margins. Here origY holds the left margin and origX the
     * top margin. Example: bounds.left 0, leftMargin 10 and offsetX -30 give -10. A zero offset is
     * left alone unless the box already overhangs, in which case it pulls the box back.
     */
    @Override
    public void moveBy(int offsetX, int offsetY) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int origX = params.topMargin;
        int origY = params.leftMargin;
        int realRight = origY + getMeasuredWidth();
        int realBottom = origX + getMeasuredHeight();
        if ( offsetX < 0 ) {
            if ( origY + offsetX < bounds.left ) {
                offsetX = bounds.left - origY;
            }
        } else if ( offsetX >= 0 ) {
            if ( realRight + offsetX > bounds.right ) {
                offsetX = bounds.right - realRight;
            }
        }
        if ( offsetY < 0 ) {
            if ( origX + offsetY < bounds.top ) {
                offsetY = bounds.top - origX;
            }
        } else if ( offsetY >= 0 ) {
            if ( realBottom + offsetY > bounds.bottom ) {
                offsetY = bounds.bottom - realBottom;
            }
        }
        super.moveBy(offsetX, offsetY);
        params.leftMargin += offsetX;
        params.topMargin += offsetY;
        requestLayout();
    }

    @Override
    public void flip() {
        super.flip();
        flipped = !flipped;
        tagData.reverse = flipped;

        // addRule with 0 removes a rule, so each branch clears a child's old horizontal anchor
        // before setting the new one.
        RelativeLayout.LayoutParams textLayout = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        RelativeLayout.LayoutParams iconLayout = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        RelativeLayout.LayoutParams exLayout = null;
        if ( extraView != null ) {
            exLayout = (RelativeLayout.LayoutParams) extraView.getLayoutParams();
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int deltaGap = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, dm);

        // Unflipped: icon at the left edge and text right of it; extraView, when set, also right
        // of the icon with a 16 dp gap.
        if ( !flipped ) {
            iconLayout.addRule(RelativeLayout.RIGHT_OF, 0);
            iconLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

            textLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            textLayout.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
            textLayout.leftMargin = marginGap;
            textLayout.rightMargin = 0;

            if ( exLayout != null ) {
                exLayout.addRule(RelativeLayout.LEFT_OF, 0);
                exLayout.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
                exLayout.rightMargin = 0;
                exLayout.leftMargin = deltaGap;
            }
        } else {
            // Flipped: text at the left edge and icon right of the text; extraView, when set, left
            // of the icon with a 16 dp gap.
            textLayout.addRule(RelativeLayout.RIGHT_OF, 0);
            textLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            textLayout.rightMargin = marginGap;
            textLayout.leftMargin = 0;

            iconLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            iconLayout.addRule(RelativeLayout.RIGHT_OF, textView.getId());

            if ( exLayout != null ) {
                exLayout.addRule(RelativeLayout.RIGHT_OF, 0);
                exLayout.addRule(RelativeLayout.LEFT_OF, iconView.getId());
                exLayout.leftMargin = 0;
                exLayout.rightMargin = deltaGap;
            }
        }

        textView.setBackgroundResource(flipped ? ResourceIds.DrawableIds.lightly_tag_bg_flipped
                : ResourceIds.DrawableIds.lightly_tag_bg_normal);
        // Re-pads so the indent moves to the side that now faces the icon.
        applyPadding();

        // Each sibling view follows the icon: left edge when unflipped, right of the text when
        // flipped.
        for ( View siblingView : siblingViews ) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) siblingView.getLayoutParams();
            if ( !flipped ) {
                params.addRule(RelativeLayout.RIGHT_OF, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.RIGHT_OF, textView.getId());
            }
        }

        int bwidth = bounds.width();

        // Measured before the relayout requested below; padding and margins only swap sides, so
        // the tag's width is taken as unchanged.
        int requireWidth = getMeasuredWidth();

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Shifts the left margin by one tag width so the icon end stays put. Unflipping moves
        // right, pinned to bounds width minus the tag width when less than a full width remains to
        // the right; flipping moves left, floored at 0. Example: bounds 1000 wide, tag 200,
        // flipped at leftMargin 300 (icon end 500); unflipping gives leftMargin 500.
        if ( !flipped ) {
            if ( bwidth - (layoutParams.leftMargin + requireWidth) >= requireWidth ) {
                layoutParams.leftMargin += requireWidth;
            } else {
                layoutParams.leftMargin = bwidth - requireWidth;
            }
        } else {
            if ( layoutParams.leftMargin >= requireWidth ) {
                layoutParams.leftMargin -= requireWidth;
            } else {
                layoutParams.leftMargin = 0;
            }
        }

        requestLayout();
        postInvalidate();
    }

    /**
     * Marks the press as long so the coming UP does not also click.
     */
    private void triggerLongPress() {
        longPressed = true;
        performLongClick();
    }

    /**
     * Measured sizes, so 0 until the tag has been measured.
     */
    public int getTagWidth() {
        return getMeasuredWidth();
    }

    public int getTagHeight() {
        return getMeasuredHeight();
    }

    /**
     * Read only on attach and detach, to decide whether attachListener resumes or pauses.
     */
    public void setNeedAnimation(boolean needAnimation) {
        this.needAnimation = needAnimation;
    }

    /**
     * Keeps data.clone() rather than the caller's object; applyPadding and exportData read this
     * copy.
     */
    protected void setTagData(LightlyTagData data) {
        tagData = data.clone();
    }

}
