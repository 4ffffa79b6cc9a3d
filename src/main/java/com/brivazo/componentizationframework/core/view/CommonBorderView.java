/*
 * A View that draws one horizontal divider filling its whole height, with an optional 16dp left
 * strip in a separate colour. The setters store their value, update the layout params or the
 * colour, and call invalidate. onDraw then uses only the indent flag, the divider colour and the
 * view's current size.
 */
package com.brivazo.componentizationframework.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixronex.utils.ScreenUtils;

/**
 * 普通的分割线
 */
public class CommonBorderView extends View {

    private Paint mDividerPaint;
    private int COLOR_DIVIDER = 0xffE5E5E5;
    private int COLOR_PADDING = 0xffffffff;
    private float borderHeight= 0.0f;
    private String borderStyle = "";
    private String borderColor = "";
    private boolean isIndent = false;

    public CommonBorderView(Context context) {
        this(context, null);
    }


    public CommonBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public CommonBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setBorderHeight(float height) {
        borderHeight = height;
        // The height is truncated to whole pixels, so 0.5 gives a zero-height view. The width is
        // always MATCH_PARENT, and any earlier params are replaced.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height));
        invalidate();
    }

    public void setBorderStyle(String style) {
        borderStyle = style;
        // Only the exact string "indent" turns the indent on; null or any other value turns it
        // off.
        if("indent".equals(style)){
            isIndent = true;
        }else {
            isIndent = false;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int indent = 0;
        if(isIndent){
            indent = ScreenUtils.getInstance().dpToPx(16.0F);
        }else {
            indent = 0;
        }
        // A stroke as wide as the view height, drawn along the vertical middle, fills the view:
        // from x 0 to the indent it is white, and from there to the full width it uses the divider
        // colour.
        mDividerPaint.setStrokeWidth(getHeight());
        float middle = getHeight()/2.0F;
        mDividerPaint.setColor(COLOR_PADDING);
        canvas.drawLine(0, middle, indent + 0, middle, mDividerPaint);
        try {
            mDividerPaint.setColor(COLOR_DIVIDER);
            canvas.drawLine(indent + 0, middle, getWidth(), middle, mDividerPaint);
        } catch (Exception e) {
        }
    }

    public void setBorderColor(String color) {
        borderColor = color;
        try {
            // If parsing throws, the previous divider colour stays and no redraw is requested,
            // though borderColor still holds the given string.
            COLOR_DIVIDER = Color.parseColor(color);
            invalidate();
        } catch (Exception e){}
    }

    public float getBorderHeight() {
        return borderHeight;
    }

    public String getBorderStyle() {
        return borderStyle;
    }

    public String getBorderColor() {
        return borderColor;
    }
}
