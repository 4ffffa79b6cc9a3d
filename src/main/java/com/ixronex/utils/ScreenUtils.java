package com.ixronex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.lang.reflect.Field;

/**
 * This util class provide some information about screen info.
 */
public class ScreenUtils {

    private Context context;

    private static ScreenUtils instance = null;

    /**
     * get an instance of {@link ScreenUtils}
     *
     * @param context ignored, the application context is used
     * @return the instance
     */
    @Deprecated
    public static ScreenUtils getInstance(Context context) {
        // Both getters ignore any context argument and share one instance holding the application
        // context.
        if (instance == null) {
            instance = new ScreenUtils();
        }

        return instance;
    }

    public static ScreenUtils getInstance() {
        if(instance == null) {
            instance = new ScreenUtils();
        }

        return instance;
    }

    private ScreenUtils() {
        context = ApplicationContextGetter.instance().get();
    }


    public int getScreenWidth() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        return dm.widthPixels;
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp
     *            A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return int:A value to represent px equivalent to dp depending on device density
     */
    @Deprecated
    public int dpToPx(int dp) {
        return dpToPx((float)dp);
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp
     *            A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return int:A value to represent px equivalent to dp depending on device density
     */
    public int dpToPx(float dp) {
        Resources r = context.getResources();
        // applyDimension multiplies by density and the cast truncates: 10.5dp at density 1.5 is
        // 15.75 and returns 15.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param px
     *            A value in px (pixels) unit. Which we need to convert into dp
     * @return int:A int value to represent dp equivalent to px depending on device density
     */
    public int pxToDp(int px) {
        // Rounds instead of truncating: 25px at density 1.5 is 16.67 and returns 17.
        return Math.round(px / getDensityOf(context));
    }

    public int getDensityDpi() {

        return  context.getResources().getDisplayMetrics().densityDpi;
    }

    public float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    public float getDensityOf(Context cxt) {
        return cxt.getResources().getDisplayMetrics().density;
    }

    /**
     * get status bar height
     *
     * @return height
     */
    public int getStatusBarHeight() {
        // Stays 0 when the internal dimen lookup fails.
        int height = 0;

        try {
            // Reads the resource id by reflection from the platform's internal R class, then
            // resolves it to pixels for the current density.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object dimens = c.newInstance();
            Field field = c.getField("status_bar_height");
            int statusBarHeightId = Integer.parseInt(field.get(dimens).toString());
            height = context.getResources().getDimensionPixelSize(statusBarHeightId);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return height;
    }


    public int getScreenHeight() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
