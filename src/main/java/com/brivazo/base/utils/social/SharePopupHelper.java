/*
 * Shows share dialogs from an activity one at a time: every show method returns early while the
 * previous ShareDialog is still showing. The public methods differ only in which ShareDialog
 * constructor and mini program settings they use. All of them then go through showWithBackground,
 * which records an analytics event, makes the dialog focusable and open to outside touches,
 * attaches a full-screen mask view, and opens the dialog at the bottom of the anchor view's
 * window.
 */
package com.brivazo.base.utils.social;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonSyntaxException;
import com.brivazo.utils.LegacyAnalytics;
import com.brivazo.utils.blur.BlurUtils;

/**
 * 分享弹层帮助类：显示 {@link ShareDialog} 并加背景遮罩
 */
public class SharePopupHelper {
    /**
     * The last dialog created, kept so later calls can check isShowing.
     */
    ShareDialog popup;
    /**
     * Created and added to the content of the first activity shown; later shows reuse it, even
     * when given another activity.
     */
    View backgroundView;
    /**
     * When true, the mask shows a darkened blur of the anchor view instead of a flat tint.
     */
    private boolean dimBackground = false;

    public SharePopupHelper() {

    }

    public SharePopupHelper(boolean haloDimBackground) {
        dimBackground = haloDimBackground;
    }

    public void showPopup(Activity activity, String shareFrom, int wordId, View view, int[] location) {
        if (popup != null && popup.isShowing()) {
            return;
        }
        // If the dialog constructor throws JsonSyntaxException, nothing is shown and popup keeps
        // its previous value.
        try {
            popup = new ShareDialog(activity, shareFrom, wordId, location);
            showWithBackground(activity, view);

        } catch (JsonSyntaxException e) {
        }
    }

    /** The web page's share sheet (SharePlugin): its title, text, link and image, and the channels. */
    public void showPopup(Activity activity, String title, String content, String url, String imageUrl, View view, int[] channels) {
        // Passes a null mini program path and app id, and no Moments image.
        showPopup(activity, title, content, null, null, url, imageUrl, view, channels, null);
    }

    /** As above; WeChat Moments get the picture at wechatCircleImageUrl. */
    public void showPopup(Activity activity, String title, String content, String url, String imageUrl, View view, int[] channels,
            String wechatCircleImageUrl) {
        showPopup(activity, title, content, null, null, url, imageUrl, view, channels, wechatCircleImageUrl);
    }

    /** As above; WeChat friends get the mini program page miniProgramPath of the app miniProgramAppId. */
    public void showPopup(Activity activity, String title, String content, String miniProgramPath, String miniProgramAppId,
            String url, String imageUrl, View view, int[] channels, String wechatCircleImageUrl) {
        if (popup != null && popup.isShowing()) {
            return;
        }
        popup = new ShareDialog(activity, title, content, imageUrl, url, channels, false, wechatCircleImageUrl);
        popup.setMiniProgramPath(miniProgramPath);
        popup.setMiniProgramAppId(miniProgramAppId);
        showWithBackground(activity, view);
    }

    public void showLinkPopup(Activity activity, String shareFrom, String title, String bannerUrl, String shareUrl,
            View view, int[] location) {
        if (popup != null && popup.isShowing()) {
            return;
        }
        popup = new ShareDialog(activity, shareFrom, title, shareUrl, bannerUrl, location, true);
        showWithBackground(activity, view);
    }

    public void showPopupWithShareId(Activity act, String shareFrom, String title, String bannerUrl, String shareUrl, View view, int[] location, String shareId) {
        // No mini program path; the empty app id is supplied by showMiniProgramPopup.
        showMiniProgramPopup(act, shareFrom, title, null, bannerUrl, shareUrl, view, location, shareId);
    }

    public void showMiniProgramPopup(Activity act, String shareFrom, String title, String qq, String bannerUrl, String shareUrl, View view, int[] location, String shareId) {
        // The app id is always the empty string on this path.
        showMiniProgramPopupWithAppId(act, shareFrom, title, qq, "", bannerUrl, shareUrl, view, location, shareId);
    }

    public void showMiniProgramPopupWithAppId(Activity act, String shareFrom, String title, String qq, String qzone, String bannerUrl, String shareUrl, View view, int[] location, String shareId) {
        if (popup != null && popup.isShowing()) {
            return;
        }
        popup = new ShareDialog(act, shareFrom, title, shareUrl, bannerUrl, location, true, shareId);
        // The value passed as qq becomes the mini program path, and qzone becomes the app id.
        popup.setMiniProgramPath(qq);
        popup.setMiniProgramAppId(qzone);
        showWithBackground(act, view);
    }

    private void showWithBackground(Activity activity, View view) {
        LegacyAnalytics.getInstance().trackEvent("0x03000004");
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (backgroundView == null) {
            backgroundView = new View(activity);
            activity.addContentView(backgroundView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        popup.setMaskView(backgroundView);
        if (dimBackground) {
            Bitmap bt = null;
            try {
                // Blurs the anchor view at its measured size. Any exception or a null result falls
                // back to the flat tint below.
                bt = BlurUtils.blurView(view, view.getMeasuredWidth(), view.getMeasuredHeight(), 0, 0, 4, 20);
            } catch (Exception e) {
                bt = null;
            }
            if (bt != null) {
                Canvas c = new Canvas(bt);
                // Draws a translucent black layer over the blurred copy, so the backdrop is both
                // blurred and darkened.
                c.drawColor(Color.parseColor("#5f000000"));
                c.save();
                backgroundView.setBackgroundDrawable(new BitmapDrawable(bt));
            } else {
                backgroundView.setBackgroundColor(Color.parseColor("#66000000"));
            }
        } else {
            backgroundView.setBackgroundColor(Color.parseColor("#66000000"));
        }
        // Opened at Gravity.BOTTOM with no offset, in the window of the anchor view.
        popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
}
