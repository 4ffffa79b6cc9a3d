/*
 * Circular progress view that implements ProgressController. It starts the spinner and then shows
 * itself, or hides itself and then stops the spinner, and it passes clickability on to
 * setClickable.
 */
package com.brivazo.uikit.progressbar;

import android.content.Context;
import android.util.AttributeSet;

public class MGProgressbar extends CircleLoadingLayout implements ProgressController {

    public MGProgressbar(Context context) {
        this(context, null);
    }

    public MGProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showProgress() {
        start();
        setVisibility(VISIBLE);
    }

    @Override
    public void hideProgress() {
        setVisibility(GONE);
        stop();
    }

    @Override
    public void clickable(boolean clickable) {
        setClickable(clickable);
    }
}
