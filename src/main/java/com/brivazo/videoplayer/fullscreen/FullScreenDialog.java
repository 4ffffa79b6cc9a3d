package com.brivazo.videoplayer.fullscreen;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog over the whole screen, black and without a title.
 */
public class FullScreenDialog extends Dialog {
    public FullScreenDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }
}
