/*
 * An ImageView that loads a local file through Picasso and only starts the load while attached to
 * a window. setImagePath stores the path and, if the view is attached, builds the request;
 * onAttachedToWindow replays the stored path, and onDetachedFromWindow cancels the request and
 * clears the bitmap. configureRequest applies either fit or a fixed resize, plus the optional
 * default drawable. onMeasure can derive one dimension from the other through aspectRatio.
 */
package com.brivazo.transformersdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class MGFileImageView extends ImageView{
    public enum RESIZE_TYPE {
        CENTER_CROP,
        CENTER_INSIDE
    }

    private boolean resizeToTarget;
    private int targetWidth;
    private int targetHeight;
    private RESIZE_TYPE resizeType;

    private boolean fitToView;

    private Drawable defaultDrawable;
    protected String imagePath;
    protected boolean attached;

    //Image View的宽高比例
    private float aspectRatio;
    private boolean sizeByHeight;

    protected MGFileImageView() {
        super(null);
    }

    public MGFileImageView(Context context) {
        super(context);
    }

    public MGFileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MGFileImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fit and resize are mutually exclusive, and a resize needs both target sizes non-zero; either
     * violation throws before any request is sent.
     */
    protected void configureRequest(RequestCreator pc) {
        if (fitToView && resizeToTarget) {
            throw new IllegalArgumentException("fit and resize can not be use in same time!");
        }
        if (resizeToTarget && (targetHeight == 0 || targetWidth == 0)) {
            throw new IllegalArgumentException("You need resize the bitmap but set target width(target height) zero. Do you really want do this?");
        }

        if (fitToView) {
            pc.fit();
        } else if (resizeToTarget) {
            if (resizeType == RESIZE_TYPE.CENTER_CROP) {
                pc.resize(targetWidth, targetHeight).centerCrop();
            } else {
                pc.resize(targetWidth, targetHeight).centerInside();
            }
        }

        if (defaultDrawable != null) {
            // The same drawable is shown while loading and when loading fails.
            pc.placeholder(defaultDrawable).error(defaultDrawable);
        }

        // Below Honeycomb (API 11) the fade-in is turned off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            pc.noFade();
        }
        pc.into(this);
    }


    public void setImagePath(String path) {
        // A null or empty path is ignored with a warning, and any previously stored path is kept.
        if (TextUtils.isEmpty(path)) {
            Log.w("MGFileImageView.java", "Empty path input!");
            return;
        }

        imagePath = path;
        // While detached only the path is stored; onAttachedToWindow starts the load later.
        if(attached){
            configureRequest(Picasso.with(getContext()).load(new File(path)));
		}
    }

    public void setImageUriNeedFit(String path) {
        // fitToView is never reset here, so a later resize setting on the same view makes
        // configureRequest throw.
        fitToView = true;
        setImagePath(path);
    }

    public void setDefaultImageResId(int id) {
        // Ids of 0 or below are ignored and the previous default stays.
        if (id <= 0) {
            return;
        }
        defaultDrawable = getResources().getDrawable(id);
    }

    public void setDefaultImageDrawable(Drawable defaultDrawable){
        if(defaultDrawable == null){
            return;
        }
        this.defaultDrawable = defaultDrawable;
    }

    public void setDefaultImageBitmap(Bitmap bitmap){
        // A null or recycled bitmap is ignored, since drawing a recycled bitmap fails.
        if(bitmap == null || bitmap.isRecycled()){
            return;
        }
        defaultDrawable = new BitmapDrawable(getResources(),bitmap);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With aspectRatio 0 measurement is unchanged; otherwise, for example, a width of 300 with
		// ratio 0.5 forces an EXACTLY height of 150, or UNSPECIFIED when the product truncates to
		// 0.
		if (aspectRatio != 0) {
            int wmeasure, hmeasuer;
            if (!sizeByHeight) {
                wmeasure = (int) (MeasureSpec.getSize(widthMeasureSpec) * aspectRatio);
                hmeasuer = MeasureSpec.makeMeasureSpec(wmeasure, wmeasure == 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
                heightMeasureSpec = hmeasuer;
            } else {
                hmeasuer = (int) (MeasureSpec.getSize(heightMeasureSpec) * aspectRatio);
                wmeasure = MeasureSpec.makeMeasureSpec(hmeasuer, hmeasuer == 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
                widthMeasureSpec = wmeasure;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        // attached is set before setImagePath so that the stored path is actually requested.
        attached = true;
        setImagePath(imagePath);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling first stops a late Picasso result from setting a bitmap on the detached view;
        // clearing the bitmap then releases the current image.
        Picasso.with(getContext()).cancelRequest(this);
        attached = false;
        setImageBitmap(null);
        super.onDetachedFromWindow();
    }
}
