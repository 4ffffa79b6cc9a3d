/*
 * Builds a fixed-width food share card with a title, a user name, a centre-cropped main picture
 * with rounded corners, a round avatar and a QR code, and reports when the card is ready to
 * capture. initViews inflates the layout and derives every size from the screen width. setData
 * fills in the text and starts three asynchronous loads: the main picture, the signed-in user's
 * avatar, and a QR code made from the shortened link. Each successful load sets its own flag and
 * calls notifyIfLoaded, which sends notifyLoaded only once all three flags are true; any load
 * failure sends notifyFailed. setNeedRoundCorner must be called before setData, because setData
 * chooses the background.
 */
package com.brivazo.base.utils.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronex.image.ImageRequestUtils;
import com.ixronex.utils.ScreenUtils;
import com.brivazo.share.ShareResources;
import com.brivazo.mgshare.QrCodeUtils;
import com.brivazo.uikit.textview.MGTextView;
import com.brivazo.user.manager.UserManager;

public class FoodShareCardView extends BaseShareCardView {

    private MGTextView titleView;
    private TextView userNameView;
    private ImageView imageView;

    private ImageView avatarView;
    private ImageView qrcodeView;

    private RelativeLayout descLayout;
    private TextView tipsView;
    private RelativeLayout container;

    /**
     * Bounds in pixels that updateImageSize clamps the picture height into. Both are fixed in
     * initViews, and the minimum is lowered to the maximum when it would exceed it.
     */
    private int maxImageHeight;
    private int minImageHeight;
    /**
     * Stays zero until updateImageSize accepts a positive size. setMainCornerImage draws nothing
     * while it is zero, and getAllHeight adds it to the footer.
     */
    private int imageHeight;
    /**
     * Picture width inside the card's 10dp side margins; the cropped bitmap is drawn at exactly
     * imageWidth by imageHeight.
     */
    private int imageWidth;
    private int cardWidth;
    /**
     * Each of these three flags is set only on a successful load and never cleared, so initPeriods
     * can simply AND them.
     */
    private boolean imageLoaded;
    private boolean qrLoaded;
    private boolean avatarLoaded;
    private boolean roundCorner = false;
    private int contentWidth;
    private int footerHeight;
    private Context context;

    public FoodShareCardView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;

        inflate(this.context, ShareResources.layout.mg_food_share_model, this);
        titleView = (MGTextView) findViewById(ShareResources.id.food_share_title);
        container = (RelativeLayout) findViewById(ShareResources.id.food_share_ly);
        userNameView = (TextView) findViewById(ShareResources.id.food_share_user_name);
        imageView = (ImageView) findViewById(ShareResources.id.food_share_image);

        avatarView = (ImageView) findViewById(ShareResources.id.food_share_avatar);
        qrcodeView = (ImageView) findViewById(ShareResources.id.food_share_qrcode);
        descLayout = (RelativeLayout) findViewById(ShareResources.id.food_share_desc_layout);
        tipsView = (TextView) findViewById(ShareResources.id.food_share_tips);

        // Example with a 1080px screen where dpToPx(10) gives 20: footerHeight 280, cardWidth 842
        // (1080*0.78 truncated), imageWidth 802, minImageHeight 560, and maxImageHeight
        // (int)(842/0.664)=1268 minus 280 minus 20 = 968.
        int width = ScreenUtils.getInstance(context).getScreenWidth();

        footerHeight = ScreenUtils.getInstance(this.context).dpToPx(140);
        cardWidth = (int) (width * 0.78f);
        imageWidth = cardWidth - ScreenUtils.getInstance(this.context).dpToPx(10) * 2;
        minImageHeight = footerHeight * 2;
        float maxImageAspect = 0.664f;
        // getAllHeight adds the footer and one 10dp margin to the picture, so this cap keeps the
        // whole card no taller than cardWidth/0.664.
        maxImageHeight = (int) (cardWidth / maxImageAspect)
                - footerHeight
                - ScreenUtils.getInstance(this.context).dpToPx(10);
        // Twice the footer can exceed the maximum on some screens; this clamp keeps min no greater
        // than max, so updateImageSize never works with an inverted range.
        minImageHeight = minImageHeight > maxImageHeight ? maxImageHeight : minImageHeight;

        this.setLayoutParams(new ViewGroup.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.getLayoutParams().width = cardWidth
                - ScreenUtils.getInstance(this.context).dpToPx(10) * 2;
        // The image view starts at the maximum height minus 10dp and keeps that height until
        // updateImageSize sets the real one.
        imageView.getLayoutParams().height = maxImageHeight
                - ScreenUtils.getInstance(this.context).dpToPx(10);
        descLayout.getLayoutParams().width = cardWidth;
        int targetWidth = cardWidth
                - ScreenUtils.getInstance(this.context).dpToPx(10) * 2
                - ScreenUtils.getInstance(this.context).dpToPx(88);
        userNameView.setMaxWidth(targetWidth);
        contentWidth = cardWidth - ScreenUtils.getInstance(this.context).dpToPx(120);
    }

    /**
     * Sets the picture height to cardWidth * height / width (scaled by cardWidth, not imageWidth),
     * clamped to [minImageHeight, maxImageHeight]. A non-positive size leaves the previous height,
     * which is zero at first. With the example sizes, a 1000x1500 image gives 1263, cut to 968,
     * and a 1000x500 image gives 421, raised to 560.
     */
    public void updateImageSize(int imageWidth, int imageHeight) {
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        int calculatedHeight = this.cardWidth * imageHeight / imageWidth;
        if (calculatedHeight > maxImageHeight) {
            this.imageHeight = maxImageHeight;
        } else if (calculatedHeight < minImageHeight) {
            this.imageHeight = minImageHeight;
        } else {
            this.imageHeight = calculatedHeight;
        }
        this.imageView.getLayoutParams().height = this.imageHeight;
    }

    /**
     * Whole card height is the picture, the footer and one 10dp margin; with the example sizes and
     * a 968px picture that is 968+280+20=1268.
     */
    @Override
    public int getAllHeight() {
        return imageHeight + footerHeight + ScreenUtils.getInstance(context).dpToPx(10);
    }

    /**
     * The flag is read only inside setData, so it must be set before that call to take effect.
     */
    public void setNeedRoundCorner(boolean needCorner) {
        this.roundCorner = needCorner;
    }

    @Override
    void setData(ShareData shareData) {
        // The cast requires a ShareFoodData. The size is applied first so that setMainCornerImage
        // crops against the final imageHeight.
        final ShareFoodData shareFoodData = (ShareFoodData) shareData;
        updateImageSize(shareFoodData.imgWidth, shareFoodData
                .imgHeight);
        if (!TextUtils.isEmpty(shareFoodData.content)) {
            // The span 0 to 4 covers exactly the four characters of the prefix, so only the prefix
            // gets the accent colour. Newlines in the content become spaces.
            String content = "#菜谱#"
                    + shareFoodData.content.replaceAll("\\n", " ");
            SpannableString spannable = new SpannableString(content);
            spannable.setSpan(new ForegroundColorSpan(
                    Color.rgb(255, 87, 119)), 0, 4,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(spannable);
        }
        // Falls back to the signed-in user's name when the data has no image title.
        if (!TextUtils.isEmpty(shareFoodData.imgTitle)) {
            userNameView.setText(shareFoodData.imgTitle);
        } else {
            userNameView.setText(UserManager.getInstance(getContext()).getUserName());
        }

        ImageRequestUtils.requestBitmap(context, shareFoodData.imgUrl, new ImageRequestUtils.LoadCallback() {

            @Override
            public void onSuccess(Bitmap bitmap) {
                // The context must be an Activity for this cast. When the activity is finishing,
                // the flag stays unset, so notifyLoaded is never sent for this card.
                if (((Activity) context).isFinishing()) {
                    return;
                }
                setMainCornerImage(bitmap);
                imageLoaded = true;
                notifyIfLoaded();
            }

            @Override
            public void onFailed() {
                notifyFailed();
            }
        });

        if (roundCorner) {
            container.setBackgroundDrawable(context.getResources().getDrawable(ShareResources.drawable.food_share_model_lifestyle_bg));
        } else {
            container.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // The avatar always comes from the signed-in user's data in UserManager, never from the
        // share data.
        ImageRequestUtils.requestBitmap(context,
                UserManager.getInstance(getContext()).getUserData().getResult().getAvatar(), new ImageRequestUtils.LoadCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if (((Activity) context).isFinishing()) {
                            return;
                        }
                        setCircleAvatar(bitmap);
                        avatarLoaded = true;
                        notifyIfLoaded();
                    }

                    @Override
                    public void onFailed() {
                        notifyFailed();
                    }
                });

        ShortLinkHelper.shortenUrl(shareFoodData.link, new QrCodeUtils.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // A null or recycled QR bitmap counts as a failure; otherwise it is shown and the
                // third flag is set.
                if (bitmap == null || bitmap.isRecycled()) {
                    notifyFailed();
                    return;
                }
                qrcodeView.setImageBitmap(bitmap);
                qrLoaded = true;
                notifyIfLoaded();

            }
        });

    }

    /**
     * Centre-crops the bitmap to the imageWidth by imageHeight aspect and clips it to a rounded
     * rectangle of radius 6dp. It returns without drawing while no height has been set. A null
     * bitmap clears the view and shows the load-failed view instead.
     */
    public void setMainCornerImage(Bitmap bitmap) {
        if (imageHeight <= 0 || imageWidth <= 0) {
            return;
        }
        if (bitmap == null) {
            imageView.setImageBitmap(null);
            findViewById(ShareResources.id.food_share_image_load_failed).setVisibility(VISIBLE);
            return;
        } else {
            findViewById(ShareResources.id.food_share_image_load_failed).setVisibility(GONE);
        }

        int origWidth = bitmap.getWidth();
        int origHeight = bitmap.getHeight();
        if (origWidth <= 0 || origHeight <= 0) {
            return;
        }

        // 按目标宽高居中裁剪原图
        float offsetX = 0, offsetY = 0;
        float wr = (float) origWidth;
        float hr = (float) origHeight;
        // This is the bitmap's height once scaled to imageWidth, computed in integer arithmetic.
        // If it exceeds imageHeight, equal strips are dropped top and bottom; otherwise they are
        // dropped left and right. For an 802x968 target, a 1000x2000 bitmap gives 1604, offsetY is
        // (1604-968)/2*1000/802 ≈ 396.5, and the source rect is (0,396,1000,1603).
        float bitmapAspect = origHeight * imageWidth / origWidth;
        if (bitmapAspect > imageHeight) {
            offsetY = (bitmapAspect - imageHeight) / 2.0f * wr / imageWidth;
            hr -= offsetY;
        } else {
            // Each step here is integer arithmetic. For a 2000x1000 bitmap: 2000*968/1000=1936,
            // minus 802 is 1134, halved is 567, and back in source pixels 567*1000/968=585, so the
            // source rect is (585,0,1415,1000).
            offsetX = (origWidth * imageHeight / origHeight - imageWidth) / 2 * origHeight / imageHeight;
            wr -= offsetX;
        }

        int radius = ScreenUtils.getInstance(this.context).dpToPx(6);

        Bitmap canvasBitmap = Bitmap.createBitmap(imageWidth, imageHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(0xffff0000);
        RectF rectF = new RectF(0, 0, imageWidth, imageHeight);
        // The opaque rounded rectangle is the mask: with SRC_IN the bitmap is kept only where the
        // mask covers. The red fill never shows; only its full alpha matters.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect((int) offsetX, (int) offsetY, (int) wr, (int) hr),
                new Rect(0, 0, imageWidth, imageHeight), paint);

        imageView.setImageBitmap(canvasBitmap);
    }

    /**
     * True only when all three loads have succeeded. Since the flags are never cleared, it stays
     * true afterwards.
     */
    public boolean initPeriods() {
        return avatarLoaded && imageLoaded && qrLoaded;
    }

    private void notifyIfLoaded() {
        if (initPeriods()) {
            notifyLoaded();
        }
    }

    /**
     * Crops to the shorter side and clips to a circle. The bitmap is drawn at 0,0, so the top-left
     * square is kept; for example, 300x200 keeps the left 200x200. A null bitmap clears the
     * avatar, and a non-positive size leaves it unchanged.
     */
    public void setCircleAvatar(Bitmap bitmap) {
        if (bitmap == null) {
            avatarView.setImageBitmap(null);
            return;
        }

        int imageSize, bitmapWidth = bitmap.getWidth(), bitmapHeight = bitmap
                .getHeight();
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return;
        }

        if (bitmapWidth > bitmapHeight) {
            imageSize = bitmapHeight;
        } else {
            imageSize = bitmapWidth;
        }

        Bitmap canvasBitmap = Bitmap.createBitmap(imageSize, imageSize,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(0xffff0000);
        canvas.drawCircle(imageSize / 2, imageSize / 2, imageSize / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        avatarView.setImageBitmap(canvasBitmap);
    }
}
