/*
 * Base for share cards: a RelativeLayout that subclasses fill through setData and that draws
 * itself offscreen into a Bitmap. Subclasses report their asynchronous image loads with
 * notifyLoaded and notifyFailed to the single LoadListener set by setOnLoadListener, so a caller
 * sets the listener, calls setData and takes getSelfBitmap after onLoaded. getSelfBitmap measures
 * and lays the view out at screen width, draws it, then passes the result through scaleBitmap,
 * which a subclass may override. Both constructors compute the inSpecialPeriod and inShortPeriod
 * flags once, from server time, for subclasses to read.
 */
package com.brivazo.base.utils.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixronex.utils.ScreenUtils;
import com.ixronex.utils.ServerTime;
import com.brivazo.base.data.share.SHResource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class BaseShareCardView extends RelativeLayout {
    /**
     * Bounds for scaleBitmap; a bitmap larger than either is shrunk to fit inside both while
     * keeping its aspect ratio.
     */
    private static int MAX_WIDTH = 1000;
    private static int MAX_HEIGHT = 2000;
    private LoadListener loadListener;
    /**
     * The share of the bottom padding added by setExtraPaddingBottom, tracked so a later call
     * replaces it instead of stacking on it; getSelfOriginalBitmap also leaves this strip out of
     * the image height.
     */
    private int extraPaddingBottom = 0;
    protected boolean breakIfActivityFinish = true;
    /**
     * Both flags are set only in initPeriods and stay false if any window bound fails to parse.
     */
    protected boolean inSpecialPeriod = false;  // 是否處於特極期間
    protected boolean inShortPeriod = false;    //是否處於短暫期間

    public BaseShareCardView(Context context) {
        super(context);
        initPeriods();
    }

    public BaseShareCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPeriods();
    }

    public void setBreakIfActivityFinish(boolean breakIfActivityFinish) {
        this.breakIfActivityFinish = breakIfActivityFinish;
    }

    @Deprecated
    public void setCornerImage(Bitmap bitmap) {

    }

    abstract void setData(ShareData data);

    @Deprecated
    public void setImage(Bitmap bitmap) {

    }

    @Deprecated
    public void setQRCode(Bitmap bitmap) {

    }

    public void onResourceReady(SHResource shResource) {}

    /**
     * Shrinks to fit MAX_WIDTH x MAX_HEIGHT, fixing whichever side is over by more: 1500x1000 has
     * ratio 1.5 > 0.5, so it becomes 1000x666; 800x3000 has ratio 0.27, so it becomes 533x2000. A
     * bitmap within both bounds keeps its size.
     */
    protected Bitmap scaleBitmap(Bitmap original) {
        if (original == null) {
            return null;
        }
        float width = original.getWidth();
        float height = original.getHeight();
        if (width > MAX_WIDTH || height > MAX_HEIGHT) {
            float ratio = width / height;
            if (ratio > (float) MAX_WIDTH / MAX_HEIGHT) {
                width = MAX_WIDTH;
                height = (int) (width / ratio);
            } else {
                height = MAX_HEIGHT;
                width = (int) (ratio * height);
            }
        }
        // Guards createScaledBitmap, which rejects a zero size; a very thin image can round to 0
        // here, e.g. 5000x1 gives width 1000 and height (int)(1000/5000) = 0, and returns null.
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(original, (int) width, (int) height, true);
    }

    /**
     * Compares server time, not the device clock, with bounds parsed from fixed strings in the
     * default time zone: inSpecialPeriod is true strictly between the start and the special end,
     * and inShortPeriod strictly between the same start and the short end.
     */
    private void initPeriods() {
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(ServerTime.getServerTime());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date startDate = null;
        Date shortEndDate = null;
        Date specialEndDate = null;
        try {
            startDate = formatter.parse("2015-12-07 00:00:00");

            shortEndDate = formatter.parse("2015-12-11 00:00:00");

            specialEndDate = formatter.parse("2015-12-13 00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (startDate != null && shortEndDate != null && specialEndDate != null) {
            Calendar startDateCal = Calendar.getInstance();
            startDateCal.setTime(startDate);

            Calendar specialEndDateCal = Calendar.getInstance();
            specialEndDateCal.setTime(specialEndDate);
            //在限定时间范围内
            inSpecialPeriod = today.after(startDateCal) && today.before(specialEndDateCal);
            //在限定短暂时间范围内
            Calendar shortEndDateCal = Calendar.getInstance();
            shortEndDateCal.setTime(shortEndDate);
            inShortPeriod = today.after(startDateCal) && today.before(shortEndDateCal);
        }

    }

    abstract int getAllHeight();

    /**
     * Swaps the old extra for the new one on top of the base padding: with bottom padding 20 of
     * which 10 is extra, setExtraPaddingBottom(30) gives a base of 10 and a new bottom padding of
     * 40.
     */
    public void setExtraPaddingBottom(int extra) {
        int oldPadding = getPaddingBottom();
        oldPadding -= extraPaddingBottom;
        extraPaddingBottom = extra;
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), oldPadding + extraPaddingBottom);
    }

    public int getExtraPaddingBottom() {
        return extraPaddingBottom;
    }

    /**
     * The subclass's scaleBitmap decides the final size, so SharePunchCardView's override returns
     * the full rendered size here.
     */
    public Bitmap getSelfBitmap() {
        Bitmap selfBita = getSelfOriginalBitmap();
        return scaleBitmap(selfBita);
    }

    /**
     * Measures at most screen width with unbounded height and lays out at the measured size,
     * replacing any earlier layout, then draws into an ARGB_8888 bitmap shorter than the view by
     * the extra bottom padding, so that strip is cut off.
     */
    public Bitmap getSelfOriginalBitmap() {
        int width = ScreenUtils.getInstance().getScreenWidth();
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        Bitmap selfBita = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight() - getExtraPaddingBottom(), Config.ARGB_8888);
        Canvas canvas = new Canvas(selfBita);
        // Gives the canvas the screen density so bitmaps drawn into it are scaled as they would be
        // on screen.
        canvas.setDensity(getResources().getDisplayMetrics().densityDpi);
        draw(canvas);
        return selfBita;
    }

    public void setOnLoadListener(LoadListener listener) {
        loadListener = listener;
    }

    /**
     * Raised only by subclasses through notifyLoaded and notifyFailed; with no listener set the
     * events are dropped.
     */
    public interface LoadListener {
        void onLoaded();
        
        void onFailed();
    }

    protected void notifyLoaded() {
        if (loadListener != null) {
            loadListener.onLoaded();
        }
    }
    
    protected void notifyFailed() {
        if (loadListener != null) {
            loadListener.onFailed();
        }
    }
}
