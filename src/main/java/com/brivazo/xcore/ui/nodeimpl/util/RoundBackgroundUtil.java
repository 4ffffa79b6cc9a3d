/*
 * Draws a node's background colour and border as rounded rectangles. setDrawAttr reads colour,
 * radius and border width from the style, and syncPosition reads the box size. Both recompute the
 * rectangles, so they may be called in either order before drawBackground and drawBorder. reset
 * clears the paints, rectangles and flags so nothing is drawn until setDrawAttr runs again.
 */
package com.brivazo.xcore.ui.nodeimpl.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.brivazo.xcore.ui.shadow.ShadowNode;

public class RoundBackgroundUtil {

    private boolean needBgColor = true;
    private boolean needBorder = false;
    private boolean needInnerBorder = false;

    private float mBackgroundRadius = 0;
    private float mBorderRadius = 0;
    private float mBorderWidth = 0;
    private float mWidth = 0;
    private float mHeight = 0;

    /**
     * mEdge insets the border rectangle by half the outer stroke, because a stroke is centred on
     * its path; mHelperEdge does the same for the inner stroke.
     */
    private float mEdge = 0;
    private float mHelperEdge = 0;

    //画笔
    private Paint mBackgroundPaint;
    private RectF mBackgroundRectF;
    private Paint mBorderPaint;
    private RectF mBorderRectF;
    private Paint mInnerBorderPaint;
    private RectF mInnerBorderRectF;


    public RoundBackgroundUtil() {
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundRectF = new RectF();
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderRectF = new RectF();
        mInnerBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerBorderRectF = new RectF();
    }

    public void drawBackground(Canvas canvas){
        // Skipped when the style has no background colour or the box has zero width or height.
        if (needBgColor && mWidth != 0 && mHeight != 0) {
            canvas.drawRoundRect(mBackgroundRectF, mBackgroundRadius, mBackgroundRadius, mBackgroundPaint);
        }
    }

    public void drawBorder(Canvas canvas) {
        if(needBorder && mWidth != 0 && mHeight != 0) {
            //自绘背景边框
            canvas.drawRoundRect(mBorderRectF, mBorderRadius, mBorderRadius, mBorderPaint);

            if(needInnerBorder){
                // 边框宽度大于圆角时补画内层边框
                canvas.drawRect(mInnerBorderRectF, mInnerBorderPaint);
            }
        }
    }

    public void setDrawAttr(ShadowNode cssShadowNode) {
        // 重设背景颜色
        if (cssShadowNode.getStyle().backgroundColor != 0) {
            needBgColor = true;
            mBackgroundPaint.setColor(cssShadowNode.getStyle().backgroundColor);
        } else {
            needBgColor = false;
        }

        //重设圆角
        if (cssShadowNode.getStyle().borderRadius > 0) {
            mBackgroundRadius = cssShadowNode.getStyle().borderRadius;
        } else {
            mBackgroundRadius = 0;
        }

        //重设边框
        if (cssShadowNode.getStyle().borderWidth > 0) {
            needBorder = true;
            // Both border strokes take the style's color value.
            mBorderPaint.setColor(cssShadowNode.getStyle().color);
            mBorderPaint.setAntiAlias(true);
            mBorderPaint.setStrokeWidth(cssShadowNode.getStyle().borderWidth);
            mBorderPaint.setStyle(Paint.Style.STROKE);

            mBorderWidth = cssShadowNode.getStyle().borderWidth;
            mEdge = mBorderWidth / 2;

            // A border wider than the radius is split in two: the outer stroke is only as wide as
            // the radius and follows the rounded corner, and a square inner stroke fills the rest.
            // Border 10 and radius 4 give an outer stroke covering 0 to 4 (inset 2, radius 2) and
            // an inner stroke of width 6 centred at 7, covering 4 to 10.
            if (mBorderWidth > mBackgroundRadius) {
                needInnerBorder = true;
                mBorderRadius = mBackgroundRadius/2;
                mBorderPaint.setStrokeWidth(mBackgroundRadius);
                mEdge = mBackgroundRadius/2;
                mInnerBorderPaint.setColor(cssShadowNode.getStyle().color);
                mInnerBorderPaint.setAntiAlias(true);
                mInnerBorderPaint.setStrokeWidth(mBorderWidth - mBackgroundRadius);
                mInnerBorderPaint.setStyle(Paint.Style.STROKE);

                mHelperEdge = mBackgroundRadius + (mBorderWidth - mBackgroundRadius) / 2;
            }else {
                // With border 4 and radius 10 the rect is inset 2 and its radius is 10 - 2 = 8, so
                // the stroke's outer curve matches the background's radius of 10.
                mBorderRadius = mBackgroundRadius - mBorderWidth / 2;
                needInnerBorder = false;
            }
        } else {
            needBorder = false;
            mBorderRadius = 0;
        }
        syncRecF();
    }

    public void syncPosition(ShadowNode cssShadowNode){
        if (cssShadowNode == null) {
            return;
        }
        mWidth = cssShadowNode.getPosition().getWidth();
        mHeight = cssShadowNode.getPosition().getHeight();
        syncRecF();
    }

    private void syncRecF(){
        mBackgroundRectF.set(0, 0, mWidth, mHeight);
        mBorderRectF.set(mEdge, mEdge, mWidth - mEdge, mHeight - mEdge);
        mInnerBorderRectF.set(mHelperEdge, mHelperEdge, mWidth - mHelperEdge, mHeight - mHelperEdge);
    }

    public void reset(){
        mBorderPaint.reset();
        mBackgroundPaint.reset();
        mBackgroundPaint.setAntiAlias(true);
        mInnerBorderPaint.reset();

        // mInnerBorderRectF and the box size are kept, but with all three flags false neither draw
        // method paints.
        mBackgroundRectF.setEmpty();
        mBorderRectF.setEmpty();

        needBorder = false;
        needInnerBorder = false;
        needBgColor = false;
    }
}
