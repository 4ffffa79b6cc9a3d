/*
 * Builds a screen-wide share card for a product or shop: main picture, price (optionally with a
 * prefix image), title, shop name, and a QR or mini program code with an app icon beneath it.
 * setData fills the text at once and starts three independent async loads: the main image, the
 * share resource (icon and price image) and the code bitmap. Each load sets one of three flags,
 * and notifyIfReady reports notifyLoaded plus the prepared listener whenever all three are set. A
 * failed main image or code bitmap reports notifyFailed instead. Every setData bumps
 * loadGeneration, and each callback compares its captured value so that responses belonging to a
 * superseded call are dropped.
 */
package com.brivazo.base.utils.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronex.image.ImageRequestUtils;
import com.ixronex.image.PictSelStra.ImageCalculateUtils;
import com.ixronex.image.WebImageView;
import com.ixronex.utils.ScreenUtils;
import com.brivazo.base.api.ShareApi;
import com.brivazo.base.data.share.SHResource;
import com.brivazo.base.share.ShareResourceCallback;
import com.brivazo.base.share.SnsPlatform;
import com.brivazo.base.share.util.ShareLinkBuilder;
import com.brivazo.mgshare.QrCodeUtils;
import com.brivazo.resources.R;

/**
 * 商品 & 店铺带Logo和二维码的分享卡片
 */
public class GoodsShareView extends BaseShareCardView implements ShareResourceCallback {
  /** 商品主图 */
  private ImageView mainImage;
  /** 替换价格的图片 */
  private WebImageView pricePrefixImage;
  /** 商品价格 */
  private TextView priceText;
  /** 商品描述 */
  private TextView descText;
  /** 商品所在店铺名称 */
  private TextView shopNameText;
  /** 二维码图片 */
  private ImageView qrCodeImage;
  /** 二维码底部view */
  private MGShareQRBottomView qrBottomView;
  /** 商品信息，本组件的数据主要来自于此 */
  private ShareGoodsData goodsData;

  /**
   * Readiness flags for the three loads started by setData; each setData clears all three, and
   * initPeriods needs every one set.
   */
  private boolean imageLoaded;
  private boolean qrCodeLoaded;
  /**
   * Covers the share-resource step: set when the resource fails, when it carries no price image,
   * or when the price image request ends either way.
   */
  private boolean logoLoaded;
  /** Increased by each setData; callbacks of an older call are ignored. */
  private int loadGeneration;

  /** 分享卡片的准备完毕时的状态监听 */
  private ShareResourceCallback.OnPreparedListener preparedListener;

  public GoodsShareView(Context context) {
    this(context, null);
  }

  public GoodsShareView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Both shorter constructors delegate here, so the layout is always inflated and the child views
   * bound during construction.
   */
  public GoodsShareView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  private void initViews(Context context) {
    inflate(context, R.layout.mg_new_goods_share_model, this);
    mainImage = (ImageView) findViewById(R.id.goods_share_image);
    pricePrefixImage = (WebImageView) findViewById(R.id.goods_share_price_prefix);
    priceText = (TextView) findViewById(R.id.goods_share_price);
    descText = (TextView) findViewById(R.id.goods_share_desc);
    shopNameText = (TextView) findViewById(R.id.goods_share_shop_name);
    qrBottomView = (MGShareQRBottomView) findViewById(R.id.goods_share_qrcode_rl);
    // The code image lives inside the bottom view, so qrBottomView has to be looked up first.
    qrCodeImage = qrBottomView.getQRCodeView();

    int screenWidth = ScreenUtils.getInstance().getScreenWidth();
    // Fixes the card to the screen width and lets the height wrap its content.
    setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
  }

  @Override
  public void setData(final ShareData shareData) {
    goodsData = (ShareGoodsData) shareData;
    // Captured by every callback below; a later setData raises the field, and the stale callbacks
    // then return early.
    final int generation = ++loadGeneration;
    // Clearing the flags makes readiness depend only on the loads of this call.
    logoLoaded = false;
    qrCodeLoaded = false;
    imageLoaded = false;

    setBackgroundColor(0xFFffffff);

    // With a null resource this only writes the plain price and returns false, so no price-image
    // request starts yet.
    loadPriceImage(null);

    // A null or empty title clears the text, so a previous card's description does not linger.
    if (TextUtils.isEmpty(goodsData.goodsTitle)) {
      descText.setText("");
    } else {
      //去除换行符
      descText.setText(goodsData.goodsTitle.replaceAll("\\n", " "));
    }
    shopNameText.setText(goodsData.shopName);

    // 先按照固定宽度计算图片的适配高度
    setMainImageHeight(goodsData.imgUrl);

    ImageRequestUtils.requestBitmap(getContext(), goodsData.imgUrl, new ImageRequestUtils.LoadCallback() {
      @Override
      public void onSuccess(Bitmap bitmap) {
        if (generation != loadGeneration) return;
        // When breakIfActivityFinish is set, the context is cast to Activity, and the bitmap is
        // discarded if that Activity is finishing; imageLoaded then stays false.
        if (breakIfActivityFinish &&
                ((Activity) getContext()).isFinishing()) return;

        mainImage.setImageBitmap(bitmap);
        imageLoaded = true;
        notifyIfReady();
      }

      @Override
      public void onFailed() {
        if (generation != loadGeneration) return;
        // A missing main image fails the whole card rather than waiting.
        notifyFailed();
      }
    });

    ShareResourceLoader.loadResource(new ShareResourceLoader.ResourceCallback<SHResource>() {
      @Override
      public void onSuccess2(SHResource resource) {
        if (generation != loadGeneration) return;
        setAppLogo(resource);
        // A true return means a price image request is in flight, and its callback sets logoLoaded
        // later; otherwise the step counts as done now.
        if (!loadPriceImage(resource)) {
          logoLoaded = true;
          notifyIfReady();
        }
      }
      @Override
      public void onFailed2() {
        if (generation != loadGeneration) return;
        // A failed resource does not fail the card; the card simply proceeds without the icon or
        // price image.
        logoLoaded = true;
        notifyIfReady();
      }
    });

    // The code bitmap is requested at 120dp converted to pixels.
    int qrcodeSize = ScreenUtils.getInstance().dpToPx(120.0F);

    QrCodeUtils.BitmapCallback qrCallback = new QrCodeUtils.BitmapCallback() {
      @Override
      public void onBitmapReady(Bitmap bitmap) {
        if (generation != loadGeneration) return;
        // A null or recycled bitmap counts as a failure, not as a missing optional part.
        if (bitmap != null && !bitmap.isRecycled()) {
          qrCodeImage.setImageBitmap(bitmap);
          qrCodeLoaded = true;
          notifyIfReady();
        } else {
          notifyFailed();
        }
      }
    };
    // A plain QR code of the shortened link is the default; a mini program code is used only when
    // useMiniProgramCode accepts the data, and the hint text changes to match.
    if (!useMiniProgramCode()) {
      qrBottomView.getHintTextView().setText(R.string.share_long_click_scan_qrcode);
      ShortLinkHelper.shortenUrl(goodsData.linkUrl, qrcodeSize, qrCallback);
    } else {
      qrBottomView.getHintTextView().setText(R.string.share_long_click_scan_mini_program_code);
      // isMiniProgramCodeB picks which of the two mini program code requests is made; both receive
      // the same path, link, size and the constant 1.
      if (goodsData.isMiniProgramCodeB) {
        ShareApi.requestMiniProgramCodeB(goodsData.miniProgramPath, goodsData.linkUrl, qrcodeSize,
                1, qrCallback);
      } else {
        ShareApi.requestMiniProgramCode(goodsData.miniProgramPath, goodsData.linkUrl, qrcodeSize,
                1, qrCallback);
      }
    }
  }

  /**
   * 是否使用小程序码
   */
  private boolean useMiniProgramCode() {
    // Has a side effect: on a match it rewrites goodsData.miniProgramPath, which the request in
    // setData then uses.
    String linkUrl = goodsData.linkUrl;
    String miniProgramPath = goodsData.miniProgramPath;
    // Decision order is fixed: no path gives false, a path with no link gives true, and otherwise
    // the link's "f" query value decides.
    if (TextUtils.isEmpty(miniProgramPath)) {
      return false;
    }
    if (TextUtils.isEmpty(linkUrl)) {
      return true;
    }
    try {
      // For example, a linkUrl whose query has f=1004 qualifies; the path gets the platform
      // parameters for SnsPlatform.QRCODE and then an f=1004 query value.
      String fromValue = Uri.parse(linkUrl).getQueryParameter("f");
      if (isSpecialChannel(fromValue)) {
        miniProgramPath = ShareLinkBuilder.appendPlatformParams(getContext(), miniProgramPath, SnsPlatform.QRCODE);
        miniProgramPath = ShareLinkBuilder.replaceQueryParameter(miniProgramPath, "f", fromValue);
        goodsData.miniProgramPath = miniProgramPath;
        return true;
      }
    } catch (Exception e) {
    }
    // Reached when the "f" value is absent or unlisted, or when parsing throws; the exception is
    // swallowed and the plain QR code is used.
    return false;
  }

  /**
   * 是否是扫码渠道
   */
  private boolean isSpecialChannel(String fromValue) {
    // Exact string matches only; a null or empty value is rejected before the comparisons.
    return !TextUtils.isEmpty(fromValue)
            && ("1002erweima".equals(fromValue)
            || "1004erweima".equals(fromValue)
            || "1004".equals(fromValue));
  }

  @Override
  public void onResourceReady(SHResource resource) {
    // A null resource leaves the card unchanged.
    if (resource == null) {
      return;
    }
    // The return value is ignored here; if a price image request starts, logoLoaded drops to false
    // until that request ends, and readiness is then reported again.
    loadPriceImage(resource);
    setAppLogo(resource);
  }


  /**
   * 加载价格图片
   * @return 是否需要等待响应
   */
  private boolean loadPriceImage(SHResource resource) {
    // Before the first setData there is no product data, so nothing is written and the caller is
    // told not to wait.
    if (goodsData == null) {
      return false;
    }
    final String price = goodsData.price;
    // The plain price is shown at once; a successful price image may replace it with preheatPrice.
    priceText.setText(price);
    if (resource == null || TextUtils.isEmpty(resource.priceimg)) {
      return false;
    }
    // Clearing the flag makes the card wait for this image, even if the share-resource step had
    // already set it.
    logoLoaded = false;
    // Reads the current generation without bumping it, so this request is tied to the setData that
    // is already running.
    final int generation = loadGeneration;
    ImageRequestUtils.requestBitmap(getContext(), resource.priceimg, new ImageRequestUtils.LoadCallback() {
      @Override
      public void onSuccess(Bitmap bitmap) {
        if (generation != loadGeneration) return;
        // Once the prefix image is available, the preheat price is preferred when present;
        // otherwise the plain price is kept.
        priceText.setText(TextUtils.isEmpty(goodsData.preheatPrice) ?
                price : goodsData.preheatPrice);
        pricePrefixImage.setImageBitmap(bitmap);
        logoLoaded = true;
        notifyIfReady();
      }
      @Override
      public void onFailed() {
        if (generation != loadGeneration) return;
        // A failed price image still completes the step; the plain price stays and only the prefix
        // image is missing.
        logoLoaded = true;
        notifyIfReady();
      }
    });
    return true;
  }

  /**
   * 设置分享图下方的app图标
   */
  private void setAppLogo(SHResource resource) {
    // Without an icon URL, the bottom view keeps whatever icon its layout provides.
    if (resource == null || TextUtils.isEmpty(resource.sharecardicon)) {
      return;
    }
    qrBottomView.loadIcon(resource.sharecardicon);
  }

  private void setMainImageHeight(String imgUrl) {
    // The target width is the screen width minus 47dp on each side; for a 1080px screen at density
    // 3 that is 1080 − 141 × 2 = 798px.
    int imageWidth = ScreenUtils.getInstance().getScreenWidth()
            - ScreenUtils.getInstance().dpToPx(47.0F) * 2;
    ImageCalculateUtils.ImageResult result = ImageCalculateUtils.calculateAdaptSize(
            getContext(), imgUrl,
            imageWidth);
    // A non-positive computed height leaves the layout's own height for the main image.
    if (result.getHeight() > 0) {
      mainImage.getLayoutParams().height = result.getHeight();
    }
  }

  public void setOnPreparedListener(ShareResourceCallback.OnPreparedListener l) {
    this.preparedListener = l;
  }

  @Override
  int getAllHeight() {
    return 0;
  }

  /**
   * Same test that notifyIfReady uses; true only while all three loads of the current setData have
   * completed.
   */
  public boolean initPeriods() {
    return imageLoaded && qrCodeLoaded && logoLoaded;
  }

  private void notifyIfReady() {
    if (initPeriods()) {
      notifyLoaded();
    }
  }

  @Override
  protected void notifyLoaded() {
    super.notifyLoaded();
    // Runs after the base class's own handling; the listener is optional.
    if (preparedListener != null) {
      preparedListener.onPrepared();
    }
  }

  @Override
  protected void notifyFailed() {
    super.notifyFailed();
    if (preparedListener != null) {
      preparedListener.onFailed();
    }
  }
}
