package com.tencent.rtmp.ui;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for Tencent LiteAV's video view (the SDK is not served): a frame holding the surface
 * the TXLivePlayer stand-in draws into.
 */
public class TXCloudVideoView extends FrameLayout {
    private final SurfaceView surfaceView;

    public TXCloudVideoView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * This stand-in has no separate beauty-filter surface.
     */
    public View getBeautySurfaceView() {
        return null;
    }

    public void onResume() {
        surfaceView.setVisibility(VISIBLE);
    }

    public void onPause() {
    }
}
