/*
 * Builds a share card as wide as the screen for a detail post: a title, the author's name, the
 * main picture scaled to the card width, a round avatar, and a bottom bar holding a QR or mini
 * program code with a hint and an icon. setData fills in the text, presizes the picture and starts
 * four asynchronous loads: picture, avatar, share card icon and code. Each load sets a flag and
 * calls notifyIfReady, which sends notifyLoaded once initPeriods sees all four. Failures of the
 * picture, avatar or code send notifyFailed, while the icon counts as loaded even when it fails.
 * The shareData field is kept because isMiniProgram reads it and may rewrite its path.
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
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronex.image.ImageRequestUtils;
import com.ixronex.utils.ScreenUtils;
import com.brivazo.base.api.ShareApi;
import com.brivazo.base.data.share.SHResource;
import com.brivazo.base.share.SnsPlatform;
import com.brivazo.base.share.util.ShareLinkBuilder;
import com.brivazo.share.ShareResources;
import com.brivazo.mgshare.QrCodeUtils;
import com.brivazo.uikit.textview.MGTextView;

public class LifestyleDetailShareView extends BaseShareCardView {

    /**
     * Bottom bar; the code image view, the hint text and the icon are all reached through it.
     */
    private MGShareQRBottomView qrBottomView;

    private MGTextView titleView;
    private TextView userNameView;
    private ImageView imageView;

    private ImageView avatarView;
    private ImageView qrView;

    private boolean imageLoaded;
    private boolean qrLoaded;
    private boolean avatarLoaded;
    /**
     * Tracks the share card icon load, not the code itself.
     */
    private boolean miniProgramLoaded;
    private boolean roundCorner = false;
    private ScreenUtils displayUtil;
    private int screenWidth;
    private int imageWidth;
    private int padding;
    private Context context;
    private ShareDetailData shareData;

    public LifestyleDetailShareView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;

        inflate(this.context, ShareResources.layout.mg_lifestyle_detail_share_model, this);
        titleView = (MGTextView) findViewById(ShareResources.id.detail_share_title);
        userNameView = (TextView) findViewById(ShareResources.id.detail_share_user_name);
        imageView = (ImageView) findViewById(ShareResources.id.detail_share_image);

        avatarView = (ImageView) findViewById(ShareResources.id.detail_share_avatar);
        qrBottomView = (MGShareQRBottomView) findViewById(ShareResources.id.detail_share_qrcode_view);
        qrView = qrBottomView.getQRCodeView();
        displayUtil = ScreenUtils.getInstance();
        int width = displayUtil.getScreenWidth();
        displayUtil.getScreenHeight();

        screenWidth = width;
        // With padding 0 the picture spans the full screen width, and the name may use that width
        // minus 13dp on each side.
        padding = 0;
        imageWidth = screenWidth - padding * 2;

        this.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.getLayoutParams().width = imageWidth;
        int targetWidth = imageWidth
                - displayUtil.dpToPx(13.0F) * 2;
        userNameView.setMaxWidth(targetWidth);
    }

    @Override
    public int getAllHeight() {
        // Measures with both specs UNSPECIFIED, so the result is the height the content asks for
        // with no limit, including the picture height set in setData. Calling it also updates the
        // view's measured size.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(widthMeasureSpec, heightMeasureSpec);
        return getMeasuredHeight();
    }

    /**
     * The flag is read only in setData, so call this first.
     */
    public void setNeedRoundCorner(boolean needCorner) {
        this.roundCorner = needCorner;
    }

    @Override
    public void setData(ShareData data) {
        // Null data, or data of another type, is ignored: no load starts, so neither notifyLoaded
        // nor notifyFailed is sent.
        if (data == null) {
            return;
        }
        ShareDetailData shareDetailData = null;
        if (data instanceof ShareDetailData) {
            shareDetailData = (ShareDetailData) data;
        }
        if (shareDetailData == null) {
            return;
        }
        // Stored here because isMiniProgram reads it below.
        shareData = shareDetailData;
        if (!TextUtils.isEmpty(shareDetailData.content)) {
            String content = shareDetailData.content.replaceAll("\\n", " ");
            titleView.setMGText(content);
        }
        if (!TextUtils.isEmpty(shareDetailData.userName)) {
            userNameView.setText(shareDetailData.userName);
        }

        if (roundCorner) {
            setBackgroundDrawable(context.getResources().getDrawable(ShareResources.drawable.detail_share_model_lifestyle_bg));
        } else {
            setBackgroundColor(Color.WHITE);
        }
        // Presizes the picture from the given dimensions so the card has its final height before
        // the bitmap arrives. For example, a 1080px width and an 800x600 image give a scale of
        // 1.35 and a height of 810. Without positive sizes the layout's own height stays.
        if (shareDetailData.imgWidth > 0 && shareDetailData.imgHeight > 0) {
            float scale = 1.0f * imageWidth / shareDetailData.imgWidth;
            int imageHeight = (int) (scale * shareDetailData.imgHeight);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
        }

        ImageRequestUtils.requestBitmap(context, shareDetailData.imgUrl, new ImageRequestUtils.LoadCallback() {

            @Override
            public void onSuccess(Bitmap bitmap) {
                // breakIfActivityFinish comes from the base class. The cast runs only when that
                // flag is set, and then the context must be an Activity. If the activity is
                // finishing, the flag stays unset and notifyLoaded is not sent.
                if (breakIfActivityFinish && ((Activity) context).isFinishing()) {
                    return;
                }
                setMainImage(bitmap);
                imageLoaded = true;
                notifyIfReady();
            }

            @Override
            public void onFailed() {
                // A failed request shows the placeholder and hides the picture before reporting
                // the failure.
                findViewById(ShareResources.id.detail_share_image_load_failed).setVisibility(View.VISIBLE);
                imageView.setVisibility(GONE);
                notifyFailed();
            }
        });

        ImageRequestUtils.requestBitmap(context,
                shareDetailData.avatarUrl, new ImageRequestUtils.LoadCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if (breakIfActivityFinish && ((Activity) context).isFinishing()) {
                            return;
                        }
                        setCircleAvatar(bitmap);
                        avatarLoaded = true;
                        notifyIfReady();
                    }

                    @Override
                    public void onFailed() {
                        notifyFailed();
                    }
                });
        // Both branches mark the icon as loaded, so a missing icon never blocks the card.
        ShareResourceLoader.loadShareCardIcon(context, new ImageRequestUtils.LoadCallback() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                qrBottomView.setIcon(bitmap);
                miniProgramLoaded = true;
                notifyIfReady();
            }

            @Override
            public void onFailed() {
                miniProgramLoaded = true;
                notifyIfReady();
            }
        });

        // A code size of 120dp is shared by both code sources, and one callback handles either
        // result.
        int targetWidth = ScreenUtils.getInstance().dpToPx(120.0F);
        QrCodeUtils.BitmapCallback callback = new QrCodeUtils.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap qrBitmap) {
                // A null or recycled code bitmap is reported as a failure, and the flag stays
                // unset.
                if (qrBitmap == null || qrBitmap.isRecycled()) {
                    notifyFailed();
                    return;
                }
                qrView.setImageBitmap(qrBitmap);
                qrLoaded = true;
                notifyIfReady();
            }
        };

        // isMiniProgram must run before the path is read below, because it may rewrite
        // shareDetailData.miniProgramPath; that is the same object as shareData.
        if (!isMiniProgram()) {
            qrBottomView.getHintTextView().setText(
                ShareResources.string.share_long_click_scan_qrcode);
            ShortLinkHelper.shortenUrl(shareDetailData.linkUrl,
                targetWidth, callback);
        } else {
            qrBottomView.getHintTextView().setText(
                ShareResources.string.share_long_click_scan_mini_program_code);
            ShareApi.requestMiniProgramCode(shareDetailData.miniProgramPath,
                shareDetailData.linkUrl, targetWidth, 6,
                callback);
        }
    }

    /**
     * Chooses the mini program code when a path exists and either there is no link or the link's f
     * parameter is one of the mini program channels. In that last case it also rewrites the stored
     * path, appending the SnsPlatform.QRCODE platform parameters and setting f to the link's
     * channel. Any exception while reading the link gives false, which means a plain QR code.
     */
    private boolean isMiniProgram() {
        String linkUrl = shareData.linkUrl;
        String miniProgramPath = shareData.miniProgramPath;
        if (TextUtils.isEmpty(miniProgramPath)) {
            return false;
        }
        if (TextUtils.isEmpty(linkUrl)) {
            return true;
        }
        try {
            Uri uri = Uri.parse(linkUrl);
            String channel = uri.getQueryParameter("f");
            if (isMiniProgramChannel(channel)) {
                String path = ShareLinkBuilder.appendPlatformParams(getContext(), miniProgramPath, SnsPlatform.QRCODE);
                miniProgramPath = ShareLinkBuilder.replaceQueryParameter(path, "f", channel);
                shareData.miniProgramPath = miniProgramPath;
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Matches only the two literal channel values; a null or empty channel never matches.
     */
    private boolean isMiniProgramChannel(String channel) {
        return !TextUtils.isEmpty(channel) && ("1002erweima".equals(channel) || "1004erweima".equals(channel));
    }

    /**
     * Scales the bitmap to imageWidth while keeping its aspect, matching the height presized in
     * setData; for example, a 540x400 bitmap on a 1080px card becomes 1080x800. A null bitmap
     * shows the load-failed view, and a bitmap with a non-positive size is ignored.
     */
    public void setMainImage(Bitmap bitmap) {
        if (bitmap == null) {
            imageView.setImageBitmap(null);
            findViewById(ShareResources.id.detail_share_image_load_failed).setVisibility(View.VISIBLE);
            return;
        } else {
            findViewById(ShareResources.id.detail_share_image_load_failed).setVisibility(GONE);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float scale = 1.0f * imageWidth / width;
        int imageHeight = (int) (scale * height);
        Bitmap resultBitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
        imageView.setImageBitmap(resultBitmap);
    }

    /**
     * All four flags must be set, and none is ever cleared.
     */
    public boolean initPeriods() {
        return avatarLoaded && imageLoaded && qrLoaded && miniProgramLoaded;
    }

    private void notifyIfReady() {
        if (initPeriods()) {
            notifyLoaded();
        }
    }

    /**
     * Crops to the shorter side from the top-left corner and clips the result to a circle using
     * the SRC_IN mask. A null bitmap clears the avatar.
     */
    public void setCircleAvatar(Bitmap bitmap) {
        if (bitmap == null) {
            avatarView.setImageBitmap(null);
            return;
        }

        int imageSize;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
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

    /**
     * Loads the icon named by the resource into the bottom bar. A null resource or an empty icon
     * name leaves the bar as it is.
     */
    @Override
    public void onResourceReady(SHResource shResource) {
        if (shResource == null || TextUtils.isEmpty(shResource.sharecardicon)) {
            return;
        }
        qrBottomView.loadIcon(shResource.sharecardicon);
    }
}
