/*
 * Builds a shop share card as an Android view: it inflates a layout, sizes the header, avatar,
 * margins and a collage area from the screen width, fills in text, and starts asynchronous loads
 * for the shop logo, an optional tag icon, up to three collage images and a QR code. Collage
 * images are center-cropped and drawn into one shared off-screen bitmap, each into a fixed cell.
 * Each successful tracked load sets a flag or bumps a counter and calls updateIfReady, which shows
 * the collage and reports loaded only once every condition in initPeriods holds. Failures report
 * failed, and server resources can later replace the footer icon and the content text.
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
import com.brivazo.base.data.share.SHResource;
import com.brivazo.mgshare.QrCodeUtils;
import com.brivazo.share.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ShopShareView2 extends BaseShareCardView
{

    /**
     * Used for strings, image requests and the Activity cast in callbacks; when
     * breakIfActivityFinish is true, that cast needs this to be an Activity.
     */
    private Context context;

    private ImageView avatarView;

    private TextView nameView;

    private TextView salesView;

    private TextView collectView;

    private ImageView xdIconView;

    private ImageView qrCodeView;

    private TextView contentView;

    /**
     * Set once the avatar bitmap is shown, or straight away when there is no logo URL; one of the
     * readiness conditions.
     */
    private boolean logoLoaded;

    /**
     * Set once the QR bitmap is shown, or straight away when there is no link URL.
     */
    private boolean qrcodeLoaded;

    /**
     * Starts true and is not changed in this class, so it never blocks readiness here.
     */
    private boolean ready = true;

    /**
     * Collage callbacks that finished successfully; readiness needs it to equal imageCount.
     */
    private int loadedCount = 0;

    /**
     * Starts at 0 and is not changed in this class; it stays equal to expectedExtra, so its check
     * in initPeriods passes.
     */
    private int loadedExtra = 0;

    /**
     * Number of collage cells (0 to 3), set in loadCollagePictures; it stays 0 without images, so
     * 0 == 0 passes the readiness check.
     */
    private int imageCount = 0;

    private int expectedExtra = 0;

    private RelativeLayout headerLayout;

    private ShareShopData shopData;

    private ImageView goodsTop3View;

    /**
     * Allocated once per view at imageWidth x imageHeight; all collage callbacks draw into it, and
     * it is handed to goodsTop3View when ready.
     */
    private Bitmap compositeBitmap;

    private MGShareQRBottomView qrBottomView;

    private int headerHeight;

    private int screenWidth;

    // 底部三个图片区域
    private int imageWidth;

    /**
     * Two thirds of the width, e.g. 720 px for a 1080 px screen.
     */
    private int imageHeight;

    /**
     * Height of each of the two stacked right-hand cells in the three-image layout: half the
     * collage height less a 2dp gap, e.g. (720 - 6) / 2 = 357 at density 3.
     */
    private int smallCellHeight;

    /**
     * Width of the large left cell in the three-image layout, e.g. 720 for a 1080 px screen.
     */
    private int cellWidth3;

    /**
     * Stored by setNeedCorner but not read anywhere in this class.
     */
    private boolean needCorner = false;

    public ShopShareView2(Context context)
    {
        super(context);
        // Every size is fixed here from the screen width, so the card does not resize later.
        initView(context);
    }

    private void initView(Context context)
    {
        this.context = context;
        // Passing this as the parent attaches the layout, so the findViewById calls below find its
        // children.
        inflate(context, R.layout.mg_shop_share_model, this);
        setBackgroundColor(Color.WHITE);
        headerLayout = (RelativeLayout) findViewById(R.id.shop_share_header_layout);
        avatarView = (ImageView) findViewById(R.id.shop_share_avatar);
        nameView = (TextView) findViewById(R.id.shop_share_name);
        salesView = (TextView) findViewById(R.id.shop_share_sales);
        collectView = (TextView) findViewById(R.id.shop_share_collect_count);
        xdIconView = (ImageView) findViewById(R.id.shop_share_header_xd_icon);
        goodsTop3View = (ImageView) findViewById(R.id.shop_share_goods_top3);
        contentView = (TextView) findViewById(R.id.shop_share_content_txt);
        qrBottomView = (MGShareQRBottomView) findViewById(R.id.shop_share_qrcode_rl);
        // The QR image view belongs to the bottom view; the QR callback in setData writes to this
        // reference.
        qrCodeView = qrBottomView.getQRCodeView();

        screenWidth = ScreenUtils.getInstance().getScreenWidth();

        imageWidth = screenWidth;
        imageHeight = imageWidth * 2 / 3;
        cellWidth3 = imageWidth * 2 / 3;
        smallCellHeight = (imageHeight - ScreenUtils.getInstance().dpToPx(2.0F)) / 2;

        compositeBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);

        // Width is pinned to the screen width; height wraps the content, which getAllHeight then
        // measures.
        setLayoutParams(new ViewGroup.LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT));
        // 底部三个图片设置。
        RelativeLayout.LayoutParams goodsTop3LayoutParam = (RelativeLayout.LayoutParams) goodsTop3View.getLayoutParams();
        goodsTop3LayoutParam.height = imageHeight;
        goodsTop3LayoutParam.width = imageWidth;
        // 头部区域设置。
        headerHeight = screenWidth * 54 / 125;
        RelativeLayout.LayoutParams headerLayoutParam = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        headerLayoutParam.height = headerHeight;
        headerLayoutParam.width = screenWidth;
        // 头像
        avatarView.getLayoutParams().height = avatarView.getLayoutParams().width = screenWidth * 4 / 25;

        ((RelativeLayout.LayoutParams) avatarView.getLayoutParams()).topMargin = screenWidth * 28 / 375;
        ((RelativeLayout.LayoutParams) findViewById(R.id.shop_share_name_rl).getLayoutParams()).topMargin = screenWidth * 19 / 750;
        ((RelativeLayout.LayoutParams) findViewById(R.id.shop_share_sales_rl).getLayoutParams()).topMargin = screenWidth * 7 / 750;
        ((RelativeLayout.LayoutParams) findViewById(R.id.shop_share_sales_rl).getLayoutParams()).bottomMargin = screenWidth * 22 / 375;
        ((RelativeLayout.LayoutParams) contentView.getLayoutParams()).topMargin = screenWidth * 16 / 375;
        ((RelativeLayout.LayoutParams) contentView.getLayoutParams()).bottomMargin = screenWidth * 7 / 125;
        ((RelativeLayout.LayoutParams) contentView.getLayoutParams()).leftMargin = screenWidth * 29 / 750;
        ((RelativeLayout.LayoutParams) contentView.getLayoutParams()).rightMargin = screenWidth * 29 / 750;

    }

    @Override
    public int getAllHeight()
    {
        // Measuring with UNSPECIFIED on both axes gives the natural content height, even when the
        // view is not attached to a window.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    @Override
    void setData(final ShareData data)
    {
        // Returns before any load starts, so neither loaded nor failed is reported for null input.
        // The cast below throws for any other ShareData subtype.
        if (data == null || context == null)
        {
            return;
        }

        this.shopData = (ShareShopData) data;

        // Initial text with the name inserted (empty when null); onResourceReady may overwrite it
        // with a server template.
        contentView.setText(String.format(context.getString(R.string.shop_share_content),
                (TextUtils.isEmpty(shopData.name) ? "" : shopData.name)));

        // The tag icon is optional and is not part of readiness: its success sets no flag, but its
        // failure still reports failed.
        if (shopData.shoptagLogo != null && !TextUtils.isEmpty(shopData.shoptagLogo.getUrl()))
        {
            xdIconView.setVisibility(View.VISIBLE);
            int viewWidth = 0;
            int viewHeight = 0;
            ShareShopData.ShoptagLogo shoptagLogo = shopData.shoptagLogo;
            ViewGroup.LayoutParams layoutParams = xdIconView.getLayoutParams();
            // Sizes are halved and then turned from dp to px, e.g. a height of 40 gives 20dp,
            // which is 60 px at density 3. A non-positive size leaves the layout param alone and
            // passes 0 to the resize request.
            if (shoptagLogo.getHeight() > 0)
            {
                viewHeight = dpToPx(shoptagLogo.getHeight() / 2);
                layoutParams.height = viewHeight;
            }

            if (shoptagLogo.getWidth() > 0)
            {
                viewWidth = dpToPx(shoptagLogo.getWidth() / 2);
                layoutParams.width = viewWidth;
            }
            ImageRequestUtils.requestResizedBitmap(context, Uri.parse(shoptagLogo.getUrl()), true, viewWidth, viewHeight, new ImageRequestUtils.LoadCallback()
            {
                @Override
                public void onSuccess(Bitmap result)
                {
                    // Drops the result if the host activity is finishing, so no view of a closing
                    // screen is touched.
                    if (breakIfActivityFinish && ((Activity) context).isFinishing())
                    {
                        return;
                    }
                    // A null icon is ignored here, unlike the avatar and collage loads, which
                    // treat null as failure.
                    if (result == null)
                    {
                        return;
                    }
                    xdIconView.setImageBitmap(result);
                }

                @Override
                public void onFailed()
                {
                    notifyFailed();
                }
            });
        }

        nameView.setText(shopData.name);
        // Counts go through formatCount, e.g. 123456 shows as "12.3万".
        salesView.setText(context.getString(R.string.share_shop_shop_sales) + " " + formatCount(shopData.saleCnt));
        collectView.setText(context.getString(R.string.share_shop_shop_collect) + " " + formatCount(shopData.collectedCnt));

        if (!TextUtils.isEmpty(shopData.logo))
        {
            ImageRequestUtils.requestBitmap(context, shopData.logo, new ImageRequestUtils.LoadCallback()
            {
                @Override
                public void onSuccess(Bitmap result)
                {
                    if (breakIfActivityFinish && ((Activity) context).isFinishing())
                    {
                        return;
                    }
                    if (result == null)
                    {
                        notifyFailed();
                        return;
                    }
                    avatarView.setImageBitmap(result);
                    logoLoaded = true;
                    // Checked after each success because the loads finish in any order; only the
                    // last one to complete makes initPeriods true.
                    updateIfReady();
                }

                @Override
                public void onFailed()
                {
                    notifyFailed();
                }
            });
        }
        else
        {
            // No updateIfReady call is needed here, because the QR branch below always leads to
            // one, either at once or from its callback.
            logoLoaded = true;
        }

        // With no image URLs, imageCount stays 0 and the collage view keeps its layout visibility.
        if (shopData.qrcodeImage != null && shopData.qrcodeImage.size() > 0)
        {
            goodsTop3View.setVisibility(View.VISIBLE);
            loadCollagePictures(shopData.qrcodeImage);
        }

        if (!TextUtils.isEmpty(shopData.linkUrl))
        {
            // The link is shortened and turned into a QR bitmap that arrives through the callback;
            // a null or recycled bitmap counts as failure.
            ShortLinkHelper.shortenUrl(shopData.linkUrl, new QrCodeUtils.BitmapCallback()
            {
                @Override
                public void onBitmapReady(Bitmap bmp)
                {
                    if (bmp == null || bmp.isRecycled())
                    {
                        notifyFailed();
                    }
                    else
                    {
                        qrCodeView.setImageBitmap(bmp);
                        qrcodeLoaded = true;
                        updateIfReady();
                    }
                }
            });
        }
        else
        {
            // With no link, the card may already be complete when no other load is pending, so
            // readiness is checked right away.
            qrcodeLoaded = true;
            updateIfReady();
        }

    }

    @Override
    public void onResourceReady(SHResource result)
    {
        // Applies server resources: the icon goes to the bottom view, and shoptext is a template
        // whose "{shopName}" placeholder is replaced. If this runs before setData, shopData is
        // null and an empty name is used.
        if (result == null)
        {
            return;
        }

        if (!TextUtils.isEmpty(result.sharecardicon))
        {
            qrBottomView.loadIcon(result.sharecardicon);
        }

        if (!TextUtils.isEmpty(result.shoptext))
        {
            String shopName = "";
            if (shopData != null)
            {
                shopName = !TextUtils.isEmpty(shopData.name) ? shopData.name : "";
            }
            contentView.setText(result.shoptext.replace("{shopName}", shopName));
        }
    }

    /**
     * 加载底部的图片
     */
    private void loadCollagePictures(ArrayList<String> source)
    {
        // Only the first three URLs are used. Each request draws into a cell chosen by its index
        // and by imageCount: one image fills the area; two split it into left and right halves
        // with a gap; three use a large left cell and two stacked right cells.
        if (source == null || source.size() == 0)
        {
            return;
        }

        // One Canvas and Paint over compositeBitmap are shared by all three callbacks, so the
        // order they finish in does not matter.
        final Canvas canvas = new Canvas(compositeBitmap);
        final Paint paint = new Paint();

        imageCount = Math.min(source.size(), 3);
        if (imageCount > 0)
        {
            ImageRequestUtils.requestBitmap(context, source.get(0), new ImageRequestUtils.LoadCallback()
            {

                @Override
                public void onSuccess(Bitmap result)
                {
                    if (breakIfActivityFinish && ((Activity) context).isFinishing())
                    {
                        return;
                    }
                    if (result == null)
                    {
                        notifyFailed();
                        return;
                    }
                    // 设定边界范围
                    Rect rect = new Rect();
                    // The first image always starts at the top-left corner; only its right (and
                    // bottom) edge depends on the layout.
                    switch (imageCount)
                    {
                        case 1:
                            rect.top = 0;
                            rect.left = 0;
                            rect.bottom = imageHeight;
                            rect.right = imageWidth;
                            Bitmap compositeCell = centerCropBitmap(result, rect.width(), rect.height());
                            if (compositeCell != null)
                            {
                                canvas.drawBitmap(compositeCell, null, rect, paint);
                            }
                            break;
                        case 2:
                            rect.top = 0;
                            rect.left = 0;
                            rect.bottom = imageHeight;
                            // Left half less the gap, e.g. (1080 - 6) / 2 = 537 at density 3.
                            rect.right = (imageWidth - ScreenUtils.getInstance(context).dpToPx(2)) / 2;
                            compositeCell = centerCropBitmap(result, rect.width(), rect.height());
                            if (compositeCell != null)
                            {
                                canvas.drawBitmap(compositeCell, null, rect, paint);
                            }
                            break;
                        case 3:
                            rect.top = 0;
                            rect.left = 0;
                            rect.bottom = imageHeight;
                            rect.right = cellWidth3;
                            compositeCell = centerCropBitmap(result, rect.width(), rect.height());
                            if (compositeCell != null)
                            {
                                canvas.drawBitmap(compositeCell, null, rect, paint);
                            }
                            break;
                    }

                    // Counted even when centerCropBitmap returned null, so a cell left blank does
                    // not stall readiness.
                    loadedCount += 1;
                    updateIfReady();
                }

                @Override
                public void onFailed()
                {
                    notifyFailed();
                }

            });
        }

        if (imageCount > 1)
        {
            ImageRequestUtils.requestBitmap(context, source.get(1), new ImageRequestUtils.LoadCallback()
            {

                @Override
                public void onSuccess(Bitmap result)
                {
                    if (breakIfActivityFinish && ((Activity) context).isFinishing())
                    {
                        return;
                    }
                    if (result == null)
                    {
                        notifyFailed();
                        return;
                    }
                    // 设定边界范围
                    Rect rect = new Rect();
                    switch (imageCount)
                    {
                        case 2:
                            rect.top = 0;
                            // The right half starts 1dp past the middle, e.g. 540 + 3 = 543 up to
                            // 1080, so it is also 537 wide and leaves a 6 px gap.
                            rect.left = imageWidth / 2 + ScreenUtils.getInstance(context).dpToPx(1.0F);
                            rect.bottom = imageHeight;
                            rect.right = imageWidth;
                            Bitmap compositeCell = centerCropBitmap(result, rect.width(), rect.height());
                            if (compositeCell != null)
                            {
                                canvas.drawBitmap(compositeCell, null, rect, paint);
                            }
                            break;
                        case 3:
                            rect.top = 0;
                            // The top-right cell starts 2dp after the large cell, e.g. 720 + 6 =
                            // 726 to 1080, and ends at smallCellHeight (357).
                            rect.left = cellWidth3 + ScreenUtils.getInstance(context).dpToPx(2);
                            rect.bottom = smallCellHeight;
                            rect.right = imageWidth;
                            compositeCell = centerCropBitmap(result, rect.width(), rect.height());
                            if (compositeCell != null)
                            {
                                canvas.drawBitmap(compositeCell, null, rect, paint);
                            }
                            break;
                    }

                    loadedCount += 1;
                    updateIfReady();
                }

                @Override
                public void onFailed()
                {
                    notifyFailed();
                }

            });
        }

        if (imageCount > 2)
        {
            ImageRequestUtils.requestBitmap(context, source.get(2), new ImageRequestUtils.LoadCallback()
            {

                @Override
                public void onSuccess(Bitmap result)
                {
                    if (breakIfActivityFinish && ((Activity) context).isFinishing())
                    {
                        return;
                    }
                    if (result == null)
                    {
                        notifyFailed();
                        return;
                    }
                    // 设定边界范围
                    Rect rect = new Rect();
                    // This request starts only when imageCount is 3, so this branch is always
                    // taken.
                    if (imageCount == 3)
                    {
                        // The bottom-right cell sits 2dp below the top one, e.g. from 363 to 720,
                        // mirroring its height of 357.
                        rect.top = smallCellHeight + ScreenUtils.getInstance(context).dpToPx(2);
                        rect.left = cellWidth3 + ScreenUtils.getInstance(context).dpToPx(2);
                        rect.bottom = imageHeight;
                        rect.right = imageWidth;
                        Bitmap compositeCell = centerCropBitmap(result, rect.width(), rect.height());
                        if (compositeCell != null)
                        {
                            canvas.drawBitmap(compositeCell, null, rect, paint);
                        }
                    }

                    loadedCount += 1;
                    updateIfReady();
                }

                @Override
                public void onFailed()
                {
                    notifyFailed();
                }

            });
        }
    }

    @Override
    public Bitmap getSelfBitmap()
    {
        return super.getSelfBitmap();
    }

    public void setNeedCorner(boolean needCorner)
    {
        this.needCorner = needCorner;
    }

    /*
     * 检查各个状态
     */
    public boolean initPeriods()
    {
        // All tracked loads must be done. For example, with no logo, no link and no images, every
        // flag is set and both count pairs are 0 == 0, so the card is ready at once.
        return logoLoaded && qrcodeLoaded && ready && loadedCount == imageCount && loadedExtra == expectedExtra;
    }

    private void updateIfReady()
    {
        // Because imageCount may be 0, this can set a collage bitmap that nothing was drawn into.
        if (initPeriods())
        {
            if (compositeBitmap != null)
            {
                goodsTop3View.setImageBitmap(compositeBitmap);
                notifyLoaded();
            }
        }
    }

    /**
     * Scales the source to cover the target while keeping its aspect ratio, then shifts it so the
     * overflow is trimmed evenly. Example: 800x600 into 537x720: 800*720 > 537*600, so the scale
     * is 720/600 = 1.2, the scaled width is 960 and dx = (537 - 960) / 2 = -211.5, applied as
     * -211.
     */
    public Bitmap centerCropBitmap(Bitmap original, int targetWidth, int targetHeight)
    {
        // A zero target size returns null, and every caller then skips drawing that cell.
        if (original == null || targetWidth == 0 || targetHeight == 0)
        {
            return null;
        }
        Matrix latter = new Matrix();
        // 定义预转换缩放比例
        float scale;
        // 定义需要位移的距离
        float dx = 0, dy = 0;
        final int w = original.getWidth(), h = original.getHeight();

        // 首先进行等比输放，然后位移成位于中心裁剪的位置
        if (w * targetHeight > targetWidth * h)
        {
            scale = (float) targetHeight / (float) h; // 按照高度来放大，
            dx = (targetWidth - (scale * w)) * 0.5f;
        }
        else
        {
            scale = (float) targetWidth / (float) w;
            dy = (targetHeight - (scale * h)) * 0.5f;
        }
        latter.setScale(scale, scale);
        // Offsets are rounded by adding 0.5 and truncating toward zero.
        latter.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        Bitmap compositeCell = Bitmap.createBitmap(targetWidth, targetHeight, original.getConfig());
        Canvas canvas = new Canvas(compositeCell);
        canvas.drawBitmap(original, latter, new Paint(Paint.ANTI_ALIAS_FLAG));
        // Detaches the canvas so the returned bitmap is no longer bound to it.
        canvas.setBitmap(null);

        return compositeCell;
    }

    private int dpToPx(int dp)
    {
        // Rounds to the nearest pixel, e.g. 20dp at density 3.0 gives 60 px.
        return (int) (dp * (getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * 数字不小于10万时以万为单位显示，保留一位小数
     */
    public static String formatCount(int count)
    {
        String countStr;
        // Values of at least 100000 become units of 10000 with at most one decimal, e.g. 123456
        // gives "12.3万" and 100000 gives "10万". Smaller or negative counts are printed as plain
        // integers, e.g. 99999.
        float countF = count / 10000f;
        DecimalFormat df = new DecimalFormat(".#");
        if (countF >= 10)
        {
            countStr = df.format(countF);
            // Strips a trailing ".0" if the formatted text has one, so whole numbers show with no
            // decimal before the unit.
            int index = countStr.indexOf(".0");
            if (index != -1)
            {
                countStr = countStr.substring(0, index) + "万";
            }
            else
            {
                countStr += "万";
            }
        }
        else
        {
            countStr = count + "";
        }
        return countStr;
    }

}
