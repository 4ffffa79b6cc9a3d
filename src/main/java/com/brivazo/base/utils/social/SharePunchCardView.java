/*
 * Share card for a punch-card record: it inflates a fixed layout, fills text, colours and
 * backgrounds from a SharePunchCardData according to its type, then loads up to three images
 * asynchronously. The top image, the round thumbnail and the QR code of the link each set a flag
 * when shown or skipped, and checkLoaded calls notifyLoaded once all three flags are set; a
 * failed, null or recycled image calls notifyFailed instead. The type picks the title colour, the
 * frame line and the default top image, and values outside 0 to 3 use the yellow ones. Its
 * scaleBitmap never shrinks, so the shared bitmap is not capped the way the base class caps it.
 */
package com.brivazo.base.utils.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronex.image.ImageRequestUtils;
import com.ixronex.image.ImageRequestUtils.LoadCallback;
import com.brivazo.base.view.PunchCardCountView;
import com.brivazo.base.view.RoundImageView;
import com.brivazo.share.ShareResources;
import com.brivazo.mgshare.QrCodeUtils.BitmapCallback;

public class SharePunchCardView extends BaseShareCardView {
    /**
     * Title colours for types 0 to 3; COLOR_YELLOW is also used for any other type.
     */
    public static final int COLOR_YELLOW = Color.parseColor("#FDC850");
    public static final int COLOR_GREEN = Color.parseColor("#1cb4ab");
    public static final int COLOR_ORANGE = Color.parseColor("#ff8746");
    public static final int COLOR_BLUE = Color.parseColor("#5d9ae6");
    private ImageView qrCodeView;
    private PunchCardCountView countView;
    private TextView titleView;
    private TextView timeView;
    private TextView contentView;
    private ImageView circleImageView;
    private ImageView topImageView;
    private LinearLayout topBgLayout;
    private RelativeLayout bottomLayout;
    private LinearLayout contentLayout;

    public SharePunchCardView(Context context) {
        super(context);
        initView();
    }

    /**
     * Inflates the layout into this view and looks up the children, then measures the bottom bar
     * without constraints and sets the content block's layout width to the bar's measured width so
     * both have the same width.
     */
    private void initView() {
        inflate(getContext(), ShareResources.layout.mg_punch_card_share_model, this);

        qrCodeView = (ImageView) findViewById(ShareResources.id.share_qr_code);
        countView = (PunchCardCountView) findViewById(ShareResources.id.punch_card_count_view);
        titleView = (TextView) findViewById(ShareResources.id.punch_card_title);
        timeView = (TextView) findViewById(ShareResources.id.punch_card_time);
        contentView = (TextView) findViewById(ShareResources.id.punch_card_content);
        circleImageView = (ImageView) findViewById(ShareResources.id.punch_card_img);
        topBgLayout = (LinearLayout) findViewById(ShareResources.id.punch_card_top_bg);
        topImageView = (RoundImageView) findViewById(ShareResources.id.punch_card_top_img);
        bottomLayout = (RelativeLayout) findViewById(ShareResources.id.rl_bottom);
        bottomLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentLayout = (LinearLayout) findViewById(ShareResources.id.ll);
        contentLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentLayout.getLayoutParams().width = bottomLayout.getMeasuredWidth();
    }

    @Override
    int getAllHeight() {
        // Both dimensions are unspecified, so this is the natural height at the content's natural
        // width, not at the screen width that getSelfOriginalBitmap uses.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    @Override
    protected Bitmap scaleBitmap(Bitmap original) {
        if (original == null) {
            return null;
        }
        float width = original.getWidth();
        float height = original.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(original, (int) width, (int) height, false);
    }

    @Override
    void setData(ShareData data) {
        if (data != null) {
            // Assumes data is a SharePunchCardData; any other ShareData passed here throws
            // ClassCastException.
            SharePunchCardData cardData = (SharePunchCardData)data;
            if(!TextUtils.isEmpty(cardData.punchCardCount)) {
                countView.setCount(cardData.punchCardCount, cardData.type);
            }

            setBackgroundLine(cardData.type);

            if(!TextUtils.isEmpty(cardData.title)) {
                if(cardData.type==0){
                    titleView.setTextColor(COLOR_YELLOW);
                }else if(cardData.type==1){
                    titleView.setTextColor(COLOR_GREEN);
                }else if(cardData.type==2){
                    titleView.setTextColor(COLOR_ORANGE);
                }else if(cardData.type==3){
                    titleView.setTextColor(COLOR_BLUE);
                }else{
                    titleView.setTextColor(COLOR_YELLOW);
                }
                titleView.setText(cardData.title);
            }

            if(!TextUtils.isEmpty(cardData.content)) {
                contentView.setText(cardData.content);
            }

            if(!TextUtils.isEmpty(cardData.time)) {
                timeView.setText(cardData.time);
            }

            // With no imgUrl the type's default drawable is shown and the top image counts as
            // loaded without a request.
            if(!TextUtils.isEmpty(cardData.imgUrl)) {
                ImageRequestUtils.requestBitmap(getContext(), cardData.imgUrl, new LoadCallback() {
                    @Override
                    public void onSuccess(final Bitmap bitmap) {
                        // A null or recycled bitmap counts as a failure: notifyFailed fires and
                        // bgLoaded stays false, so notifyLoaded cannot follow from this load.
                        if (bitmap == null || bitmap.isRecycled()) {
                            notifyFailed();
                            return;
                        }
                        topImageView.setImageBitmap(bitmap);

                        bgLoaded = true;
                        checkLoaded();
                    }

                    @Override
                    public void onFailed() {
                        notifyFailed();
                    }
                });
            } else {
            	bgLoaded = true;
            	setDefaultBackground(cardData.type);
            }

            // The round thumbnail falls back to cardData.url; with neither set it counts as loaded
            // and the layout's image stays.
            if(TextUtils.isEmpty(cardData.smallImg)){
                cardData.smallImg = cardData.url;
            }

            if(!TextUtils.isEmpty(cardData.smallImg)){
                ImageRequestUtils.requestBitmap(getContext(),cardData.smallImg,new LoadCallback() {
                    @Override
                    public void onSuccess(final Bitmap bitmap) {
                        if (bitmap == null || bitmap.isRecycled()) {
                            notifyFailed();
                            return;
                        }
                        setCircleImg(bitmap);
                        circleLoaded = true;
                        checkLoaded();
                    }

                    @Override
                    public void onFailed() {
                        notifyFailed();
                    }
                });
            }else{
                circleLoaded = true;
            }

            // The QR code is requested even for a null link, which ShortLinkHelper turns into an
            // empty string; this callback has no failure path, so only a null or recycled bitmap
            // makes it fail.
            ShortLinkHelper.shortenUrl(cardData.link, new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    if (bitmap == null || bitmap.isRecycled()) {
                        notifyFailed();
                        return;
                    }
                    qrCodeView.setImageBitmap(bitmap);
                    qrLoaded = true;
                    checkLoaded();
                }
            });
        }
    }

    /**
     * Picks the top image drawable used when no imgUrl is given: type 1 green, type 2 orange,
     * every other type yellow.
     */
    private void setDefaultBackground(int type) {
        if(type==0){
            topImageView.setImageResource(ShareResources.drawable.share_punch_card_yellow_bg);
        }else if(type==1){
            topImageView.setImageResource(ShareResources.drawable.share_punch_card_green_bg);
        }else if(type==2){
            topImageView.setImageResource(ShareResources.drawable.share_punch_card_orange_bg);
        }else if(type==3){
            topImageView.setImageResource(ShareResources.drawable.share_punch_card_yellow_bg);
        }else{
            topImageView.setImageResource(ShareResources.drawable.share_punch_card_yellow_bg);
        }
	}

	/**
	 * Sets the frame line behind the top area for types 0 to 3; any other type gets the yellow
	 * line.
	 */
	private void setBackgroundLine(int type){
        if(type==0){
            topBgLayout.setBackgroundResource(ShareResources.drawable.share_punch_card_bg_yellow_line);
        }else if(type==1){
            topBgLayout.setBackgroundResource(ShareResources.drawable.share_punch_card_bg_green_line);
        }else if(type==2){
            topBgLayout.setBackgroundResource(ShareResources.drawable.share_punch_card_bg_orange_line);
        }else if(type==3){
            topBgLayout.setBackgroundResource(ShareResources.drawable.share_punch_card_bg_blue_line);
        }else{
            topBgLayout.setBackgroundResource(ShareResources.drawable.share_punch_card_bg_yellow_line);
        }

    }
	
    /**
     * Readiness flags for the three images; each is set once its image is shown or skipped and is
     * never reset here, so a second setData call begins with flags already true.
     */
    private boolean bgLoaded = false;
    private boolean circleLoaded = false;
    private boolean qrLoaded = false;


    /**
     * True only when the top image, QR code and round thumbnail are all shown or skipped.
     */
    public boolean isAllLoaded() {
        boolean loaded = bgLoaded && qrLoaded && circleLoaded;
        return loaded;
    }

    private void checkLoaded() {
        if (isAllLoaded()) {
            notifyLoaded();
        }
    }
    
    /**
     * Crops to a circle from the top-left square: a 300x200 image gives a 200x200 output showing
     * its left 200 columns, masked to a circle of diameter 200.
     */
    private void setCircleImg(Bitmap bitmap){
    	if(bitmap==null) {
    		circleImageView.setImageBitmap(null);
    	}
    	
    	int w = bitmap.getWidth();
    	int h = bitmap.getHeight();
    	if(w<=0||h<=0) {
    		return;
        }
    	
    	w = w>h?h:w;
    	Bitmap output = Bitmap.createBitmap(w, w, Config.ARGB_8888);
    	Canvas canvas = new Canvas(output);
    	
    	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	paint.setAntiAlias(true);
    	// The colour never shows; SRC_IN keeps the bitmap's colours and uses the circle only as an
    	// alpha mask.
    	paint.setColor(Color.RED);
    	canvas.drawCircle(w/2, w/2, w/2, paint);
    	paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
    	canvas.drawBitmap(bitmap, 0, 0, paint);
    	
    	circleImageView.setImageBitmap(output);
    }
}
