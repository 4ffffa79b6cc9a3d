/*
 * Builds the bottom strip of a share card in code. At the left is a vertical column with a 40 dp
 * icon over a 12 sp grey hint, centered vertically. Pinned to the right edge is a 107 dp square QR
 * image. Callers fill the QR image and the hint through the getters. They set the icon either
 * directly with setIcon or through loadIcon, whose success callback hands the bitmap to setIcon.
 */
package com.brivazo.base.utils.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronex.image.ImageRequestUtils;
import com.ixronex.utils.ScreenUtils;

/**
 * The bottom of a share card: the app's icon and a hint on the left, the QR code on the right.
 */
public class MGShareQRBottomView extends RelativeLayout {
    private final ImageView iconView;
    private final TextView hintView;
    private final ImageView qrCodeView;

    public MGShareQRBottomView(Context context) {
        // Passes null attributes, so views built in code and views inflated from a layout go
        // through the same setup.
        this(context, null);
    }

    public MGShareQRBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScreenUtils screen = ScreenUtils.getInstance(context);
        // 12 dp on every side, converted to pixels for the current screen density.
        int padding = screen.dpToPx(12);
        setPadding(padding, padding, padding, padding);

        LinearLayout left = new LinearLayout(context);
        left.setOrientation(LinearLayout.VERTICAL);
        iconView = new ImageView(context);
        left.addView(iconView, new LinearLayout.LayoutParams(screen.dpToPx(40), screen.dpToPx(40)));
        hintView = new TextView(context);
        hintView.setTextSize(12);
        hintView.setTextColor(0xff666666);
        left.addView(hintView);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(left, leftParams);

        qrCodeView = new ImageView(context);
        qrCodeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The QR view is a fixed 107 dp square on both axes, and FIT_CENTER scales the bitmap to
        // fit inside it without changing its proportions.
        int qrSize = screen.dpToPx(107.0F);
        LayoutParams qrParams = new LayoutParams(qrSize, qrSize);
        qrParams.addRule(ALIGN_PARENT_RIGHT);
        addView(qrCodeView, qrParams);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public ImageView getQRCodeView() {
        return qrCodeView;
    }

    public TextView getHintTextView() {
        return hintView;
    }

    public void setIcon(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

    /** Loads the icon from its url; an empty url or a failed load leaves the icon as it is. */
    public void loadIcon(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The icon changes only from onSuccess, and onFailed does nothing, so a failed load keeps
        // whatever icon was there.
        ImageRequestUtils.requestBitmap(getContext(), url, new ImageRequestUtils.LoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                setIcon(bitmap);
            }

            @Override
            public void onFailed() {
            }
        });
    }
}
