/*
 * Paints a CSS background image inside a shadow node's box. The source bitmap is scaled into a
 * cached tile, placed by the style's background position, drawn by its repeat mode and then
 * clipped to the node's rounded outline. onDraw is the entry point and stores the node and style
 * in fields that the private helpers read, so those helpers only give valid results during onDraw.
 * With recreateShadowBmp false the previous tile is reused, even if the style has changed.
 */
package com.brivazo.xcore.ui.nodeimpl.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;

import com.brivazo.xcore.css.CssStyle;
import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.util.BitmapUtils;

public class BackgroundImageUtil {
    private ShadowNode mCSSShadowNode;
    private CssStyle mCSSStyle;

    private Bitmap mFloorBrickBmp;

    private Paint mPaint;

    public BackgroundImageUtil() {
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void onDraw(ShadowNode cssShadowNode, Canvas canvas ,Bitmap bmp, boolean recreateShadowBmp) {
        // A missing argument, or a bitmap or box with zero width or height, logs a warning and
        // draws nothing.
        if (cssShadowNode == null || canvas == null || bmp == null || bmp.getHeight() == 0 || bmp.getWidth() == 0 ||
                cssShadowNode.getPosition().getHeight() == 0 || cssShadowNode.getPosition().getWidth() == 0) {
            Log.w("xcore", "background-image error : cssShadowNode=" + cssShadowNode + "  canvas="
                    + canvas + "  origBmp=" + bmp);
            return;
        }
        mCSSShadowNode = cssShadowNode;
        mCSSStyle = mCSSShadowNode.getStyle();

        if (recreateShadowBmp) {
            mFloorBrickBmp = createFloorBrickBmp(bmp);
        }

        if (mFloorBrickBmp == null) {
            return;
        }
        mPaint.setShader(null);
        // The offscreen layer lets the clipper act on the image alone before restoreToCount
        // composites the layer back onto the canvas.
        int clip = canvas.saveLayer(0, 0, mCSSShadowNode.getPosition().getWidth(), mCSSShadowNode.getPosition().getHeight() , null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);

        drawImage(canvas);

        RoundCanvasClipper.instance().clipRoundRectUseXfermode(canvas, mCSSShadowNode);

        canvas.restoreToCount(clip);
    }

    // 画图
    private void drawImage(Canvas canvas) {
        int[] coordinate = getTargetBrickCoordinate();
        int xOffset = coordinate[0];
        int yOffset = coordinate[1];

        // Translating anchors the shader's tile grid at the offset, and the rects are drawn in
        // shifted coordinates so they still cover the node box. With offset (10, 20) on a 100 x 50
        // box, repeat draws (-10, -20, 90, 30), which is (0, 0, 100, 50) on the node.
        canvas.translate(xOffset, yOffset);

        BitmapShader bitamapShader = new BitmapShader(mFloorBrickBmp, Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        mPaint.setShader(bitamapShader);

        int width = mCSSShadowNode.getPosition().getWidth();
        int height = mCSSShadowNode.getPosition().getHeight();

        // A value matching none of the cases draws nothing; repeat-y paints one tile-wide column
        // and repeat-x one tile-high row.
        int type = mCSSStyle.getBackgroundRepeat();
        switch (type) {
            case 0: // repeat
                canvas.drawRect(-xOffset, -yOffset, width - xOffset, height - yOffset, mPaint);
                break;
            case 134217728: // no-repeat
                canvas.drawBitmap(mFloorBrickBmp, 0, 0, null);
                break;
            case 402653184: // repeat-y
                canvas.drawRect(0, -yOffset, mFloorBrickBmp.getWidth() , height - yOffset, mPaint);
                break;
            case 268435456: // repeat-x
                canvas.drawRect(-xOffset, 0, width - xOffset , mFloorBrickBmp.getHeight(), mPaint);
                break;
        }

        // Shifting back keeps the clipper working in node coordinates.
        canvas.translate(-xOffset, -yOffset);
    }

    /**
     * Returns the tile's top-left {x, y}. With no position the tile sits just inside the border;
     * otherwise it starts centred between the borders, and a keyword or numeric offset then
     * overrides each axis. Width 200, border 10 and tile width 40 give bitmapWidth 190 and x = 180
     * / 2 + 10 - 20 = 80, centring the tile on 100; right gives 150. Numeric offsets are used as
     * given, not added to the border.
     */
    private int[] getTargetBrickCoordinate() {
        int width = mCSSShadowNode.getPosition().getWidth();
        int height = mCSSShadowNode.getPosition().getHeight();

        int borderWidth = mCSSStyle.borderWidth;
        int[] np = new int[]{borderWidth, borderWidth};

        BackgroundPosition backgroundPosition = mCSSStyle.backgroundPosition;
        if (backgroundPosition == null) {
            return np;
        }

        int bitmapWidth = width - borderWidth;
        int bitmapHeight = height - borderWidth;
        np[0] = (bitmapWidth - borderWidth) / 2 + borderWidth - mFloorBrickBmp.getWidth() / 2;
        np[1] = (bitmapHeight - borderWidth) / 2 + borderWidth - mFloorBrickBmp.getHeight() / 2;

        if (backgroundPosition.mLeft) {
            np[0] = borderWidth;
        } else if (backgroundPosition.mRight) {
            np[0] = bitmapWidth - mFloorBrickBmp.getWidth();
        } else if (backgroundPosition.mXOffset != Integer.MAX_VALUE) {
            np[0] = backgroundPosition.mXOffset;
        }

        if (backgroundPosition.mTop) {
            np[1] = borderWidth;
        } else if (backgroundPosition.mBottom) {
            np[1] = bitmapHeight - mFloorBrickBmp.getHeight();
        } else if (backgroundPosition.mYOffset != Integer.MAX_VALUE) {
            np[1] = backgroundPosition.mYOffset;
        }

        return np;
    }

    /**
     * Integer.MAX_VALUE means unset. With no size set the bitmap is scaled by CssStyle.density.
     * With both set it is stretched exactly, so 50 x 25 sized to 100 x 100 scales by 2 and 4. With
     * one set, both axes share one factor, keeping the aspect ratio. A null result makes onDraw
     * skip drawing.
     */
    private Bitmap createFloorBrickBmp(Bitmap origBmp) {
        if (origBmp == null || origBmp.getWidth() == 0 || origBmp.getHeight() == 0) {
            return null;
        }

        float xScale = 0;
        float yScale = 0;
        BackgroundSize backgroundSize = mCSSStyle.backgroundSize;
        if (backgroundSize == null || (backgroundSize.mWidth == Integer.MAX_VALUE && backgroundSize.mHeight == Integer.MAX_VALUE)) {
            xScale = CssStyle.density;
            yScale = CssStyle.density;
        } else if (backgroundSize.mWidth != Integer.MAX_VALUE && backgroundSize.mHeight != Integer.MAX_VALUE) {
            xScale = ((float) backgroundSize.mWidth) / origBmp.getWidth();
            yScale = ((float) backgroundSize.mHeight) / origBmp.getHeight();
        } else if (backgroundSize.mWidth != Integer.MAX_VALUE) {
            xScale = ((float) backgroundSize.mWidth) / origBmp.getWidth();
            yScale = xScale;
        } else if (backgroundSize.mHeight != Integer.MAX_VALUE) {
            xScale = ((float) backgroundSize.mHeight) / origBmp.getHeight();
            yScale = xScale;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(xScale, yScale);
        return BitmapUtils.createBitmap(origBmp, 0, 0, origBmp.getWidth(), origBmp.getHeight(), matrix, true);
    }
}
