package com.brivazo.videoplayer.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.VideoView;
import com.brivazo.videoplayer.control.SessionStore;

/**
 * Shows the video view of VideoViewHolder over the whole screen, and puts it back where it was
 * when it closes. The session hears the result when it opens (SessionStore.dispatchResult) and
 * when it closes (dispatchCancel); a player that exits on its end closes it (the ready callback).
 */
public class WithVideoViewFullScreenActivity extends Activity implements SessionStore.ReadyCallback {
    private VideoView videoView;
    private ViewGroup inlineParent;
    private int inlineIndex;
    private ViewGroup.LayoutParams inlineParams;

    /**
     * The video view itself carries its data; the data given names what is shown.
     */
    public static void start(Context context, IVideo.VideoData data) {
        Intent intent = new Intent(context, WithVideoViewFullScreenActivity.class);
        if (data != null) {
            intent.putExtra("title", data.title);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        videoView = VideoViewHolder.get();
        if (videoView == null) {
            SessionStore.getInstance().dispatchResult(false);
            finish();
            return;
        }
        inlineParent = (ViewGroup) videoView.getParent();
        if (inlineParent != null) {
            inlineIndex = inlineParent.indexOfChild(videoView);
            inlineParams = videoView.getLayoutParams();
            inlineParent.removeView(videoView);
        }
        setContentView(videoView);
        SessionStore.getInstance().setReadyCallback(this);
        SessionStore.getInstance().dispatchResult(true);
    }

    @Override
    public void onReady() {
        finish();
    }

    @Override
    public void onBackPressed() {
        videoView.handleBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
            if (inlineParent != null) {
                inlineParent.addView(videoView, inlineIndex, inlineParams);
            }
            SessionStore.getInstance().dispatchCancel();
        }
    }
}
