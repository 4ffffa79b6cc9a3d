/*
 * Shows a node's image in an ImageView fed by ImageProxy: the src and placeholder attributes both
 * go to load(), and style updates set the scale type and the padding. load() downloads through
 * NetTask and hops back through HandlerDispatcher before touching the view. mLoadingUrl names the
 * src wanted now, so a late response for a replaced src is dropped and only the current src can
 * post "load" or "error". A placeholder is shown only if nothing is displayed when it arrives, and
 * draw() rounds the corners when the node's style has a border radius.
 */
package com.brivazo.xcore.ui.nodeimpl.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brivazo.jscore.adapter.JSEvent;
import com.brivazo.jscore.thread.HandlerDispatcher;
import com.brivazo.xcore.css.CssStyle;
import com.brivazo.xcore.net.NetTask;
import com.brivazo.xcore.net.NetWantedType;
import com.brivazo.xcore.net.ResultCallback;
import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.cssnode.CSSImageNode;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.delegate.IView;
import com.brivazo.xcore.ui.nodeimpl.delegate.IViewDelegate;
import com.brivazo.xcore.ui.nodeimpl.proxy.INodeImplProxy;
import com.brivazo.xcore.ui.nodeimpl.proxy.NodeImplProxy;
import com.brivazo.xcore.ui.nodeimpl.util.RoundCanvasClipper;
import com.brivazo.xcore.ui.shadow.ShadowNode;

/**
 * The view of an image node: it loads the node's src (the placeholder until then), fits it by the
 * node's object-fit, and reports "load" or "error".
 */
public class ImageNodeImpl extends ImageView implements IView {
    private final INodeImplProxy mPresenter;
    /**
     * The src last requested. It is set before the download starts, and every response and failure
     * is compared against it.
     */
    private String mLoadingUrl;

    public ImageNodeImpl(Context context, INodeImplProxy presenter) {
        super(context);
        mPresenter = presenter;
        // Crop-to-fill, the same scale type updateFit falls back to.
        setScaleType(ScaleType.CENTER_CROP);
    }

    public static INodeImpl createView(CoreContext context, ShadowNode node) {
        return new ImageProxy(context, node);
    }

    /** The URL of the image shown or being loaded. */
    public String getSource() {
        // It changes as soon as a new src is requested, so it may name an image that is still
        // loading or that failed.
        return mLoadingUrl;
    }

    void load(final String url, final boolean placeholder) {
        // An empty URL is ignored for both kinds. A src equal to the one already requested is not
        // fetched again, while a placeholder is fetched every time.
        if (TextUtils.isEmpty(url) || (!placeholder && url.equals(mLoadingUrl))) {
            return;
        }
        // A placeholder never changes mLoadingUrl, so it cannot cancel or replace a src load.
        if (!placeholder) {
            mLoadingUrl = url;
        }
        NetTask.create().setUrl(url).setWantedType(NetWantedType.IMAGE).setContext(mPresenter.getCoreContext())
                .execute(new ResultCallback<Object>() {
                    @Override
                    public void onResponse(final Object response) {
                        HandlerDispatcher.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // A placeholder is dropped if any image is already shown,
                                // including a src that arrived first. A src is dropped if a newer
                                // src was requested meanwhile: after src a then b, a's response
                                // finds mLoadingUrl equal to b and returns.
                                if (placeholder ? getDrawable() != null : !url.equals(mLoadingUrl)) {
                                    return;
                                }
                                setImageBitmap((Bitmap) response);
                                if (!placeholder) {
                                    mPresenter.postEvent("load", new JSEvent("load"));
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String errorMessage) {
                        HandlerDispatcher.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // Placeholder failures and failures of replaced srcs are silent;
                                // the error event carries the message passed to onFailure.
                                if (!placeholder && url.equals(mLoadingUrl)) {
                                    JSEvent error = new JSEvent("error");
                                    error.setProperty("message", errorMessage);
                                    mPresenter.postEvent("error", error);
                                }
                            }
                        });
                    }
                });
    }

    void updateFit(int objectFit) {
        // Object-fit code 0x800000 selects FIT_XY and 0x1000000 selects FIT_CENTER; any other
        // value, including 0, gives CENTER_CROP.
        if (objectFit == 0x800000) {
            setScaleType(ScaleType.FIT_XY);
        } else if (objectFit == 0x1000000) {
            setScaleType(ScaleType.FIT_CENTER);
        } else {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring goes through the delegate, which calls back into superOnMeasure or
        // superSetMeasuredDimension. Those reach ImageView directly instead of looping back here.
        mPresenter.getViewDelegate().onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void draw(Canvas canvas) {
        ShadowNode node = mPresenter.getShadowNode();
        mPresenter.getViewDelegate().beforeDraw(canvas);
        // With a radius, the image is drawn into an offscreen layer that the clipper then trims,
        // and restoreToCount composites the result back. Without a radius, it is drawn straight
        // onto the canvas.
        if (node != null && node.getStyle().borderRadius > 0) {
            int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            super.draw(canvas);
            RoundCanvasClipper.instance().clipRoundRectUseXfermode(canvas, node);
            canvas.restoreToCount(save);
        } else {
            super.draw(canvas);
        }
        // afterDraw runs after the layer is restored, so whatever it draws is outside the corner
        // clipping.
        mPresenter.getViewDelegate().afterDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The delegate decides touch handling; superDispatchTouchEvent is its way back to
        // ImageView's own dispatch.
        return mPresenter.getViewDelegate().dispatchTouchEvent(event);
    }

    @Override
    public boolean superDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void superSetMeasuredDimension(int measuredWidth, int measuredHeight) {
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void superOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean superOnTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void superOnScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    static class ImageProxy extends NodeImplProxy<ImageNodeImpl, IViewDelegate> {
        ImageProxy(CoreContext context, ShadowNode node) {
            super(context, node);
        }

        @Override
        protected ImageNodeImpl createView(CoreContext coreContext) {
            return new ImageNodeImpl(coreContext.getContext(), this);
        }

        @Override
        public void doSetAttr(Operator operator) {
            super.doSetAttr(operator);
            if (mShadowNode == null) {
                return;
            }
            if (operator == CSSImageNode.OperatorType.SET_IMAGE_SRC) {
                // The attribute is cast to String, and a null or empty value is dropped by load's
                // first check.
                mViewImpl.load((String) mShadowNode.getAttribute(operator), false);
            } else if (operator == CSSImageNode.OperatorType.SET_PLACE_HOLDER) {
                mViewImpl.load((String) mShadowNode.getAttribute(operator), true);
            }
        }

        @Override
        protected void updateStyle(CssStyle style) {
            super.updateStyle(style);
            // Fit is reapplied on every style update, so an unset object-fit resets the view to
            // crop-to-fill.
            mViewImpl.updateFit(style.getObjectFit());
            // Border width is added to each padding so the image sits inside the border:
            // paddingLeft 4 and borderWidth 2 give a left inset of 6.
            mViewImpl.setPadding(style.paddingLeft + style.borderWidth, style.paddingTop + style.borderWidth,
                    style.paddingRight + style.borderWidth, style.paddingBottom + style.borderWidth);
        }
    }
}
