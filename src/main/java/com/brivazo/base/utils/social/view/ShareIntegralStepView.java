/*
 * One row in a list of reward steps. On the left are a split line and a dot loaded from URLs; on
 * the right is a panel with title, subtitle, HTML-formatted content text and an optional button
 * that opens a URI. The constructor inflates the row and offsets the line and dot by fixed dp plus
 * a shared dimension. bindStep moves itself onto the main thread, hides the row for a null step,
 * fills the texts and starts background image loads. setTopOrBottomMargin shortens the line at one
 * end for the first or last row.
 */
package com.brivazo.base.utils.social.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronex.image.ImageRequestUtils;
import com.ixronex.image.WebImageView;
import com.ixronex.utils.ScreenUtils;
import com.bellano.uri.UriNavigator;
import com.brivazo.base.data.share.ShareTopBannerIntegralData;
import com.brivazo.base.utils.ViewBackgroundHelper;
import com.brivazo.share.ShareResources;

public class ShareIntegralStepView extends RelativeLayout {

	private View  rightLayout;
	private WebImageView splitLine;
	private WebImageView  splitDot;
	private TextView titleView;
	private TextView subTitleView;
	private TextView contentTitleView;
	private TextView contentDescView;
	private TextView contentBtnView;

	public ShareIntegralStepView(Context context) {
		this(context, null);
	}

	public ShareIntegralStepView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShareIntegralStepView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {

		inflate(context, ShareResources.LayoutRes.base_share_integral_step_ly, this);

		rightLayout = findViewById(ShareResources.IdRes.share_integral_step_right_ly);
		splitLine = (WebImageView) findViewById(ShareResources.IdRes.share_integral_step_split_line);
		splitDot  = ((WebImageView) findViewById(ShareResources.IdRes.share_integral_step_split_dot));
		titleView = ((TextView) findViewById(ShareResources.IdRes.share_integral_step_title));
		subTitleView = ((TextView) findViewById(ShareResources.IdRes.share_integral_step_sub_title));
		contentTitleView = ((TextView) findViewById(ShareResources.IdRes.share_integral_step_content_title));
		contentDescView = ((TextView) findViewById(ShareResources.IdRes.share_integral_step_content_desc));
		contentBtnView = ((TextView) findViewById(ShareResources.IdRes.share_integral_step_content_btn));

        // The dot's left offset is 2.5dp smaller than the line's; both add the same dimension
        // resource.
        int splitDotLeftMargin = ScreenUtils.getInstance().dpToPx(63.5f) + getResources().getDimensionPixelSize(ShareResources.DimenRes.share_integral_step_margin);
        int splitLineLeftMargin = ScreenUtils.getInstance().dpToPx(66f) + getResources().getDimensionPixelSize(ShareResources.DimenRes.share_integral_step_margin);

        // The cast requires the dot and line to sit directly in a RelativeLayout in the inflated
        // layout. The margins change the existing params object before the first layout pass.
        RelativeLayout.LayoutParams lp1 = (LayoutParams) splitDot.getLayoutParams();
        lp1.setMargins(splitDotLeftMargin, 0, 0, 0);

        RelativeLayout.LayoutParams lp2 = (LayoutParams) splitLine.getLayoutParams();
        lp2.setMargins(splitLineLeftMargin, 0, 0, 0);
	}

	/**
	 * true gives a 7.5dp top margin and no bottom margin; false gives the reverse. Each call
	 * replaces both values, so the last call wins.
	 */
	public void setTopOrBottomMargin(boolean isTopMargin) {
        int marginAmount =  ScreenUtils.getInstance().dpToPx(7.5f);
        int splitLineLeftMargin = ScreenUtils.getInstance().dpToPx(66f) + getResources().getDimensionPixelSize(ShareResources.DimenRes.share_integral_step_margin);

        RelativeLayout.LayoutParams lp = (LayoutParams) splitLine.getLayoutParams();
        lp.setMargins(splitLineLeftMargin, isTopMargin ? marginAmount : 0, 0, isTopMargin ? 0 : marginAmount);
    }

    public void bindStep(final String splitLine, final String splitDot, final String rightBg, final String btnBg, final ShareTopBannerIntegralData.Step step) {

        // A call from another thread is reposted to the main looper with the same arguments and
        // then returns, so the rest of the method runs only on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    bindStep(splitLine, splitDot, rightBg, btnBg, step);
                }
            });
            return;
        }

	    // A null step hides the whole row instead of showing empty fields.
	    if (step == null) {
	        setVisibility(GONE);
	        return;
        }
        setVisibility(VISIBLE);

	    // backgrounds are applied on the main thread
	    if (Looper.myLooper() != Looper.getMainLooper()) {
	        new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loadBackground(rightLayout, rightBg);
                    loadBackground(findViewById(ShareResources.IdRes.share_integral_step_content_btn), btnBg);
                }
            });
        } else {
            loadBackground(rightLayout, rightBg);
            loadBackground(findViewById(ShareResources.IdRes.share_integral_step_content_btn), btnBg);
        }

        // this. is needed because the parameters share the field names; without it the String
        // parameters would be used.
        this.splitLine.setImageUrl(splitLine);
        this.splitDot.setImageUrl(splitDot);
        titleView .setText(step.getTitle());
        subTitleView .setText(step.getSubTitle());
        // The content title and description go through Html.fromHtml, so simple markup in them is
        // rendered.
        contentTitleView .setText(Html.fromHtml(step.getContentTitle()));
        contentDescView.setText(Html.fromHtml(step.getContentDesc()));

	    // The button shows only when it has a title. A click with an empty link does nothing.
	    if (!TextUtils.isEmpty(step.getBtnTitle())) {
            contentBtnView.setVisibility(VISIBLE);
            contentBtnView.setText(step.getBtnTitle());
            contentBtnView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(step.getBtnLink())) {
                        UriNavigator.openUri(getContext(), step.getBtnLink());
                    }
                }
            });
        } else {
            contentBtnView.setVisibility(GONE);
        }
	}

    /**
     * An empty URL leaves the current background in place, and a failed load changes nothing. On
     * success the bitmap is set as the view's background when the callback fires.
     */
    private void loadBackground(final View view, String bg) {
	    if (TextUtils.isEmpty(bg)) {
	        return;
        }

        ImageRequestUtils.requestBitmap(getContext(), bg, new ImageRequestUtils.LoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                ViewBackgroundHelper.setBackground(view, new BitmapDrawable(getResources(), bitmap));
            }

            @Override
            public void onFailed() {
            }
        });
    }
}
