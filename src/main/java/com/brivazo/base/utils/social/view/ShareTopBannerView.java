/*
 * Horizontal banner, at least 60dp high with a pink default background, holding a title and a
 * share button. setData hides the banner for null data. Otherwise it logs an exposure event,
 * colors both texts, sets their text and, when a background URL is given, resizes the banner to
 * the image's aspect ratio and loads the image as the background. The share click listener is
 * supplied from outside through setOnShareClickListener.
 */
package com.brivazo.base.utils.social.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronex.image.ImageRequestUtils;
import com.ixronex.image.PictSelStra.ImageCalculateUtils;
import com.ixronex.utils.ScreenUtils;
import com.brivazo.base.data.share.ShareTopBannerData;
import com.brivazo.base.utils.ViewBackgroundHelper;
import com.brivazo.share.ShareResources;
import com.brivazo.tracking.service.EventCollectionManager;

import java.util.HashMap;

public class ShareTopBannerView extends LinearLayout {

	private TextView titleView, shareButton;

	public ShareTopBannerView(Context context) {
		this(context, null);
	}

	public ShareTopBannerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShareTopBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xFFFF5777);
		setMinimumHeight(ScreenUtils.getInstance().dpToPx(60));
		int padding = ScreenUtils.getInstance().dpToPx(10);
		setPadding(padding, 0, padding, 0);
		inflate(context, ShareResources.LayoutRes.base_share_top_banner_ly, this);
		titleView = (TextView) findViewById(ShareResources.IdRes.title);
		shareButton = (TextView) findViewById(ShareResources.IdRes.share);
	}

	/**
	 * A button missing from the inflated layout makes this call do nothing.
	 */
	public void setOnShareClickListener(OnClickListener listener) {
		if (shareButton != null) {
			shareButton.setOnClickListener(listener);
		}
	}

	public void setData(ShareTopBannerData data) {
		if (data == null) {
			setVisibility(View.GONE);
			return;
		}
		HashMap<String, Object> pairs = new HashMap<String, Object>();
		// The acm value goes in as a one-element array under "acms", and the event is logged on
		// every non-null setData call.
		pairs.put("acms", new String[] { data.getAcm() });
		EventCollectionManager.getInstance().logEventWithParams("0x00000000", pairs);
		setVisibility(View.VISIBLE);
		// A missing or invalid color string makes parseColor throw; the catch turns any exception
		// into opaque white.
		int textColor = parseColorOrDefault(data.getShareBannerColor(), 0xFFFFFFFF);
		titleView.setTextColor(textColor);
		shareButton.setTextColor(textColor);
		titleView.setText(data.getShareBannerDesc());
		shareButton.setText(data.getShareBannerButtonText());
		setupBackground(data.getShareBannerBg());
	}

	private void setupBackground(String bg) {
		if (TextUtils.isEmpty(bg)) {
			return;
		}
		int width = ScreenUtils.getInstance().getScreenWidth();
		// calc height by image width
		ImageCalculateUtils.ImageResult result = ImageCalculateUtils.calculateAdaptSize(getContext(), bg, width);
		if (result.getWidth() > 0) {
			int fontHeight = result.getHeight() * width / result.getWidth();
			ViewGroup.LayoutParams lp = getLayoutParams();
			// The new size is applied only when the banner already has layout params, which it
			// usually gets from a parent; otherwise only the background changes.
			if (lp != null) {
				lp.width = width;
				lp.height = fontHeight;
				setLayoutParams(lp);
			}
		}

		// setup background
		ImageRequestUtils.requestBitmap(getContext(), bg, new ImageRequestUtils.LoadCallback() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				// The loaded bitmap replaces the default color; a failed load keeps the color.
				ViewBackgroundHelper.setBackground(ShareTopBannerView.this, new BitmapDrawable(getResources(), bitmap));
			}

			@Override
			public void onFailed() {
			}
		});
	}

	private int parseColorOrDefault(String color, int defaultVal) {
		try {
			return Color.parseColor(color);
		} catch (Exception e) {
			return defaultVal;
		}
	}
}
