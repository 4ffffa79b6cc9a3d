/*
 * Renders one product card: image, title, a price with a small first character, a struck-through
 * original price when a promotion price exists, and a cart icon. bind stores the item first,
 * because every layout helper reads the promotion state from it. It then slides the card in
 * through a shared 0-to-1 animator. hide plays the same animator backwards. The animator drives
 * setRightProgress, which maps progress p to a right margin of 153.5 dp × (p − 1). A click opens
 * the item's link and then notifies the listener.
 */
package com.brivazo.videoplayer.component.goods;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronex.image.WebImageView;
import com.ixronex.utils.ScreenUtils;
import com.bellano.uri.UriNavigator;
import com.brivazo.videoplayer.ResourceIds;
import com.brivazo.videoplayer.fullscreen.WithVideoViewFullScreenActivity;

/**
 * 底部商品视图
 * <p/>
 * 内部负责管理视图动画的持续时间，以及处理字体大小等。
 */
public class GoodsView {
    /**
     * Converted from dp to pixels once, when the class is first loaded.
     */
    private static final int bottomMarginBase = ScreenUtils.getInstance().dpToPx(4);
    private static final int bottomMarginScale = ScreenUtils.getInstance().dpToPx(40);
    private static final int rightMarginRange = ScreenUtils.getInstance().dpToPx(153.5f);

    /**
     * Each pair below holds a promotion value (Tight or Big) and a plain value; hasPromotion
     * chooses between them.
     */
    private static final int topMarginTight = ScreenUtils.getInstance().dpToPx(1.5f);
    private static final int topMarginNormal = ScreenUtils.getInstance().dpToPx(3.5f);
    private static final int bottomMarginBigPrice = ScreenUtils.getInstance().dpToPx(12.0f);
    private static final int bottomMarginSmallPrice = ScreenUtils.getInstance().dpToPx(3.0f);
    private static final int rightMarginBigIcon = ScreenUtils.getInstance().dpToPx(7.7f);
    private static final int rightMarginSmallIcon = ScreenUtils.getInstance().dpToPx(6.2f);
    private static final int bottomMarginBigIcon = ScreenUtils.getInstance().dpToPx(4.5f);
    private static final int bottomMarginSmallIcon = ScreenUtils.getInstance().dpToPx(3.5f);

    private final Context context;
    private final View rootView;
    private final ImageView cartIcon;
    private final WebImageView goodsImage;
    private final TextView titleView;
    private final TextView priceView;
    private final TextView originPriceView;

    private final ViewGroup parentView;
    private CartClickListener listener;
    /**
     * Set before any update helper runs, since hasPromotion reads this field rather than a
     * parameter.
     */
    private DataProducer.ProducerCallback currentItem;
    /**
     * Created lazily and shared by show and hide, so a hide cancels a running show and the
     * reverse.
     */
    private ValueAnimator animator;
    /**
     * Prevents reloading the same image when the same or an equal-URL item is bound again.
     */
    private String lastImageUrl;

    public interface CartClickListener {
        void onCartClick();
    }

    public static int getLayoutId() {
        return ResourceIds.Layout2.subview_goods;
    }

    /**
     * Child lookups may return null if the layout lacks an id; each update method checks for that
     * before use.
     */
    public GoodsView(View rootView, ViewGroup parentView, CartClickListener listener) {
        this.rootView = rootView;
        this.listener = listener;
        this.parentView = parentView;
        this.context = rootView.getContext();

        cartIcon = (ImageView) rootView.findViewById(ResourceIds.Id.buy_cart_icon);
        goodsImage = (WebImageView) rootView.findViewById(ResourceIds.Id.goods_image);
        titleView = (TextView) rootView.findViewById(ResourceIds.Id.goods_title);
        priceView = (TextView) rootView.findViewById(ResourceIds.Id.goods_price);
        originPriceView = (TextView) rootView.findViewById(ResourceIds.Id.goods_origin_price);
    }

    /**
     * Uses the context of the parent of parentView. It returns null if there is no parent view or
     * the context is not an Activity, and a null result makes clicks do nothing.
     */
    private Activity findActivity() {
        if (parentView != null) {
            ViewParent parent = parentView.getParent();
            if (parent instanceof ViewGroup) {
                Context context = ((ViewGroup) parent).getContext();
                if (context instanceof Activity) {
                    return (Activity) context;
                }
            }
        }
        return null;
    }

    public void bind(final DataProducer.ProducerCallback item) {
        // The previous item is kept so that bind(null) only animates a hide when a card was
        // actually bound; repeated nulls do nothing.
        DataProducer.ProducerCallback previous = currentItem;
        currentItem = item;
        if (item == null) {
            if (previous != null) {
                hide();
            }
            return;
        }

        // Runs on every non-null bind, so the slide-in restarts from 0 and the track data is sent
        // again each time.
        show();

        final String imageUrl = item.getImageUrl();
        if (goodsImage != null && !TextUtils.isEmpty(imageUrl) && !imageUrl.equals(lastImageUrl)) {
            lastImageUrl = imageUrl;
            // Requests the image at 48 dp converted to pixels.
            goodsImage.loadUrl(lastImageUrl, (int) dpToPx(48));
        }

        // Replaced on each bind and captures this item. Navigation needs a non-empty link and an
        // Activity. A full-screen activity is finished after opening the link, and the listener is
        // told only on this path.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = findActivity();
                if (!TextUtils.isEmpty(item.getLink()) && activity != null) {
                    UriNavigator.openUri(activity, item.getLink());
                    if (activity instanceof WithVideoViewFullScreenActivity) {
                        activity.finish();
                    }
                    listener.onCartClick();
                }
            }
        });

        // Title, prices and icon all depend on hasPromotion, which currentItem already reflects.
        bindTitle(item);
        updatePrice(item.getPromotionPrice(), item.getPrice());
        updateOriginPrice(item.getPrice());
        updateBuyIcon();
    }

    private void bindTitle(DataProducer.ProducerCallback item) {
        if (titleView == null) {
            return;
        }

        titleView.setText(item.getTitle());
        ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams)layoutParams).topMargin = hasPromotion() ? topMarginTight : topMarginNormal;
            titleView.setLayoutParams(layoutParams);
        }
    }

    public void setBottomProgress(float progress) {
        if (rootView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) (bottomMarginBase + progress * bottomMarginScale);
            rootView.setLayoutParams(layoutParams);
        }
    }

    public void setRightProgress(float progress) {
        if (rootView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) (rightMarginRange * (progress - 1));
            rootView.setLayoutParams(layoutParams);
        }
    }

    private void updateBuyIcon() {
        if (cartIcon == null) {
            return;
        }

        boolean promotion = hasPromotion();

        cartIcon.setImageResource(promotion ? ResourceIds.Drawable2.videoplayer_buy_car_big :
                ResourceIds.Drawable2.videoplayer_buy_car_small);
        ViewGroup.LayoutParams layoutParams = cartIcon.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin =
                    promotion ? rightMarginBigIcon : rightMarginSmallIcon;
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin =
                    promotion ? bottomMarginBigIcon : bottomMarginSmallIcon;
            cartIcon.setLayoutParams(layoutParams);
        }
    }

    private void updatePrice(String promotionPrice, String originPrice) {
        if (priceView == null) {
            return;
        }

        // The promotion price wins when present; otherwise the regular price is shown.
        String price = !TextUtils.isEmpty(promotionPrice) ? promotionPrice : originPrice;
        if (TextUtils.isEmpty(price)) {
            priceView.setText(price);
        } else {
            SpannableString span = new SpannableString(price);
            // The first character is drawn at 10 sp and not bold; the rest is drawn at 15 sp and
            // bold. For example, in "$12.50" the "$" is small and "12.50" is large.
            span.setSpan(new SizedBoldSpan(spToPx(10), false), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new SizedBoldSpan(spToPx(15), true), 1, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(span);
        }
        ViewGroup.LayoutParams layoutParams = priceView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin =
                    hasPromotion() ? bottomMarginBigPrice : bottomMarginSmallPrice;
            priceView.setLayoutParams(layoutParams);
        }
    }

    private void updateOriginPrice(String originPrice) {
        if (originPriceView == null) {
            return;
        }

        if (hasPromotion()) {
            showView(originPriceView);
            // ORs in the strike-through flag so other paint flags, such as anti-aliasing, are
            // kept.
            originPriceView.getPaint().setFlags(originPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originPriceView.setText(originPrice);
        } else {
            hideView(originPriceView);
        }
    }

    private boolean hasPromotion() {
        return currentItem != null && !TextUtils.isEmpty(currentItem.getPromotionPrice());
    }

    private float spToPx(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.getResources().getDisplayMetrics());
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Builds a 0-to-1 animator of 300 ms once. On later calls it cancels a running animation so
     * that start or reverse begins from a known state.
     */
    private void ensureAnimator() {
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            return;
        }

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setRightProgress(value);
            }
        });
    }

    private void show() {
        showView(rootView);
        ensureAnimator();
        animator.start();
        if (currentItem != null && !TextUtils.isEmpty(currentItem.getTrackData())) {
            com.brivazo.videoplayer.control.EventTracker.getInstance().track(currentItem.getTrackData());
        }
    }

    /**
     * Only animates the right margin toward the parent's edge; the view's visibility stays
     * VISIBLE.
     */
    public void hide() {
        ensureAnimator();
        animator.reverse();
    }

    /**
     * Visibility is only written when it differs, which avoids needless layout requests.
     */
    private static void showView(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private static void hideView(View view) {
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }
}
