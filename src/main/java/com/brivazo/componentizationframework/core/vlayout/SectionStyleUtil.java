/*
 * Static helpers shared by the section classes. applyCommonStyle copies a section's margins and
 * padding onto any vlayout BaseLayoutHelper and sets a non-zero background color. It also
 * registers bind and unbind listeners that load an optional background image, sized to the screen
 * width minus horizontal margins and padding. parseWeights turns a column count and a JSON weights
 * string into one float per column, which the grid section uses to split width.
 */
package com.brivazo.componentizationframework.core.vlayout;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.vlayout.layout.BaseLayoutHelper;
import com.ixronex.image.PictSelStra.ImageCalculateUtils;
import com.ixronex.image.WebImageView;
import com.ixronex.utils.ScreenUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brivazo.componentizationframework.core.data.ComponentLayout;
import com.brivazo.componentizationframework.core.data.ComponentStyle;
import com.brivazo.componentizationframework.core.network.util.JsonUtil;

/**
 * tool used to handle multiple basic styles
 */
public class SectionStyleUtil {


  /**
   * A null style or layout skips that part, and values already on the helper stay as they were,
   * because the sections reuse one helper across calls.
   */
  public static void applyCommonStyle(ComponentStyle style, ComponentLayout layout, BaseLayoutHelper layoutHelper) {
    int widthSpace = 0;
    if (layout != null) {
      int ancherMarginLeft = layout.marginLeft();
      layoutHelper.setMarginLeft(ancherMarginLeft);
      layoutHelper.setMarginTop(layout.marginTop());
      int ancherMarginRight = layout.marginRight();
      layoutHelper.setMarginRight(ancherMarginRight);
      layoutHelper.setMarginBottom(layout.marginBottom());
      int ancherPaddingLeft = layout.paddingLeft();
      layoutHelper.setPaddingLeft(ancherPaddingLeft);
      layoutHelper.setPaddingTop(layout.paddingTop());
      int ancherPaddingRight = layout.paddingRight();
      layoutHelper.setPaddingRight(ancherPaddingRight);

      // widthSpace is the sum of horizontal margins and padding. For example, margins 10+10 and
      // padding 8+8 give 36, which is taken from the screen width for the image.
      widthSpace += ancherMarginLeft;
      widthSpace += ancherMarginRight;
      widthSpace += ancherPaddingLeft;
      widthSpace += ancherPaddingRight;

      layoutHelper.setPaddingBottom(layout.paddingBottom());
    }

    if (style != null) {
      if (style.allRawStyles() != null && style.allRawStyles().get("bgImage") != null) {
        final String bgImage = (String) style.allRawStyles().get("bgImage");
        final String mContentMode = (String) style.allRawStyles().get("contentMode");
        final int imageSpace = widthSpace;
        layoutHelper.setLayoutViewBindListener(new BaseLayoutHelper.LayoutViewBindListener() {
          @Override
          public void onBind(View view, BaseLayoutHelper helper) {
            // Only WebImageView layout views get the image. A null or empty bgImage leaves the
            // view untouched.
            if (!TextUtils.isEmpty(bgImage) && view != null && view instanceof WebImageView) {
              int screenWidth = ScreenUtils.getInstance().getScreenWidth();
              // Example: a screen width of 1080 and imageSpace of 36 ask ImageCalculateUtils for
              // an image suited to 1044 px. A null result sets a null URL.
              int expectedWidth = screenWidth - imageSpace;
              ImageCalculateUtils.ImageResult imageResult = ImageCalculateUtils.calculateAdaptSize(view.getContext(), bgImage, expectedWidth);
              String adaptImageUrl = imageResult == null ? null : imageResult.getUrl();
              // "cover" and any unknown or missing mode crop to fill, "contain" fits inside, and
              // "fill" stretches.
              if ("cover".equals(mContentMode)) {
                ((WebImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
              } else if ("contain".equals(mContentMode)) {
                ((WebImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
              } else if ("fill".equals(mContentMode)) {
                ((WebImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
              } else {
                ((WebImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
              }
              ((WebImageView) view).setImageUrl(adaptImageUrl);
            }
          }
        });
        // Clearing the URL on unbind keeps a recycled layout view from still showing this
        // section's image.
        layoutHelper.setLayoutViewUnBindListener(new BaseLayoutHelper.LayoutViewUnBindListener() {
          @Override
          public void onUnbind(View view, BaseLayoutHelper helper) {
            if (view != null && view instanceof WebImageView) {
              ((WebImageView) view).setImageUrl(null);
            }
          }
        });
      }

      // A color of 0 counts as unset, so a fully transparent value is never applied here.
      if (style.backgroundColor() != 0) {
        layoutHelper.setBgColor(style.backgroundColor());
      }
    }
  }

  /**
   * Returns null when columns is 0 or less, or when weights is not a JSON object. An empty or null
   * string splits 100 evenly; for example, 3 columns give about 33.33 each.
   */
  public static float[] parseWeights(int columns, String weights) {
    if (columns <= 0) {
      return null;
    }

    float[] temp = new float[columns];

    if (TextUtils.isEmpty(weights)) {
      float average = 100.0f / columns;
      for (int i = 0; i < temp.length; i++) {
        temp[i] = average;
      }
      return temp;
    }

    JsonObject jsonObject = null;

    try {
      JsonElement jsonElement = JsonUtil.fromString(weights);
      if (jsonElement != null && jsonElement.isJsonObject()) {
        jsonObject = jsonElement.getAsJsonObject();
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }

    if (jsonObject == null) {
      return null;
    }

    // Keys are column indexes written as strings. For example, {"0":1,"1":2} with 2 columns gives
    // [1, 2], and a missing key gives NaN.
    for (int i = 0; i < temp.length; i++) {
      temp[i] = getFloatValue(jsonObject, String.valueOf(i));
    }

    return temp;
  }

  /**
   * Returns NaN when the key is absent, is not a primitive, or cannot be read as a float.
   */
  private static float getFloatValue(JsonObject jsonObject, String key) {
    float num = Float.NaN;
    try {
      JsonElement jsonElement = jsonObject.get(key);
      if (jsonElement != null && jsonElement.isJsonPrimitive()) {
        num = jsonElement.getAsFloat();
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }

    return num;
  }
}
