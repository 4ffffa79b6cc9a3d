package com.brivazo.hdp.plugins.mitengine;

import android.content.Context;
import android.util.AttributeSet;

import brivazo.impl.HDPView;

/**
 * The web container's view: an HDPView that picks its kernel (XCore, X5 or the system WebView)
 * when it is made.
 */
public class MITWebView extends HDPView {

    public MITWebView(Context context) {
        super(context);
    }

    public MITWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
