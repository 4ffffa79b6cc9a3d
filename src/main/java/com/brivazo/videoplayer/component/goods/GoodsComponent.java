/*
 * Shows a product card over the video while playback is inside a product's time range. On each
 * progress event, SegmentHelper builds a SegmentList from the video data and finds the item that
 * covers the current time. When that item changes, or a refresh is pending, it is bound to
 * GoodsView, which slides the card in or out. Bottom-layout actions move the card up by the bar's
 * visibility progress. Stop, error and pause events hide the card, and a cart click is forwarded
 * to the video.
 */
package com.brivazo.videoplayer.component.goods;

import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.PlayerFeatures;
import com.brivazo.videoplayer.VideoContext;
import com.brivazo.videoplayer.component.base.BaseComponent2;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 视频商品组件
 *
 * @see GoodsView 商品视图
 * @see DataProducer 商品数据提供器
 */
@PlayerFeatures(tags = {
        "MGVideoView_enableAllComponent",
        "BottomLayoutComponent_visible",
        "BottomLayoutComponent_gone",
        "BottomLayoutComponent_visibility_progress",
})
public class GoodsComponent extends BaseComponent2 implements GoodsView.CartClickListener {
    // Created in attach; every event handler dereferences it, so attach must run before any event
    // or action arrives.
    private GoodsView goodsView;
    // Item matched at the last progress tick, or null when no range covers it. It is compared by
    // reference, so a different instance with equal content still triggers a rebind.
    private DataProducer.ProducerCallback currentItem;
    // Set by onEnableAll; forces the next bind even for an unchanged item and delays that bind by
    // 500 ms.
    private boolean needsRefresh;

    @Override
    public void attach(VideoContext context) {
        super.attach(context);
        // The layout must be inflated before GoodsView is built, because its constructor looks up
        // child views and the context from this view.
        inflateView(GoodsView.getLayoutId());
        goodsView = new GoodsView(view, context.getContainer(), this);
    }

    // observeGoods wraps Observable.just, so the subscriber runs inline and at most once. If the
    // video is null or its data is not a DataProducer, nothing is emitted and currentItem keeps
    // its old value. A time outside every range yields null, which GoodsView.bind turns into a
    // hide.
    private void updateCurrentItem(final long currentMs) {
        SegmentHelper.observeGoods(video).map(new Func1<SegmentList, DataProducer.ProducerCallback>() {
            @Override
            public DataProducer.ProducerCallback call(SegmentList segments) {
                return segments.findItemAt(currentMs);
            }
        }).subscribe(new Action1<DataProducer.ProducerCallback>() {
            @Override
            public void call(DataProducer.ProducerCallback item) {
                // Skips rebinding while the same item keeps matching, so the slide-in animation
                // and tracking are not replayed on every tick.
                if (needsRefresh || currentItem != item) {
                    currentItem = item;
                    bindCurrentItem();
                }
            }
        });
    }

    @Override
    protected void onEnableAll(String key, Object[] args) {
        super.onEnableAll(key, args);
        // Although the class listens to several tags, only the enable-all tag matters here.
        if (!"MGVideoView_enableAllComponent".equals(key)) {
            return;
        }
        // Calling bindCurrentItem while not visible hides the view right away. needsRefresh is set
        // after that call, so it only affects the next bind made while visible.
        if (currentItem != null && !visible) {
            bindCurrentItem();
            needsRefresh = true;
        }
    }

    // When visible, binds at once, or once after 500 ms if a refresh is pending. The flag is
    // cleared before posting, so later ticks bind directly. The runnable reads currentItem when it
    // runs, not when it is posted.
    private void bindCurrentItem() {
        if (visible) {
            if (needsRefresh) {
                needsRefresh = false;
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goodsView.bind(currentItem);
                    }
                }, 500);
            } else {
                goodsView.bind(currentItem);
            }
        } else {
            hideView();
        }
    }

    @Override
    protected void onAction(String event, Object... args) {
        // Margin updates are dropped while the component is not visible.
        if (!visible) {
            return;
        }

        switch (event) {
            case "BottomLayoutComponent_visible":
                goodsView.setBottomProgress(1f);
                break;

            case "BottomLayoutComponent_gone":
                goodsView.setBottomProgress(0f);
                break;

            case "BottomLayoutComponent_visibility_progress":
                // A missing or non-Float argument is ignored. For example, 0.5 gives a bottom
                // margin of 4 dp + 20 dp = 24 dp.
                if (args.length > 0 && args[0] instanceof Float) {
                    goodsView.setBottomProgress((Float) args[0]);
                }
                break;
        }
    }

    @Override
    protected void handleEvent(IVideo.Event event, Object... args) {
        switch (event) {
            case onProgress:
                // An argument that is not a Long, or is missing, throws during the cast; the
                // exception is printed and that tick is skipped.
                try {
                    // The cast binds before the division, so the Long in args[0] is divided by
                    // 1000 with truncation; for example 12,345,678 becomes 12,345.
                    updateCurrentItem((long) args[0] / 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case onDestroy:
            case onError:
            case onComplete:
            case onInit:
            case onPause:
                // Terminal events hide the card and forget the item. onPause only hides it, so
                // onResume can bind the same item again.
                if (currentItem != null) {
                    goodsView.hide();
                    if (event != IVideo.Event.onPause) {
                        currentItem = null;
                    }
                }
                break;

            case onResume:
                bindCurrentItem();
                break;
        }
    }

    @Override
    public void onCartClick() {
        video.onGoodsClick();
    }
}
