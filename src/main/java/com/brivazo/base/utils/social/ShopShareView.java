/*
 * Builds a shop share card with several parts. The header has an avatar, a name, sales and
 * favourite counts and an optional tag logo. Below it come a description, a goods picture composed
 * from up to three product images, and a QR code. initViews sizes every part from the screen width
 * and allocates canvasBitmap. setData fills the texts and starts asynchronous loads. Tile
 * callbacks draw into canvasBitmap, and every success callback calls updateIfReady. That method
 * shows the composite and calls notifyLoaded only when the avatar, the QR code and every requested
 * tile are done. Any failed load calls notifyFailed.
 */
package com.brivazo.base.utils.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronex.image.ImageRequestUtils;
import com.ixronex.utils.ScreenUtils;
import com.brivazo.share.ShareResources;
import com.brivazo.mgshare.QrCodeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Description : 分享店铺的view
 */
public class ShopShareView extends BaseShareCardView {

    private ImageView avatarView;        //头像
    private TextView nameView;                //店铺名字
    private TextView contentView;            //店铺描述
    private TextView salesView;            //总销量
    private TextView collectView;            //总收藏量
    private ImageView goodsImageView;    //商品列表
    private ImageView qrCodeView;        //二维码
    private ImageView tagLogoView;       //标签LOGO
    private MGShareQRBottomView qrBottomView;

    private ShareAlbumData albumData;
    private Context context;
    private int screenWidth;
    private int imageWidth;
    private int imageHeight;
    /**
     * Width of the left tile in the three-image layout; it equals imageHeight, so that tile is
     * square.
     */
    private int thirdImageWidth;
    /**
     * Bottom edge of the top-right tile in the three-image layout; the bottom-right tile starts 2
     * dp below it.
     */
    private int bottomRowTop;
    private int headerHeight;
    /**
     * Composite target of imageWidth by imageHeight. The loadImages callbacks draw into separate
     * regions of it, and it goes to goodsImageView only once everything is ready.
     */
    private Bitmap canvasBitmap;
    private RelativeLayout headerLayout;

    /**
     * Not changed in this class, so it does not hold back readiness here.
     */
    private boolean ready = true;//标识一些特殊状态是否加载完毕
    private int loadedImageCount = 0; //主图加载到了第几个
    /**
     * Both link counters stay at 0 in this class, so their clause in initPeriods holds.
     */
    private int loadedLinkCount = 0; //几个二维码加载完了

    private int imageCount = 0; //有几个主图
    private int linkCount = 0; //几个二维码

    private boolean avatarLoaded;
    private boolean qrLoaded;
    private boolean needCorner = false;

    public ShopShareView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        inflate(this.context, ShareResources.layout.mg_shop_share_model, this);
        setBackgroundColor(Color.WHITE);

        headerLayout = (RelativeLayout) findViewById(ShareResources.id.shop_share_header_layout);
        avatarView = (ImageView) findViewById(ShareResources.id.shop_share_avatar);
        nameView = (TextView) findViewById(ShareResources.id.shop_share_name);
        salesView = (TextView) findViewById(ShareResources.id.shop_share_sales);
        collectView = (TextView) findViewById(ShareResources.id.shop_share_collect_count);
        tagLogoView = (ImageView) findViewById(ShareResources.id.shop_share_header_xd_icon);

        goodsImageView = (ImageView) findViewById(ShareResources.id.shop_share_goods_top3);
        contentView = (TextView) findViewById(ShareResources.id.shop_share_content_txt);
        qrBottomView = (MGShareQRBottomView) findViewById(ShareResources.id.shop_share_qrcode_rl);
        qrCodeView = qrBottomView.getQRCodeView();

        // Example with a 1080 px screen where 2 dp is 6 px: imageHeight 720, thirdImageWidth 720,
        // bottomRowTop (720 - 6) / 2 = 357, headerHeight 1080 * 54 / 125 = 466.
        screenWidth = ScreenUtils.getInstance().getScreenWidth();
        imageWidth = screenWidth;
        imageHeight = imageWidth * 2 / 3;
        thirdImageWidth = imageWidth * 2 / 3;
        bottomRowTop = (imageHeight - ScreenUtils.getInstance().dpToPx(2.0F)) / 2;

        // Allocated once per view; later drawing overwrites regions of this same bitmap.
        canvasBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);

        setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams goodsTop3LP = (RelativeLayout.LayoutParams) goodsImageView.getLayoutParams();
        goodsTop3LP.height = imageHeight;
        goodsTop3LP.width = imageWidth;

        headerHeight = screenWidth * 54 / 125;
        RelativeLayout.LayoutParams headerLP = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        headerLP.height = headerHeight;
        headerLP.width = screenWidth;

        //设置各个bar之间的间距
        avatarView.getLayoutParams().height = avatarView.getLayoutParams().width = screenWidth * 4 / 25;
        ((RelativeLayout.LayoutParams) avatarView.getLayoutParams()).topMargin = screenWidth * 28 / 375;
        ((RelativeLayout.LayoutParams) findViewById(ShareResources.id.shop_share_name_rl).getLayoutParams()).topMargin = screenWidth * 19 / 750;
        ((RelativeLayout.LayoutParams) findViewById(ShareResources.id.shop_share_sales_rl).getLayoutParams()).topMargin = screenWidth * 7 / 750;
        ((RelativeLayout.LayoutParams) findViewById(ShareResources.id.shop_share_sales_rl).getLayoutParams()).bottomMargin = screenWidth * 22 / 375;
        ((RelativeLayout.LayoutParams) contentView.getLayoutParams()).topMargin = screenWidth * 16 / 375;
        ((RelativeLayout.LayoutParams) contentView.getLayoutParams()).bottomMargin = screenWidth * 7 / 125;
        ((RelativeLayout.LayoutParams) contentView.getLayoutParams()).leftMargin = screenWidth * 29 / 750;
        ((RelativeLayout.LayoutParams) contentView.getLayoutParams()).rightMargin = screenWidth * 29 / 750;

    }

    @Override
    public int getAllHeight() {
        // Measures with unspecified constraints, so the result depends on the texts and layout
        // params set so far.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return this.getMeasuredHeight();
    }

    @Override
    void setData(ShareData data) {
        // Returns without calling notifyLoaded or notifyFailed.
        if (data == null || context == null) {
            return;
        }
        albumData = (ShareAlbumData) data;

        //车间1: 设置头像，名字，描述，预设图片
        contentView.setText(albumData.content);

        // The optional tag logo's given width and height are halved and converted from dp. A
        // missing dimension stays 0 in the resize request and keeps the layout's own value. Its
        // success never touches readiness, but its failure still calls notifyFailed.
        if (albumData.tagLogo != null && !TextUtils.isEmpty(albumData.tagLogo.getUrl())) {
            tagLogoView.setVisibility(View.VISIBLE);
            ShareAlbumData.TagLogo tagLogo = albumData.tagLogo;
            ViewGroup.LayoutParams lp = tagLogoView.getLayoutParams();
            int height = 0;
            int width = 0;
            if (tagLogo.getHeight() > 0) {
                // Example: a given height of 40 becomes dpToPx(20), which is 60 px at density 3.
                height = dpToPx(tagLogo.getHeight() / 2);
                lp.height = height;
            }

            if (tagLogo.getWidth() > 0) {
                width = dpToPx(tagLogo.getWidth() / 2);
                lp.width = width;
            }
            ImageRequestUtils.requestResizedBitmap(context, Uri.parse(tagLogo.getUrl()), true, width, height, new ImageRequestUtils.LoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    // breakIfActivityFinish comes from the base class; when it is set and the
                    // activity is finishing, the bitmap is dropped.
                    if (breakIfActivityFinish && ((Activity) context).isFinishing()) {
                        return;
                    }
                    if (bitmap != null) {
                        tagLogoView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onFailed() {
                    notifyFailed();
                }
            });
        }

        nameView.setText(albumData.name);
        // Each counter shows its label, a space and the result of formatCount; for example, 123456
        // sales render as the label plus "12.3万".
        salesView.setText(context.getString(ShareResources.StringRes.share_shop_shop_sales) + " " + formatCount(albumData.saleCnt));
        collectView.setText(context.getString(ShareResources.StringRes.share_shop_shop_collect) + " " + formatCount(albumData.collectedCnt));

        // An empty logo URL counts as loaded at once. The flag is only set here; readiness is
        // checked by the next success callback that calls updateIfReady.
        if (!TextUtils.isEmpty(albumData.logo)) {
            ImageRequestUtils.requestBitmap(context, albumData.logo, new ImageRequestUtils.LoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (breakIfActivityFinish && ((Activity) context).isFinishing()) {
                        return;
                    }
                    // A null bitmap reports failure.
                    if (bitmap != null) {
                        avatarView.setImageBitmap(bitmap);
                        avatarLoaded = true;
                        updateIfReady();
                    } else {
                        notifyFailed();
                    }
                }

                @Override
                public void onFailed() {
                    notifyFailed();
                }
            });
        } else {
            avatarLoaded = true;
        }

        // 店铺分享
        if (albumData.imgList != null && albumData.imgList.size() > 0) {
            goodsImageView.setVisibility(View.VISIBLE);
            loadImages(albumData.imgList);
        }

        // An empty link counts as done. Otherwise the bitmap for the shortened link goes into the
        // bottom QR view, and a null or recycled bitmap counts as failure.
        if (!TextUtils.isEmpty(albumData.linkUrl)) {
            ShortLinkHelper.shortenUrl(albumData.linkUrl, new QrCodeUtils.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        qrCodeView.setImageBitmap(bitmap);
                        qrLoaded = true;
                        updateIfReady();
                    } else {
                        notifyFailed();
                    }
                }
            });
        } else {
            qrLoaded = true;
        }
    }

    /**
     * Requests at most the first three URLs. Each callback draws into a fixed tile of
     * canvasBitmap, chosen by imageCount (the total tile count) and by its own position. The
     * canvas and paint are shared by all callbacks, and the tiles do not overlap, so the order of
     * arrival does not change the result.
     */
    private void loadImages(final ArrayList<String> imgList) {
        if (imgList == null || imgList.size() == 0) {
            return;
        }
        final Canvas canvas = new Canvas(canvasBitmap);
        final Paint paint = new Paint();
        // URLs beyond the third are ignored.
        imageCount = Math.min(imgList.size(), 3);
        if (imageCount > 0) {
            ImageRequestUtils.requestBitmap(context, imgList.get(0), new ImageRequestUtils.LoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (breakIfActivityFinish && ((Activity) context).isFinishing()) {
                        return;
                    }
                    if (bitmap == null) {
                        notifyFailed();
                        return;
                    }
                    Rect rect = new Rect();
                    Bitmap bm;
                    // The first image fills the full area for one image, the left half for two,
                    // and the square left tile for three.
                    switch (imageCount) {
                        case 1:
                            rect.top = 0;
                            rect.left = 0;
                            rect.bottom = imageHeight;
                            rect.right = imageWidth;
                            bm = fitBitmap(bitmap, rect.width(), rect.height());
                            if (bm != null) {
                                canvas.drawBitmap(bm, null, rect, paint);
                            }
                            break;
                        case 2:
                            rect.top = 0;
                            rect.left = 0;
                            rect.bottom = imageHeight;
                            // With the same example: the right edge is (1080 - 6) / 2 = 537, and
                            // the second tile starts at 540 + 3 = 543.
                            rect.right = (imageWidth - ScreenUtils.getInstance(context).dpToPx(2)) / 2;
                            bm = fitBitmap(bitmap, rect.width(), rect.height());
                            if (bm != null) {
                                canvas.drawBitmap(bm, null, rect, paint);
                            }
                            break;
                        case 3:
                            rect.top = 0;
                            rect.left = 0;
                            rect.bottom = imageHeight;
                            rect.right = thirdImageWidth;
                            bm = fitBitmap(bitmap, rect.width(), rect.height());
                            if (bm != null) {
                                canvas.drawBitmap(bm, null, rect, paint);
                            }
                            break;
                    }
                    // Counted for any non-null bitmap, even when fitBitmap returned null. A
                    // finishing activity returns before this point, so readiness is not reached.
                    loadedImageCount++;
                    updateIfReady();
                }

                @Override
                public void onFailed() {
                    notifyFailed();
                }
            });
        }

        if (imageCount > 1) {
            ImageRequestUtils.requestBitmap(context, imgList.get(1), new ImageRequestUtils.LoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (breakIfActivityFinish && ((Activity) context).isFinishing()) {
                        return;
                    }
                    if (bitmap == null) {
                        notifyFailed();
                        return;
                    }
                    Rect rect = new Rect();
                    Bitmap bm;
                    // For two images the second image takes the right half. For three it takes the
                    // top-right tile, from thirdImageWidth + 2 dp to the right edge and down to
                    // bottomRowTop, e.g. x 726 to 1080 and y 0 to 357.
                    switch (imageCount) {
                        case 2:
                            rect.top = 0;
                            rect.left = imageWidth / 2 + ScreenUtils.getInstance(context).dpToPx(1.0F);
                            rect.bottom = imageHeight;
                            rect.right = imageWidth;
                            bm = fitBitmap(bitmap, rect.width(), rect.height());
                            if (bm != null) {
                                canvas.drawBitmap(bm, null, rect, paint);
                            }
                            break;

                        case 3:
                            rect.top = 0;
                            rect.left = thirdImageWidth + ScreenUtils.getInstance(context).dpToPx(2);
                            rect.bottom = bottomRowTop;
                            rect.right = imageWidth;
                            bm = fitBitmap(bitmap, rect.width(), rect.height());
                            if (bm != null) {
                                canvas.drawBitmap(bm, null, rect, paint);
                            }
                            break;
                    }
                    loadedImageCount++;
                    updateIfReady();
                }

                @Override
                public void onFailed() {
                    notifyFailed();
                }
            });
        }

        if (imageCount > 2) {
            ImageRequestUtils.requestBitmap(context, imgList.get(2), new ImageRequestUtils.LoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (breakIfActivityFinish && ((Activity) context).isFinishing()) {
                        return;
                    }
                    if (bitmap == null) {
                        notifyFailed();
                        return;
                    }
                    Rect rect = new Rect();
                    Bitmap bm;
                    switch (imageCount) {
                        // Bottom-right tile, from bottomRowTop + 2 dp to the bottom, e.g. y 363 to
                        // 720, with the same horizontal span as the top-right tile.
                        case 3:
                            rect.top = bottomRowTop + ScreenUtils.getInstance(context).dpToPx(2);
                            rect.left = thirdImageWidth + ScreenUtils.getInstance(context).dpToPx(2);
                            rect.bottom = imageHeight;
                            rect.right = imageWidth;
                            bm = fitBitmap(bitmap, rect.width(), rect.height());
                            if (bm != null) {
                                canvas.drawBitmap(bm, null, rect, paint);
                            }
                            break;
                    }
                    loadedImageCount++;
                    updateIfReady();
                }

                @Override
                public void onFailed() {
                    notifyFailed();
                }
            });
        }

    }

    @Override
    public Bitmap getSelfBitmap() {

        return super.getSelfBitmap();
    }

    public void setNeedCorner(boolean needCorner) {
        this.needCorner = needCorner;
    }

    public boolean initPeriods() {
        // True when the avatar and the QR code are done and every requested tile has been counted;
        // the ready and link clauses hold by default.
        return avatarLoaded && qrLoaded && ready && loadedImageCount == imageCount && loadedLinkCount == linkCount;
    }

    /**
     * Whichever success callback finishes last shows the composite and reports loaded.
     * canvasBitmap is created in initViews.
     */
    private void updateIfReady() {
        if (initPeriods()) {
            if (canvasBitmap != null) {
                goodsImageView.setImageBitmap(canvasBitmap);
                notifyLoaded();
            }
        }
    }

    /**
     * Center-crops srcBitmap into a new bitmap of targetWidth by targetHeight. It scales by the
     * larger factor so the target is covered, then shifts the overflow equally off both sides.
     * Returns null for a null source or a zero target size.
     */
    public Bitmap fitBitmap(Bitmap srcBitmap, int targetWidth, int targetHeight) {
        if (srcBitmap == null || targetWidth == 0 || targetHeight == 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        float dx = 0.0F, dy = 0.0F;
        int bitmapWidth = srcBitmap.getWidth();
        int bitmapHeight = srcBitmap.getHeight();
        float scaleFactor = 0.0F;
        // A cross-multiplied aspect test: a relatively wider source is scaled by height and
        // centered horizontally. Example: 800x400 into 354x357 gives 285600 > 141600, scale
        // 0.8925, scaled width 714, dx -180, which (int) (dx + 0.5f) turns into -179.
        if (bitmapWidth * targetHeight > targetWidth * bitmapHeight) {
            scaleFactor = (float) targetHeight / (float) bitmapHeight;
            dx = (targetWidth - bitmapWidth * scaleFactor) * 0.5f;
        } else {
            scaleFactor = (float) targetWidth / (float) bitmapWidth;
            dy = (targetHeight - bitmapHeight * scaleFactor) * 0.5f;
        }

        matrix.setScale(scaleFactor, scaleFactor);
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        // Takes the source's config; setBitmap(null) detaches the canvas before the bitmap is
        // returned.
        Bitmap dstBitmap = Bitmap.createBitmap(targetWidth, targetHeight, srcBitmap.getConfig());
        Canvas canvas = new Canvas(dstBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(srcBitmap, matrix, paint);
        canvas.setBitmap(null);

        return dstBitmap;
    }

    /**
     * Rounds to the nearest pixel using the display density, e.g. 20 dp at density 3 gives 60.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Counts whose tmp reaches 10, that is 100000 and above, are shown in units of ten thousand
     * with at most one decimal and a trailing 万. For example, 123456 gives "12.3万". Smaller
     * values, negatives included, print as plain digits, so 99999 gives "99999".
     */
    public static String formatCount(int count) {
        float tmp = count / 10000.0f;
        DecimalFormat df = new DecimalFormat(".#");
        String result;
        if (tmp >= 10) {
            result = df.format(tmp);
            // Cuts a trailing ".0" so that whole values show no decimal.
            int index = result.indexOf(".0");
            if (index != -1) {
                result = result.substring(0, index);
            }
            result += "万";
        } else {
            result = count + "";
        }
        return result;
    }

}
