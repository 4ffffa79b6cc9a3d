/*
 * Vertical block with a banner image that opens a jump URL on click, above a body of
 * ShareIntegralStepView rows. setData loads the banner at screen width and rebuilds the step rows
 * on every call. Bottom padding is -7.5dp while steps are shown and 0 when there are none.
 */
package com.brivazo.base.utils.social.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixronex.image.WebImageView;
import com.ixronex.utils.ScreenUtils;
import com.bellano.uri.UriNavigator;
import com.brivazo.base.data.share.ShareTopBannerIntegralData;
import com.brivazo.share.ShareResources;

import java.util.List;

public class ShareTopBannerIntegralView extends LinearLayout {

	private WebImageView bannerImage;

	private LinearLayout inviteBody;

	public ShareTopBannerIntegralView(Context context) {
		this(context, null);
	}

	public ShareTopBannerIntegralView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShareTopBannerIntegralView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {

		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Starts with the same -7.5dp bottom padding that bindSteps restores when steps exist.
		setPadding(0, 0, 0, ScreenUtils.getInstance().dpToPx(-7.5f));
		inflate(context, ShareResources.LayoutRes.base_share_top_banner_integral_ly, this);

		inviteBody = (LinearLayout) findViewById(ShareResources.IdRes.share_integral_invite_body);
		bannerImage = (WebImageView) findViewById(ShareResources.IdRes.share_integral_invite_view);

	}

	public void setData(final ShareTopBannerIntegralData data) {

		// data must not be null; it is dereferenced here with no check.
		bannerImage.loadUrlUnlimited(data.getTopImg(), ScreenUtils.getInstance().getScreenWidth());

		bannerImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!TextUtils.isEmpty(data.getJumpUrl())) {
					UriNavigator.openUri(getContext(), data.getJumpUrl());
				}
			}
		});

		// Step views from a previous call are replaced on each call.
		bindSteps(data.getSplitLine(), data.getSplitDot(), data.getStepBg(), data.getStepBtnBg(), data.getSteps());
	}

	private void bindSteps(String splitLine, String splitDot, String rightBg, String btnBg, List<ShareTopBannerIntegralData.Step> steps) {
		// Iterates backwards so removing a child does not shift the indices still to be visited.
		// Only step rows are removed, and other children of the body stay.
		for (int j = inviteBody.getChildCount() - 1; j >= 0; j--) {
			if (inviteBody.getChildAt(j) instanceof ShareIntegralStepView) {
				inviteBody.removeViewAt(j);
			}
		}
		// A null or empty list hides the body and drops the negative padding.
		if (steps == null || steps.size() == 0) {
			inviteBody.setVisibility(GONE);
			setPadding(0, 0, 0, 0);
			return;
		}

		inviteBody.setVisibility(VISIBLE);
		setPadding(0, 0, 0, ScreenUtils.getInstance().dpToPx(-7.5f));

		int stepSize = steps.size();

		for (int i = 0; i < stepSize; i++) {

			ShareTopBannerIntegralData.Step step = steps.get(i);

			// A null entry is skipped, but i still counts it, so a null first or last entry means
			// no row gets that end's margin.
			if (step == null) continue;

			ShareIntegralStepView stepView = new ShareIntegralStepView(getContext());
			stepView.bindStep(splitLine, splitDot, rightBg, btnBg, step);
			// Each row has a fixed height of 64dp.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getInstance().dpToPx(64));
			inviteBody.addView(stepView, lp);

			// With a single step both branches run, and the later false call overwrites the first,
			// leaving only the 7.5dp bottom margin.
			if (i == 0) {
				stepView.setTopOrBottomMargin(true);
			}

			if (i == stepSize - 1) {
				stepView.setTopOrBottomMargin(false);
			}

		}

	}
}
