/*
 * Frame layout that draws itself as a white rounded card with a light gray border and holds one
 * full-size inner FrameLayout for content. Every constructor runs initView. Key dispatch notifies
 * an optional back listener before normal handling.
 */
package com.brivazo.appmate.v2.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class MateFragmentLayout extends FrameLayout {

    public FrameLayout contentLayout;
    public KeyBackListener keyBackListener;

    public MateFragmentLayout(Context context) {
        super(context);
        initView();
    }

    public MateFragmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MateFragmentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    public void initView() {
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        GradientDrawable bg = new GradientDrawable();
        // 14dp is converted to pixels for the corner radius, for example 42px at density 3.0, and
        // the int cast truncates any fraction.
        int round = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(round);
        bg.setStroke(4, Color.parseColor("#e6e6e6"));
        setBackgroundDrawable(bg);

        contentLayout = new FrameLayout(getContext());
        addView(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        super.setOnKeyListener(l);
    }

    public void setKeyBackListener(KeyBackListener keyBackListener) {
        this.keyBackListener = keyBackListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event!=null){
            // There is no action check, so the listener runs for both the down and the up event of
            // one back press; the event still goes on to super, so it is not consumed here.
            if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&keyBackListener!=null){
                keyBackListener.onKeyBack();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public interface KeyBackListener{
        void onKeyBack();
    }
}
