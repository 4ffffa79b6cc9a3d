/*
 * Puts a loaded image result into an ImageView. Animated results go through
 * AnimatedDrawable.setInto, and other results get a new ImageDrawable after the view's current
 * ImageDrawable is released. When three conditions hold, a drawable much wider than the view gets
 * a timed color filter and an analytics event naming the current activity. Last, the view's mUri
 * field is read by reflection and recorded in UriTracker with the new drawable and byte count.
 */
package com.squareup.picasso;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixronex.image.CurrentActivity;
import com.ixronex.utils.ApplicationContextGetter;
import com.ixronex.utils.LogUtils;
import com.ixronex.utils.PackageTypeReader;
import com.ixronex.utils.Reflector;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.animated.base.AnimatedDrawable;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.daltarix.ImageResult;
import com.brivazo.analytics.report.EventTracker;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageSetter {

    /**
     * Off by default; the wide-image check below runs only when this is true and the other two
     * conditions also hold.
     */
    public static boolean enableLargeImageCheck=false;

    public static void setDrawable(final ImageView imageView, final Context context, final ImageResult result, Picasso.LoadedFrom loadedFrom, boolean noFade, boolean debugging) {
        ImageDrawable drawable = null;
        Drawable prevDrawable = imageView.getDrawable();
        // Stops a running animation on the old drawable before it is replaced or handed to the new
        // ImageDrawable as its previous drawable.
        if (prevDrawable instanceof AnimatedDrawable) {
            ((AnimatedDrawable) prevDrawable).stop();
        }
        // With no extra and no bitmap, nothing is set, drawable stays null, and the wide-image
        // check is skipped.
        if (result.getExtra() == null) {
            if (result.getBitmap() != null) {
                drawable = new ImageDrawable(context, result, prevDrawable, loadedFrom, noFade, debugging);
                stopDrawable(imageView);
                imageView.setImageDrawable(drawable);
            }
        } else {
            if (result.getExtra() != null) {
                CloseableReference closeableReference = (CloseableReference) result.getExtra();
                // Only an extra holding an animated image takes the animated path; drawable then
                // stays null, so the wide-image check does not apply.
                if (closeableReference != null && closeableReference.get() instanceof CloseableAnimatedImage) {
                    AnimatedDrawable.setInto(imageView, context, result);
                } else {
                    drawable = new ImageDrawable(context, result, prevDrawable, loadedFrom, noFade, debugging);
                    stopDrawable(imageView);
                    imageView.setImageDrawable(drawable);
                }
            }
        }
        // tint images that are much wider than the view showing them and report the page
        if (PackageTypeReader.getPackageType(context) == 0
                && !LogUtils.enabled && enableLargeImageCheck) {

            if (drawable != null) {
                int width = imageView.getWidth();
                // Before layout the width is 0, so the view is measured without constraints to get
                // a width.
                if (width == 0) {
                    imageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    width = imageView.getMeasuredWidth();
                }
                int imgWidth = drawable.getBounds().width();
                // Example: a view 100 wide at density 2 gives a limit of 100 × 2.3 = 230, so an
                // image 300 wide is flagged.
                if (width * (ApplicationContextGetter.instance().get().getApplicationContext()
                        .getResources().getDisplayMetrics().density + 0.3) < imgWidth) {
                    imageView.setColorFilter(Color.parseColor("#E6E6FA"));
                    // The filter is cleared 2000 ms later through the main-looper handler, so the
                    // removal runs on the UI thread.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imageView.clearColorFilter();
                        }
                    }, 2000);

                    Activity activity = CurrentActivity.getInstance().getActivity();
                    if (activity != null) {
                        HashMap<String, String> imageUsage = new HashMap<String, String>();
                        HashMap<String, Object> eventData = new HashMap<String, Object>();
                        imageUsage.put("pageName", activity.getLocalClassName());
                        eventData.put("imageUsage", imageUsage);
                        EventTracker.getInstance().trackEvent("000000232", eventData);
                        Log.i("LargeImage", "catch the large image " + activity.getClass().getName()
                                + "imagewidth is " + width + "and the image width is" + imgWidth);
                    }

                }
            }
        }
        Uri uri = null;
        try {
            // A failed reflective read is only printed; uri stays null and tracking is skipped.
            uri = (Uri) Reflector.getInstance().getFieldValue(imageView, "mUri");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (uri != null) {
            UriTracker.track(uri, new WeakReference<Object>(imageView.getDrawable()),result.getByteCount());
        }
    }

    /**
     * Releases the view's current drawable only when it is an ImageDrawable; other drawables and a
     * null view are left alone.
     */
    static void stopDrawable(ImageView imageView) {
        if (imageView != null && imageView.getDrawable() != null) {
            if (imageView.getDrawable() instanceof ImageDrawable) {
                ((ImageDrawable) imageView.getDrawable()).release();
            }
        }
    }

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
}
