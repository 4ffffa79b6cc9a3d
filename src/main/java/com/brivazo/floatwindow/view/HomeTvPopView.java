/*
 * A floating home-screen bubble that shows either an image or a progress spinner. PopView calls
 * its absorb listener after each edge snap and on each drag move. The listener tilts the image 15
 * degrees and shifts it 12 dp toward the snapped edge, then undoes that once dragging starts.
 * Touches still pass through PopView's handling, but this view's onTouchEvent reports false.
 */
package com.brivazo.floatwindow.view;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixronex.utils.ScreenUtils;
import com.brivazo.floatwindow.R;

public class HomeTvPopView extends PopView {

    private ImageView imageView;
    private ProgressBar progressBar;
    private Context context2;
    private boolean rotated = true;

    public HomeTvPopView(Application context) {
        super(context);
        init2(context);

    }

    public void init2(Context context) {
        this.context2 = context;
        inflate(context2, R.layout.layout_live_home_tv, this);
        imageView = (ImageView) findViewById(R.id.live_img_home_tv);
        imageView = (ImageView) findViewById(R.id.live_img_home_tv);
        progressBar = (ProgressBar) findViewById(R.id.tv_progressBar);
        setmAbsorbListenner(new AbsorbListener() {
            @Override
            public void onLeftAbsorb() {
                absorbLeft();
            }

            @Override
            public void onRightAbsorb() {
                absorbRight();
            }

            @Override
            public void onAbsorbReset() {
                resetAbsorb();
            }
        });
    }

    /**
     * The two states are exclusive: each shows one of the spinner and the image and hides the
     * other.
     */
    public void showLoading() {

        progressBar.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
    }

    public void showImage() {

        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    public void absorbLeft() {
        // Tilts toward the left edge and shifts 12 dp left. dpToPx converts the dp value to pixels
        // for the screen density.
        imageView.setRotation(15);
        int translation = ScreenUtils.getInstance().dpToPx(-12);
        imageView.setTranslationX(translation);
        rotated = true;
    }

    public void absorbRight() {
        int translation = ScreenUtils.getInstance().dpToPx(12);
        imageView.setRotation(-15);
        imageView.setTranslationX(translation);
        rotated = true;
    }

    /**
     * rotated starts true, so the first reset clears any transform. Later resets do nothing until
     * an absorb sets the flag again.
     */
    public void resetAbsorb() {
        if (rotated) {
            imageView.setTranslationX(0);
            imageView.setRotation(0);
            rotated = false;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // PopView's drag handling still runs, but its result is only logged.
        boolean result = (super.onTouchEvent(event));
        Log.d("tag", "onTouchEvent: result:" + result);
        return false;
    }
}
