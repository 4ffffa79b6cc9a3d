/*
 * Shows a pager of images. The page factory is replaced by one that holds image URLs, and
 * setImages refills those URLs and refreshes the adapter. Each page is an ImageView whose bitmap
 * is fetched through NetTask and set from a task posted to the HandlerDispatcher. The "auto" and
 * "interval" attributes control turning. The proxy is registered for lifecycle callbacks, so
 * auto-play stops on pause and destroy and resumes on resume.
 */
package com.brivazo.xcore.ui.nodeimpl.sliderimage;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.brivazo.jscore.thread.HandlerDispatcher;
import com.brivazo.xcore.net.NetTask;
import com.brivazo.xcore.net.NetWantedType;
import com.brivazo.xcore.net.callback.DefaultResponseCallback;
import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.cssnode.CSSSliderImageNode;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.proxy.INodeImplProxy;
import com.brivazo.xcore.ui.nodeimpl.sliderview.SliderChildViewFactory;
import com.brivazo.xcore.ui.nodeimpl.sliderview.SliderViewNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.sliderview.SliderViewNodeImplProxy;
import com.brivazo.xcore.ui.nodeimpl.sliderview.SliderViewPagerAdapter;
import com.brivazo.xcore.ui.shadow.ShadowNode;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of a slider-image: a pager of the images its "images" attribute lists, turning by
 * itself when "auto" is set.
 */
public class SliderImageNodeImpl extends SliderViewNodeImpl {

    public SliderImageNodeImpl(CoreContext coreContext, INodeImplProxy presenter) {
        super(coreContext, presenter);
    }

    public static INodeImpl createView(CoreContext context, ShadowNode shadowNode) {
        SliderViewNodeImplProxy<SliderImageNodeImpl> proxy = new SliderViewNodeImplProxy<SliderImageNodeImpl>(context, shadowNode) {
            @Override
            protected SliderImageNodeImpl createView(CoreContext coreContext) {
                return new SliderImageNodeImpl(coreContext, this);
            }

            @Override
            public void doSetAttr(Operator operator) {
                super.doSetAttr(operator);
                if (mShadowNode == null) {
                    return;
                }
                Object value = mShadowNode.getAttribute(operator);
                // Images are taken only when the attribute holds a JSONArray.
                if (operator == CSSSliderImageNode.OperatorType.SET_SLIDER_IMAGE_ATTR && value instanceof JSONArray) {
                    mViewImpl.setImages((JSONArray) value);
                } else if (operator == CSSSliderImageNode.OperatorType.SET_SLIDER_AUTO_ATTR) {
                    // True enables auto-play and starts it at once; startPlay adds no second timer
                    // if one is already running. Any other value disables auto-play and stops it.
                    if (Boolean.TRUE.equals(value)) {
                        mViewImpl.enableAutoPlay();
                        mViewImpl.startPlay();
                    } else {
                        mViewImpl.disableAutoPlay();
                    }
                } else if (operator == CSSSliderImageNode.OperatorType.SET_SLIDER_INTERVAL_ATTR && value instanceof Integer) {
                    mViewImpl.setInterval((Integer) value);
                }
            }
        };
        // Lets the page's pause, resume and destroy reach the proxy's play control.
        context.addLifecycleListener(proxy);
        return proxy;
    }

    @Override
    public SliderViewPagerAdapter createSliderViewPagerAdapter() {
        return new SliderViewPagerAdapter(new ImageFactory());
    }

    public void setImages(JSONArray images) {
        // The cast holds because the adapter was built by the override above. The list is cleared
        // and refilled in place.
        List<String> urls = ((ImageFactory) getSliderAdapter().getFactory()).urls;
        urls.clear();
        for (int i = 0; i < images.length(); i++) {
            urls.add(images.optString(i));
        }
        // Makes the pager reread the count and pages.
        getSliderAdapter().notifyDataSetChanged();
    }

    /** One ImageView per image URL. */
    private class ImageFactory extends SliderChildViewFactory {
        final List<String> urls = new ArrayList<>();

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public View createView(int index) {
            // With no URLs there is no page to show.
            if (urls.isEmpty()) {
                return null;
            }
            final ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The index wraps over the URLs, so with 3 URLs index 7 loads URL 1. Each call starts
            // a new request.
            NetTask.create().setUrl(urls.get(index % urls.size())).setWantedType(NetWantedType.IMAGE)
                    .setContext(mPresenter.getCoreContext()).execute(new DefaultResponseCallback<Object>() {
                        @Override
                        public void onResponse(final Object response) {
                            // The view is touched only from the posted task; the response is cast
                            // to Bitmap, matching the IMAGE wanted type.
                            HandlerDispatcher.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    image.setImageBitmap((Bitmap) response);
                                }
                            });
                        }
                    });
            return image;
        }

        @Override
        public View removeView(int index) {
            return null;
        }
    }
}
