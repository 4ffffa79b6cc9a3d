/*
 * Builds a share card: a tilted message, a logo shown both as a rounded background and as a
 * rotated round avatar, and a QR code for a shortened link. The constructor inflates the layout
 * and derives every size from the screen width. setData starts three independent asynchronous
 * loads. Each success sets its own flag and calls updateIfReady, which calls notifyLoaded once all
 * three flags are set. A failed load calls notifyFailed. The callbacks may arrive in any order.
 */
package com.brivazo.base.utils.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixronex.image.ImageRequestUtils;
import com.ixronex.utils.ScreenUtils;
import com.brivazo.base.view.RotateTextView;
import com.brivazo.share.ShareResources;
import com.brivazo.mgshare.QrCodeUtils;

/**
 * Description : 运势分享view
 */
public class ConstellationShareView extends BaseShareCardView {
    /**
     * Used for resources, screen metrics and image requests; the first logo callback casts it to
     * Activity, so it must be one.
     */
    private Context context;

    private RelativeLayout contentLayout;
    private RotateTextView messageView;
    private ImageView avatarView;
    private ImageView qrCodeView;

    /**
     * Pixel size of the rounded background built by setMainCornerImage: card width minus 10 dp on
     * each side, and a height equal to circleSize.
     */
    private int cornerImageWidth;
    private int cornerImageHeight;
    private int viewWidth;
    /**
     * Starts at twice qrSize and is capped by maxCircleSize, so the card's total height from
     * getAllHeight stays at about viewWidth / 0.664.
     */
    private int circleSize;
    private int maxCircleSize;
    private int qrSize;

    /**
     * One flag per asynchronous load; initPeriods needs all three.
     */
    private boolean cornerImageLoaded;
    private boolean linkLoaded;
    private boolean avatarLoaded;
    private boolean pending = false;

    public ConstellationShareView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        inflate(this.context, ShareResources.layout.mg_constellation_share_model, this);
        contentLayout = (RelativeLayout) findViewById(ShareResources.id.constellation_share_ly);
        qrCodeView = (ImageView) findViewById(ShareResources.id.constellation_share_qrcode);
        avatarView = (ImageView) findViewById(ShareResources.id.constellation_image);
        messageView = (RotateTextView) findViewById(ShareResources.id.message);
        messageView.setDegrees(352);

        int alertWith = ScreenUtils.getInstance(this.context).getScreenWidth();
        qrSize = ScreenUtils.getInstance(this.context).dpToPx(140);

        // Example with a 1080 px screen where dpToPx(n) returns 3n: qrSize 420, viewWidth 842,
        // cornerImageWidth 782, circleSize 840, maxCircleSize 1268 - 420 - 30 = 818, so circleSize
        // and cornerImageHeight both become 818.
        viewWidth = (int) (alertWith * 0.78f);
        cornerImageWidth = viewWidth - (ScreenUtils.getInstance(this.context).dpToPx(10) * 2);
        circleSize = qrSize * 2;
        maxCircleSize = (int) (viewWidth / 0.664f) - qrSize -
                ScreenUtils.getInstance(this.context).dpToPx(10);

        if (circleSize > maxCircleSize) {
            circleSize = maxCircleSize;
        }
        cornerImageHeight = circleSize;

        setLayoutParams(new ViewGroup.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        int marginTop = ScreenUtils.getInstance(this.context).dpToPx(95);
        RelativeLayout.LayoutParams messageViewLayoutParams = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
        messageViewLayoutParams.topMargin = marginTop;
    }

    @Override
    public int getAllHeight() {
        // With the example sizes this is 818 + 420 + 30 = 1268, which equals (int) (viewWidth /
        // 0.664) whenever the cap applies.
        return cornerImageHeight + qrSize + ScreenUtils.getInstance(context).dpToPx(10);

    }

    @Override
    void setData(ShareData data) {
        // The cast requires the ShareConstellationData subtype; empty content keeps the layout's
        // own text.
        final ShareConstellationData constellationData = (ShareConstellationData) data;
        if (!TextUtils.isEmpty(constellationData.content)) {
            messageView.setText(constellationData.content);
        }
        // The first request for the logo becomes the background. A null bitmap still sets the
        // flag, because setMainCornerImage then shows the load-failed view. If the activity is
        // finishing, the flag stays unset and notifyLoaded is not reached.
        ImageRequestUtils.requestBitmap(context, constellationData.logo,
                new ImageRequestUtils.LoadCallback() {
            @Override
            public void onSuccess(Bitmap b) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
                setMainCornerImage(b);
                cornerImageLoaded = true;
                updateIfReady();
            }

            @Override
            public void onFailed() {
                notifyFailed();
            }
        });

        // Requests the same logo URL again for the avatar; this callback treats a null or recycled
        // bitmap as failure.
        ImageRequestUtils.requestBitmap(context, constellationData.logo,
                new ImageRequestUtils.LoadCallback() {
            @Override
            public void onSuccess(Bitmap b) {
                if (b == null || b.isRecycled()) {
                    notifyFailed();
                    return;
                }
                setCircleAvatar(b);
                avatarLoaded = true;
                updateIfReady();
            }

            @Override
            public void onFailed() {
                notifyFailed();
            }
        });

        // The bitmap comes back through QrCodeUtils.BitmapCallback; only a usable bitmap sets
        // linkLoaded.
        ShortLinkHelper.shortenUrl(constellationData.link, new QrCodeUtils.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    qrCodeView.setImageBitmap(bitmap);
                    linkLoaded = true;
                    updateIfReady();
                } else {
                    notifyFailed();
                }
            }
        });
    }

    /**
     * Center-crops the bitmap to the cornerImageWidth by cornerImageHeight aspect, clips it to a
     * rounded rectangle and sets the result as the content layout's background. It does nothing
     * for non-positive target or source sizes, and shows the load-failed view for a null bitmap.
     */
    public void setMainCornerImage(Bitmap bitmap) {
        if (cornerImageHeight <= 0 || cornerImageWidth <= 0) {
            return;
        }
        if (bitmap == null) {
            findViewById(ShareResources.id.food_share_image_load_failed).setVisibility(VISIBLE);
            return;
        }
        findViewById(ShareResources.id.food_share_image_load_failed).setVisibility(GONE);
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        if (srcWidth <= 0 || srcHeight <= 0) {
            return;
        }

        float left = 0;
        float top = 0;
        float right = srcWidth;
        float bottom = srcHeight;
        // Integer math gives the height the source would have if scaled to cornerImageWidth. If
        // that is taller than the target, top and bottom are trimmed equally. Example: a 300x600
        // source into 300x280 gives scaleHeight 600 and top (600-280)/2 = 160, mapped back to 160
        // source pixels, so bottom is 440.
        float scaleHeight = srcHeight * cornerImageWidth / srcWidth;
        if (scaleHeight > cornerImageHeight) {
            top = (scaleHeight - cornerImageHeight) / 2;
            //映射到原图对应的裁减位置
            top *= srcWidth;
            top /= cornerImageWidth;
            bottom = bottom - top;
        } else {
            // Example: a 400x300 source into 782x... is not needed; with a 300x280 target,
            // scaleWidth is 373 and left is (73/2)*300/280 = 38. right becomes 362, giving a
            // 324x300 source strip close to the target's aspect.
            int scaleWidth = srcWidth * cornerImageHeight / srcHeight;
            //映射到原图对应的裁减位置
            left = (scaleWidth - cornerImageWidth) / 2 * srcHeight / cornerImageHeight;
            right = right - left;
        }

        int radius = ScreenUtils.getInstance(context).dpToPx(6);
        Bitmap output = Bitmap.createBitmap(cornerImageWidth, cornerImageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(0xffff0000);
        RectF rectf = new RectF(0, 0, cornerImageWidth, cornerImageHeight);
        // The red fill only acts as an opaque mask; SRC_IN then keeps bitmap pixels only where the
        // rounded rectangle was drawn.
        canvas.drawRoundRect(rectf, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        Rect dst = new Rect(0, 0, cornerImageWidth, cornerImageHeight);
        canvas.drawBitmap(bitmap, src, dst, paint);
        contentLayout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), output));
    }

    public boolean initPeriods() {
        return avatarLoaded && cornerImageLoaded && linkLoaded;
    }

    /**
     * Called from every success callback; whichever of the three arrives last triggers
     * notifyLoaded.
     */
    private void updateIfReady() {
        if (initPeriods()) {
            notifyLoaded();
        }
    }

    /**
     * Keeps the top-left square of the bitmap, with a side equal to the smaller dimension, clips
     * it to a circle and shows it rotated by 6 degrees. A null bitmap clears the avatar;
     * non-positive sizes leave the avatar unchanged.
     */
    public void setCircleAvatar(Bitmap bitmap) {
        if (bitmap == null) {
            avatarView.setImageBitmap(null);
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width > height) {
            width = height;
        }
        Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffff0000;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawCircle(width / 2, width / 2, width / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        avatarView.setImageBitmap(rotateBitmap(6, output));
    }

    /**
     * Returns a new, filtered bitmap; for angles that are not a multiple of 90 it is larger than
     * the source so that it holds the rotated corners.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();;
        matrix.postRotate(angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }
}
