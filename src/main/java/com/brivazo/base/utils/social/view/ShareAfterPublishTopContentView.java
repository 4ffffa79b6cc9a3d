/*
 * Vertical layout for the top of a share panel, offering two choices, a picture preview and a link
 * preview with image and text. Each choice has a radio button in a shared radio group. The code
 * shown only inflates the layout and stores references to its children; it binds no data and sets
 * no listeners.
 */
package com.brivazo.base.utils.social.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixronex.image.WebImageView;
import com.brivazo.base.view.RoundImageView;
import com.brivazo.share.ShareResources;

public class ShareAfterPublishTopContentView extends LinearLayout {
	private Context context;

	private RadioGroup publishRadioGroup;

	private View publishImageLayout;

	private RoundImageView publishImageView;
	private View publishImageBig;
	private View publishImageBg;
	private RadioButton publishPicRadio;
	private View publishLinkLayout;
	private WebImageView publishLinkImage;
	private TextView publishLinkText;
	private RadioButton publishLinkRadio;

	/**
	 * All constructors chain to the three-argument one, so initViews runs exactly once whichever
	 * constructor is used.
	 */
	public ShareAfterPublishTopContentView(Context context) {
		this(context, null);
	}

	public ShareAfterPublishTopContentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShareAfterPublishTopContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);

		// Inflates with this as the root so the children attach here; every findViewById below
		// depends on this step running first.
		inflate(context, ShareResources.LayoutRes.base_share_top_content_ly, this);
		publishLinkLayout = findViewById(ShareResources.IdRes.publish_share_content_link);
		publishLinkImage = (WebImageView) findViewById(ShareResources.IdRes.publish_share_content_link_image);
		publishLinkText = (TextView) findViewById(ShareResources.IdRes.publish_share_content_link_text);
		publishLinkRadio = (RadioButton) findViewById(ShareResources.IdRes.publish_share_link_radiobtn);
		publishImageLayout = findViewById(ShareResources.IdRes.publish_share_content_image);
		publishImageBg = findViewById(ShareResources.IdRes.publish_share_content_image_bg);
		publishImageView = (RoundImageView) findViewById(ShareResources.IdRes.publish_share_content_image_image);
		publishImageBig = findViewById(ShareResources.IdRes.publish_share_content_image_big);
		publishPicRadio = (RadioButton) findViewById(ShareResources.IdRes.publish_share_pic_radiobtn);
		publishRadioGroup = (RadioGroup) findViewById(ShareResources.IdRes.publish_share_radioGroup);
	}
}
