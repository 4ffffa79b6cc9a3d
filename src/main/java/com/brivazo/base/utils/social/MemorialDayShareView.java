/*
 * Builds a memorial-day countdown share card: a rounded-corner main image cropped to a fixed box,
 * text for the detail, festival, date and days remaining, and a QR code of a shortened link.
 * initViews derives the image box and footer sizes from the screen width. setData fills the text
 * and fixes the image height, then loads the main image and the QR code in parallel. Each success
 * sets one of two flags, and notifyIfReady calls notifyLoaded once both are set; either failure
 * calls notifyFailed. setMainCornerImage relies on the box computed beforehand, so it draws
 * nothing until adjustImageHeight has set a positive imageHeight.
 */
package com.brivazo.base.utils.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronex.image.ImageRequestUtils;
import com.ixronex.utils.ScreenUtils;
import com.brivazo.mgshare.QrCodeUtils;
import com.brivazo.resources.R;

/**
 * Unlike the other cards, this one has only a single-argument constructor, so it cannot be
 * inflated from XML attributes.
 */
public class MemorialDayShareView extends BaseShareCardView {
	private Context context;
	private RelativeLayout rootLayout;
	private ImageView mainImage;
	private RelativeLayout descLayout;
	private ImageView qrCodeImage;
	private TextView detailText;
	private TextView timeText;
	private TextView festivalText;
	private TextView daysText;
	private TextView daysLaterText;
	private int screenWidth = 0;
	private int footerHeight = 0;// 下方文描部分的高度
	/**
	 * Both bounds are set to 194dp in initViews, so for positive inputs adjustImageHeight always
	 * ends at exactly 194dp.
	 */
	private int minImageHeight = 0; // 最小值
	private int maxImageHeight = 0; // 最大值
	private int imageHeight = 0; // 图片高度
	/**
	 * Set to the screen width minus 22dp per side; this is also the width of the bitmap that
	 * setMainCornerImage draws.
	 */
	private int imageWidth = 0; // 图片宽度
  private boolean mainImageLoaded = false;
  private boolean qrCodeLoaded = false;

	public MemorialDayShareView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(final Context context) {
		this.context = context;
		View.inflate(this.context, R.layout.mg_memorial_day_share_model, this);
		rootLayout = (RelativeLayout) findViewById(R.id.memorial_share_ly);
		// 文描
		detailText = (TextView) findViewById(R.id.memorial_share_detail);
		festivalText = (TextView) findViewById(R.id.memorial_day);
		timeText = (TextView) findViewById(R.id.memorial_time);
		mainImage = (ImageView) findViewById(R.id.memorial_share_image);
		qrCodeImage = (ImageView) findViewById(R.id.memorial_share_qrcode);
		descLayout = (RelativeLayout) findViewById(R.id.memorial_share_desc_layout);

		daysText = (TextView) findViewById(R.id.days);
		daysLaterText = (TextView) findViewById(R.id.days_later);

		// The local variable shadows the field until it is copied into this.screenWidth just
		// below.
		int screenWidth = ScreenUtils.getInstance(context).getScreenWidth();
		footerHeight = ScreenUtils.getInstance(context).dpToPx(140);
		this.screenWidth = screenWidth;
		imageWidth = screenWidth - ScreenUtils.getInstance(context).dpToPx(22) * 2;
		minImageHeight = ScreenUtils.getInstance().dpToPx(194);
		maxImageHeight = ScreenUtils.getInstance().dpToPx(194);

		setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		mainImage.getLayoutParams().width = screenWidth - ScreenUtils.getInstance(context).dpToPx(22) * 2;
		// Provisional height of 194dp − 10dp, used until adjustImageHeight runs in setData.
		mainImage.getLayoutParams().height = maxImageHeight - ScreenUtils.getInstance(context).dpToPx(10);
		descLayout.getLayoutParams().width = screenWidth;
		int padding = ScreenUtils.getInstance(context).dpToPx(10);
		// Leaves 10dp of padding on each side plus 88dp for the neighbouring content beside the
		// detail text.
		int maxTextWidth = this.screenWidth - padding * 2 - ScreenUtils.getInstance(context).dpToPx(88);
		detailText.setMaxWidth(maxTextWidth);
	}

	/**
	 * 用来为图片设置一个合理的高度
	 */
	public void adjustImageHeight(int imageWidth, int imageHeight) {
		if (imageWidth <= 0 || imageHeight <= 0) {
			return;
		}
		// Scales the screen width by the given aspect ratio; setData passes screenWidth and 200dp,
		// so tempHeight is 200dp, which is then clamped down to 194dp.
		int tempHeight = this.screenWidth * imageHeight / imageWidth;
		if (tempHeight > maxImageHeight) { // 大于最大值时
			this.imageHeight = maxImageHeight;
		} else if (tempHeight < minImageHeight) { // 小于最小值时
			this.imageHeight = minImageHeight;
		} else {
			this.imageHeight = tempHeight;
		}
		mainImage.getLayoutParams().height = this.imageHeight;
  }

	@Override
	public int getAllHeight() {
		// Image height plus the 140dp footer plus a 10dp gap; it stays at 10dp plus the footer
		// until adjustImageHeight runs.
		return imageHeight + footerHeight + ScreenUtils.getInstance(context).dpToPx(10);
	}

	@Override
	void setData(ShareData shareData) {
		ShareMemorialDayData memorialData = (ShareMemorialDayData) shareData;
		// Must run before the main image arrives, because setMainCornerImage returns early while
		// imageHeight is 0.
		adjustImageHeight(ScreenUtils.getInstance().getScreenWidth(),
				ScreenUtils.getInstance().dpToPx(200));

		if (!TextUtils.isEmpty(memorialData.detail)) {
			detailText.setText(memorialData.detail);
		} else {
			// INVISIBLE rather than GONE, so the empty detail keeps its space in the layout.
			detailText.setVisibility(View.INVISIBLE);
		}

		// A value containing a space shows only its first token and keeps the suffix visible. A
		// value with no space is shown whole with the suffix visible. An empty value or "今天" is shown as is,
		// with the suffix hidden.
		if (!TextUtils.isEmpty(memorialData.untilDay) && !"今天".equals(memorialData.untilDay)) {
			if (memorialData.untilDay.contains(" ")) {
				// Only the first token is shown; for example "12 天" displays "12".
				String[] days = memorialData.untilDay.split(" ");
				daysText.setText(days[0]);
				daysLaterText.setVisibility(View.VISIBLE);
			} else {
				daysText.setText(memorialData.untilDay);
				daysLaterText.setVisibility(View.VISIBLE);
			}
		} else {
			daysText.setText(memorialData.untilDay);
			daysLaterText.setVisibility(View.INVISIBLE);
		}

		// An empty festival or date leaves the layout's default text in place.
		if (!TextUtils.isEmpty(memorialData.festival)) {
			festivalText.setText(memorialData.festival);
		}

		if (!TextUtils.isEmpty(memorialData.date)) {
			timeText.setText(memorialData.date);
		}

		ImageRequestUtils.requestBitmap(context, memorialData.bigImage, new ImageRequestUtils.LoadCallback() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				// Assumes the context is an Activity; if it is finishing, the bitmap is dropped,
				// mainImageLoaded stays false and nothing is reported.
				if (((Activity) context).isFinishing()) return;
				setMainCornerImage(bitmap);
				mainImageLoaded = true;
				notifyIfReady();
			}

			@Override
			public void onFailed() {
				notifyFailed();
			}
		});

		rootLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.share_memorial_bg));
		ShortLinkHelper.shortenUrl(memorialData.link, new QrCodeUtils.BitmapCallback() {
			@Override
			public void onBitmapReady(Bitmap bitmap) {
				// A null or recycled code bitmap fails the card.
				if (bitmap != null && !bitmap.isRecycled()) {
					qrCodeImage.setImageBitmap(bitmap);
					qrCodeLoaded = true;
					notifyIfReady();
				} else {
					notifyFailed();
				}
			}
		});
  }

  /**
	 * 设置带圆角的主图，按比例居中裁剪
	 */
	public void setMainCornerImage(Bitmap mainImage) {
		// Skipped while the image box is unknown, which leaves the ImageView as it was.
		if (imageHeight <= 0 || imageWidth <= 0) {
			return;
		}
		if (mainImage == null) {
			this.mainImage.setImageBitmap(null);
			return;
		}

		int wWidth = mainImage.getWidth();
		int wHeight = mainImage.getHeight();
		if (wWidth > 0 && wHeight > 0) {
			float leftSrc = 0;
			float topSrc = 0;
			float bottomSrc = wHeight;
			float rightSrc = wWidth;

			// Evaluated in int arithmetic and then widened to float. This is the height the bitmap
			// would have when scaled to imageWidth.
			float tempHeight = imageWidth * wHeight / wWidth;
			// Too tall: equal strips are cropped from the top and bottom. For a 996×582 box and a
			// 1000×1000 bitmap, tempHeight is 996 and t = 207 × 1000 / 996 ≈ 207.8, giving rows
			// 207.8 to 792.2.
			if (tempHeight > this.imageHeight) {
				float t = (tempHeight - this.imageHeight) / 2 * wWidth
						/ this.imageWidth;
				topSrc = t;
				bottomSrc = wHeight - t;
			} else {
				// Too wide, or exactly fitting: equal strips are cropped from the left and right,
				// using the same mapping with the axes swapped.
				float t = (wWidth * this.imageHeight / wHeight - imageWidth)
						/ 2 * wHeight / this.imageHeight;
				leftSrc = t;
				rightSrc = wWidth - t;
			}

			// Corner radius of 6dp.
			int width = ScreenUtils.getInstance(context).dpToPx(6);
			Bitmap output = Bitmap.createBitmap(imageWidth, imageHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			// The colour only matters as an opaque mask; with SRC_IN, the bitmap drawn next keeps
			// its pixels only inside the rounded rectangle.
			final int color = 0xffff0000;
			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setAntiAlias(true);
			paint.setColor(color);
			RectF rectF = new RectF(0, 0, imageWidth, imageHeight);
			canvas.drawRoundRect(rectF, width, width, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// Crop edges are truncated to whole pixels, and the crop is then stretched to fill the
			// full box.
			final Rect src = new Rect((int) leftSrc, (int) topSrc, (int) rightSrc,
					(int) (bottomSrc));
			final Rect dst = new Rect(0, 0, imageWidth, imageHeight);

			canvas.drawBitmap(mainImage, src, dst, paint);
			this.mainImage.setImageBitmap(output);
		}
	}

  /**
   * True once both the main image and the QR code have loaded; notifyIfReady uses it as the
   * readiness test.
   */
  public boolean initPeriods() {
    return mainImageLoaded && qrCodeLoaded;
  }

  private void notifyIfReady() {
    if (initPeriods()) {
      notifyLoaded();
    }
  }
}
