/*
 * Builds a white, screen-wide user share card and reports when it is ready to be drawn as a
 * bitmap. setData fills the name, description and follow/fan counts at once, then starts separate
 * asynchronous loads for the certification tag icon, the avatar, the card logo, the background
 * image and the QR code. Each load that succeeds sets one of five ready flags, and tryCompleteLoad
 * calls notifyLoaded once all five are true. A failed tag or logo load still sets its flag. A
 * failed avatar, a null background bitmap, or a missing QR bitmap calls notifyFailed instead.
 * getAllHeight measures the content so its height can be known before the view is laid out.
 */
package com.brivazo.base.utils.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronex.image.ImageRequestUtils;
import com.ixronex.image.PictSelStra.ImageCalculateUtils;
import com.ixronex.image.WebImageView;
import com.ixronex.utils.ScreenUtils;
import com.brivazo.base.data.share.SHResource;
import com.brivazo.share.ShareResources;
import com.brivazo.mgshare.QrCodeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 个人分享卡片 设置分享卡片数据并提供生成Bitmap的接口供分享平台使用
 * 
 */
public class UserShareView extends BaseShareCardView {

	private Context context;

	private ImageView shareImageView, avatarView, qrCodeView;

	private TextView nameView, descView, followView, fansView;

	private WebImageView tagIconView;

	private ScreenUtils dimens;

	private int screenWidth;

	private MGShareQRBottomView qrBottomView;

	/**
	 * One flag per asynchronous load; initPeriods needs all five true, and the flags are never
	 * reset to false, so a second setData call does not wait for its own loads.
	 */
	private boolean avatarReady, qrReady, userImageReady, logoReady, tagReady;

	public UserShareView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		View.inflate(this.context, ShareResources.LayoutRes.mg_user_share_model_new, this);

		shareImageView = (ImageView) findViewById(ShareResources.IdRes.user_share_image);
		avatarView = (ImageView) findViewById(ShareResources.IdRes.user_share_avatar);
		nameView = (TextView) findViewById(ShareResources.IdRes.user_share_name);
		tagIconView = (WebImageView) findViewById(ShareResources.IdRes.user_share_tag_icon);
		descView = (TextView) findViewById(ShareResources.IdRes.user_share_desc);
		followView = (TextView) findViewById(ShareResources.IdRes.user_share_follow);
		fansView = (TextView) findViewById(ShareResources.IdRes.user_share_fans);
		qrBottomView = (MGShareQRBottomView) findViewById(ShareResources.IdRes.user_share_qrcode_view);
		qrCodeView = qrBottomView.getQRCodeView();
		dimens = ScreenUtils.getInstance();

		screenWidth = dimens.getScreenWidth();

		// Fixes the width to the screen so the card renders at full width even when it is not
		// attached to a parent.
		UserShareView.this.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		setBackgroundColor(Color.parseColor("#ffffff"));
	}

	@Override
	public int getAllHeight() {
		// UNSPECIFIED in both directions lets the children report their natural size, so the
		// height reflects content rather than any parent limit.
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return getMeasuredHeight();
	}

	/**
	 * 设置分享卡片数据
	 * 
	 * @param shareData
	 *            注意:ShareData 必须是 ShareUserData
	 */
	@Override
	public void setData(ShareData shareData) {
		if (shareData == null) {
			return;
		}

		ShareUserData data = null;
		// Any ShareData that is not a ShareUserData leaves every view unchanged, starts no loads,
		// and never reaches notifyLoaded.
		if (shareData instanceof ShareUserData) data = (ShareUserData) shareData;

		if (data == null) return;

		nameView.setText(data.name);
		descView.setText(data.desc);
		int certIconHeight = ScreenUtils.getInstance().dpToPx(16);
		// Requests the tag icon at an adapted size for a 16dp height; on failure the icon is
		// hidden but still counted as ready.
		ImageCalculateUtils.ImageResult result = ImageCalculateUtils.calculateAdaptSize(context, data.certTagImg, certIconHeight);
		ImageRequestUtils.requestBitmap(context, result.getUrl(), new ImageRequestUtils.LoadCallback() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				tagIconView.setVisibility(View.VISIBLE);
				tagIconView.setImageBitmap(bitmap);
				tagReady = true;
				tryCompleteLoad();
			}

			@Override
			public void onFailed() {
				tagReady = true;
				tagIconView.setVisibility(View.GONE);
				tryCompleteLoad();
			}
		});

		// Each count text gets half the width left after 15dp on both sides; for example, a 1080px
		// screen at 3x density gives (1080 - 90) / 2 = 495px.
		int width = (screenWidth - dimens.dpToPx(15) * 2) / 2;
		followView.setMaxWidth(width);
		fansView.setMaxWidth(width);

		String strFollow = String.format(context.getString(ShareResources.StringRes.share_user_follow_num_text), String.valueOf(data.follow));
		followView.setText(strFollow);
		// A fan count of -1 marks an unknown value and shows a fixed phrase in place of the
		// number.
		boolean isUnknownFans = data.fans == -1;
		String desFans = isUnknownFans ? "很多很多" : String.valueOf(data.fans);
		String strFans = String.format(context.getString(ShareResources.StringRes.share_user_fan_num_text), desFans);
		fansView.setText(strFans);

		String img = ImageCalculateUtils.calculateSize(context, data.avatar, dimens.dpToPx(75), ImageCalculateUtils.ImageCodeType.Crop).getUrl();
		ImageRequestUtils.requestBitmap(context, img, new ImageRequestUtils.LoadCallback() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				// When breakIfActivityFinish is set, context must be an Activity for this cast.
				// The early return leaves avatarReady false, so the card never reports loaded.
				if (breakIfActivityFinish && ((Activity) context).isFinishing())
					return;
				setImage(bitmap);
				avatarReady = true;
				tryCompleteLoad();
			}

			@Override
			public void onFailed() {
				notifyFailed();
			}
		});

		ShareResourceLoader.loadShareCardIcon(context, new ImageRequestUtils.LoadCallback() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				qrBottomView.setIcon(bitmap);
				logoReady = true;
				tryCompleteLoad();
			}

			@Override
			public void onFailed() {
				logoReady = true;
				tryCompleteLoad();
			}
		});

		// Sizes the image view from the link's adapted dimensions before the bitmap arrives, so
		// the measured height is already correct.
		if (!TextUtils.isEmpty(data.backGround)) {
			setImageLayoutParamsByLink(data.backGround);
			ImageRequestUtils.requestBitmap(context, data.backGround, new ImageRequestUtils.LoadCallback() {
				@Override
				public void onSuccess(Bitmap bitmap) {
					if (breakIfActivityFinish && ((Activity) context).isFinishing())
						return;

					if (bitmap == null) {
						notifyFailed();
						return;
					}

					setUserImage(bitmap);
				}

				@Override
				public void onFailed() {
					// The default background goes through setUserImage, which sets userImageReady
					// and may call notifyLoaded, and then notifyFailed runs as well.
					Bitmap defaultBG = BitmapFactory.decodeResource(context.getResources(), ShareResources.DrawableRes.share_user_default_bg);
					setUserImage(defaultBG);
					notifyFailed();
				}
			});
		} else {
			Bitmap defaultBG = BitmapFactory.decodeResource(context.getResources(), ShareResources.DrawableRes.share_user_default_bg);
			setUserImage(defaultBG);
		}

		// The QR bitmap is produced from the shortened link; a null or recycled bitmap, or a
		// missing QR view, reports failure.
		ShortLinkHelper.shortenUrl(data.linkUrl, new QrCodeUtils.BitmapCallback() {
			@Override
			public void onBitmapReady(Bitmap bitmap) {
				if (bitmap != null && !bitmap.isRecycled()) {
					if (qrCodeView != null) {
						qrCodeView.setImageBitmap(bitmap);
						qrReady = true;
						tryCompleteLoad();
					} else {
						notifyFailed();
					}
				} else {
					notifyFailed();
				}
			}
		});
	}

	/**
	 * Builds a screen-wide bitmap whose height follows the source aspect ratio. It fills a rounded
	 * rectangle with a 6dp radius at the source's own size, then SRC_IN keeps the source pixels
	 * only inside that shape.
	 */
	public void setRoundCornerImage(Bitmap b) {
		if (b == null) return;

		float realW = b.getWidth();
		float realH = b.getHeight();

		if (realW <= 0 || realH <= 0) return;

		float r = dimens.dpToPx(6);

		int outH = (int) ((float) screenWidth * 1.0f / realW * realH);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap tmp = Bitmap.createBitmap(screenWidth, outH, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(tmp);

		RectF marginLayoutRectF = new RectF(0, 0, b.getWidth(), b.getHeight());
		canvas.drawRoundRect(marginLayoutRectF, r, r, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(b, 0, 0, paint);
	}

	public void setUserImage(Bitmap b) {
		if (b == null) return;

		float realW = b.getWidth();
		float realH = b.getHeight();

		if (realW <= 0 || realH <= 0) return;

		// Scales the height to keep the aspect ratio at screen width; for example, a 720x480
		// bitmap on a 1080px screen gives 1080 / 720 * 480 = 720.
		int outH = (int) ((float) screenWidth * 1.0f / realW * realH);

		b = Bitmap.createScaledBitmap(b, screenWidth, outH, true);
		// After scaling to screen width, compressBitmap finds no wider image, so only the JPEG
		// re-encode changes the bitmap here.
		b = compressBitmap(b);

		shareImageView.setImageBitmap(b);
		// Both the loaded background and the default background set this flag, because each path
		// goes through this method.
		userImageReady = true;

		tryCompleteLoad();
	}

	@Override
	public void setImage(Bitmap b) {
		if (b == null) {
			avatarView.setImageBitmap(null);
			return;
		}

		// Center-crops to a square; for example, 200x100 gives size 100, x 50, y 0.
		int size = Math.min(b.getWidth(), b.getHeight());
		int x = (b.getWidth() - size) / 2;
		int y = (b.getHeight() - size) / 2;

		Bitmap squire = Bitmap.createBitmap(b, x, y, size, size);
		Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(circle);
		Paint paint = new Paint();
		// Drawing a circle with a shader over the square crop keeps only the inner disc; ARGB_8888
		// leaves the corners transparent.
		BitmapShader shader = new BitmapShader(squire, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setAntiAlias(true);
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		avatarView.setImageBitmap(circle);
	}

	private void setImageLayoutParamsByLink(String fileUri) {
		if (!TextUtils.isEmpty(fileUri)) {
			int width;
			int height;
			ImageCalculateUtils.ImageResult result = ImageCalculateUtils.calculateAdaptSize(UserShareView.this.getContext(), fileUri, screenWidth);
			width = result.getWidth();
			height = result.getHeight();
			if (width > 0 && height > 0) {
				// Applies the same width-based scaling as setUserImage, so the reserved space
				// matches the bitmap that is shown later.
				int targetHeight = (int) ((screenWidth * 1.0f / width) * height);
				shareImageView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, targetHeight));
			}
		}
	}

	@Override
	public Bitmap getSelfBitmap() {
		return super.getSelfOriginalBitmap();
	}

	public boolean initPeriods() {
		return avatarReady && qrReady && userImageReady && logoReady && tagReady;
	}

	private void tryCompleteLoad() {
		if (initPeriods()) {
			notifyLoaded();
		}
	}

	/**
	 * Re-encodes as JPEG at quality 80 and decodes again, which drops any alpha. inSampleSize is
	 * the integer width ratio when the image is wider than the screen; for example, 2160 on a 1080
	 * screen gives 2, and 1500 gives 1.
	 */
	private Bitmap compressBitmap(Bitmap image) {
		int sampleSize = 1;
		int orignalWidth = image.getWidth();
		int targetWidth = dimens.getScreenWidth();
		if (orignalWidth > targetWidth) {
			sampleSize = orignalWidth / targetWidth;
		}
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inSampleSize = sampleSize;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, newOpts);
	}

	/**
	 * Loads the icon from a URL when the resource has one. This path is separate from
	 * loadShareCardIcon and does not change logoReady.
	 */
	@Override
	public void onResourceReady(SHResource resource) {
		if (resource != null && !TextUtils.isEmpty(resource.sharecardicon)) {
			qrBottomView.loadIcon(resource.sharecardicon);
		}
	}

}
