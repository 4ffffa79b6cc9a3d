/*
 * Hosts a web page under a native title bar and an optional bottom tab bar, both configured from
 * the page URL and JSON rules. applyNavUrl parses the URL, and applyNavParams reads the x_ query
 * parameters, calls resetTitleBar to restore defaults, then runs one setter per parameter; each
 * setter ignores null or empty input. The right side of the bar shows only one of three things: a
 * text button, an image button, or a row of items. Each setter clears the row and hides the other
 * two. loadTabBar matches the page path against regex rules, caches fetched items in
 * tabBarItemsMap, and builds the bar in showTabBar. openPage passes a snapshot of the screen to
 * the next instance through BitmapHolder, which onCreate reads. onCreate must run before any
 * setter, because they use the views it looks up.
 */
package com.brivazo.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronex.image.ImageRequestUtils;
import com.ixronex.image.WebImageView;
import com.ixronex.utils.LogUtils;
import com.ixronex.utils.ScreenUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.bellano.activity.MGBaseAct;
import com.bellano.bitmap.BitmapCache;
import com.bellano.uri.UriNavigator;
import com.brivazo.base.view.LeftExtraView;
import com.brivazo.cart.CartManager;
import com.brivazo.entity.CommonStyle;
import com.brivazo.entity.SerilizableMap;
import com.brivazo.entity.TabBar;
import com.brivazo.entity.TabBarConfig;
import com.brivazo.entity.TabBarItem;
import com.brivazo.mce_sdk_android.MceError;
import com.brivazo.mce_sdk_android.MceRequestClient;
import com.brivazo.mce_sdk_android.request.PagingCallback;
import com.brivazo.mce_sdk_android.entity.MCEBasicPagingMode;
import com.brivazo.resources.R;
import com.brivazo.hybrid.util.BitmapCropper;
import com.brivazo.hybrid.util.BitmapHolder;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebBaseActivity extends MGBaseAct {

    /**
     * Starts null, and every use in this class checks it for null first, so title bar and tab bar
     * taps fire no events and load no URLs until something assigns it.
     */
    public XCoreContainerController webView = null;

    /**
     * The tab bar currently built from config; loadTabBar detaches and clears it before building a
     * new one.
     */
    public RelativeLayout tabBarView;
    protected FrameLayout bodyContainer;
    /**
     * Keyed by tabBarItemsMaitId and filled only after a fetch that yields at least one valid
     * item; while it is non-empty, openPage relaunches this class with the map instead of going
     * through UriNavigator.
     */
    protected Map<String,ArrayList<TabBarItem>> tabBarItemsMap = new HashMap<String,ArrayList<TabBarItem>>();
    protected RelativeLayout rootLayout;
    /**
     * Set to true only in onCreate, when a pending snapshot drawable was found and applied as the
     * root background.
     */
    protected boolean hasBackgroundImage;
    protected RelativeLayout titleLayout;
    protected TextView titleText;
    protected ImageView backButton;
    protected Button rightButton;
    protected WebImageView rightImageButton;
    protected LinearLayout rightItemsLayout;
    protected View extraButton;
    /**
     * disableHtmlEscaping keeps characters such as < > = & unescaped and serializeNulls writes
     * null fields; in this class it is only used to parse the tab bar rules in loadTabBar.
     */
    protected static final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    protected LeftExtraView leftExtraView;
    /**
     * Both come from x_search_title and x_search_hint; on the first search bar click, a null title
     * takes the hint's value and keeps it afterwards.
     */
    String searchTitle = null;
    String searchHint = null;
    /**
     * applyNavParams overwrites this with the raw parameter, which may be null, so readers test it
     * with TextUtils.isEmpty rather than against "".
     */
    protected String navTitle = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_ly_act);
        rootLayout = (RelativeLayout) findViewById(R.id.base_ly_act_layout);
        // Opaque light grey default; the pending snapshot below replaces it when present.
        rootLayout.setBackgroundColor(0xFFFAFAFA);

        // setBackground(Drawable) needs API 16, hence the guard; the drawable is the snapshot
        // openPage stored through BitmapHolder.setPending before starting the next screen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Drawable pending = BitmapHolder.takePending();
            if (pending != null) {
                rootLayout.setBackground(pending);
                hasBackgroundImage = true;
            }
        }

        titleLayout = (RelativeLayout) findViewById(R.id.base_layout_title);
        // Inflation with attachToRoot true must come before the lookups below, because the title,
        // back and right-button views exist only after webview_title is added to titleLayout.
        LayoutInflater.from(this).inflate(R.layout.webview_title, titleLayout, true);

        titleText = (TextView) findViewById(R.id.middle_text);
        backButton = (ImageView) findViewById(R.id.left_btn);
        rightButton = (Button) findViewById(R.id.right_btn);
        rightImageButton = (WebImageView) findViewById(R.id.right_image_btn);
        extraButton= findViewById(R.id.duoduo_btn);

        bodyContainer = (FrameLayout) findViewById(R.id.body);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.search_bar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a hint, both values are URL-encoded as UTF-8 query parameters; for example,
                // the hint "red shoes" is sent as searchHint=red+shoes, and a missing title reuses
                // the hint.
                if (searchHint != null) {
                    if (searchTitle == null) {
                        searchTitle = searchHint;
                    }
                    try {
                        UriNavigator.openUri(WebBaseActivity.this, "mgj://searchentrance?searchHint=" + URLEncoder.encode(searchHint, "utf-8")
                                                                   + "&searchTitle=" + URLEncoder.encode(searchTitle, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        // Builds the same search URI without encoding if UTF-8 encoding throws.
                        UriNavigator.openUri(WebBaseActivity.this, "mgj://searchentrance?searchHint=" + searchHint
                                                                   + "&searchTitle=" + searchTitle);
                    }
                } else {
                    // Without a hint, the search entrance opens with no parameters.
                    UriNavigator.openUri(WebBaseActivity.this, "mgj://searchentrance");
                }
            }
        });
    }

    /**
     * Acts only while the divider is visible, so repeated calls do nothing; it first anchors the
     * body directly below titleLayout and then hides the divider.
     */
    public void hideTitleDivider() {
        View titleDivider = findViewById(R.id.base_layout_title_divider);
        if (titleDivider.getVisibility() != View.VISIBLE) {
            return;
        }
        ((RelativeLayout.LayoutParams)bodyContainer.getLayoutParams()).addRule(RelativeLayout.BELOW, this.titleLayout.getId());
        titleDivider.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public TextView getTitleText() {
        return titleText;
    }

    public void setBackIcon(int resId) {
        backButton.setImageResource(resId);
    }

    public Button getRightButton() {
        return rightButton;
    }

    /**
     * A null URL leaves the title bar unchanged; otherwise the URL is parsed and all work is
     * delegated to applyNavParams.
     */
    public void applyNavUrl(String url) {
        if(url == null){
            return;
        }
        Uri uri = Uri.parse(url);
        applyNavParams(uri);
    }

    /**
     * All parameters are read first, then the bar is reset, then each value is applied; a
     * parameter left out of the URL therefore leaves the default that resetTitleBar just restored.
     */
    public void applyNavParams(Uri uri){
        String bgAlpha = null;
        String textColor = null;
        String bgColor = null;
        String backIcon = null;
        String rightIcon = null;
        String rightTitle = null;
        String rightTitleColor = null;
        String searchColor = null;
        boolean fullscreen = false;
        boolean searchbar = false;
        boolean navbarHide = false;

        // Uri.getQueryParameter throws UnsupportedOperationException on opaque URIs such as
        // "mailto:x". The first read then fails, every local keeps its default, and the
        // searchHint, searchTitle and navTitle fields keep their values from the previous call.
        try {
            bgAlpha = uri.getQueryParameter("x_navbgalpha");
            textColor = uri.getQueryParameter("x_navtitlecolor");
            bgColor = uri.getQueryParameter("x_navbgcolor");
            backIcon = uri.getQueryParameter("x_backicon");
            rightIcon = uri.getQueryParameter("x_righticon");
            rightTitle = uri.getQueryParameter("x_rtitle");
            rightTitleColor  = uri.getQueryParameter("x_rtitlecolor");
            // Boolean.valueOf gives true only for "true" in any letter case; a missing parameter
            // (null) or any other text is false.
            fullscreen = Boolean.valueOf(uri.getQueryParameter("x_fullscreen"));
            searchbar = Boolean.valueOf(uri.getQueryParameter("x_searchbar"));
            navbarHide = Boolean.valueOf(uri.getQueryParameter("x_hide_navbar"));
            searchHint = uri.getQueryParameter("x_search_hint");
            searchTitle = uri.getQueryParameter("x_search_title");
            searchColor = uri.getQueryParameter("x_search_color");
            navTitle = uri.getQueryParameter("x_navtitle");
        }catch (UnsupportedOperationException e){
            LogUtils.logDebugDefault("url is illegal");
        }

        // Runs before any setter so that styling from the previous page (alpha, margins, right
        // items, search bar) does not carry over.
        resetTitleBar();

        // With no x_navbgcolor, the shared cached bitmap becomes the title background;
        // setTitleBackgroundColor(null) on the next line then returns at once, so the bitmap
        // stays.
        if(bgColor == null){
            applyCachedTitleBackground();
        }

        setTitleBackgroundColor(bgColor);
        // Applied after the background is chosen, because setTitleAlpha changes whatever drawable
        // is the background at that moment.
        setTitleAlpha(bgAlpha);
        setTitleTextColor(textColor);
        setBackIconByName(backIcon);
        setRightIconByName(rightIcon);
        // Runs after setRightIconByName, so a non-empty x_rtitle replaces the icon, and an empty
        // one hides both the icon and the text button.
        setRightText(rightTitle);
        // Must follow setRightText, because the color is applied only while the text button is
        // visible.
        setRightTextColor(rightTitleColor);

        if (fullscreen) {

            // Fullscreen without an explicit alpha makes the title background fully transparent,
            // so the page shows through it.
            if(bgAlpha == null){
                setTitleAlpha("0");
            }

            // 如果要设置全屏显示，将标题栏提到js页面的上层（默认js页面是显示在标题栏之上的，因为他们是两个子view）
            titleLayout.bringToFront();
            // 将body上移标题栏的高度，让标题栏空出来的地方透出来。
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bodyContainer.getLayoutParams();
            // The body is pulled up by a fixed 45dp rather than by the measured title height; at
            // density 3.0 that is (int)(45*3+0.5) = 135px.
            params.setMargins(0, - dpToPx(45), 0, 0);
        }
        if (searchbar) {
            // The search bar takes the place of the centred title text, and resetTitleBar reverses
            // this swap.
            findViewById(R.id.search_bar_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.middle_text_layout).setVisibility(View.GONE);
        }
        if (navbarHide) {
            // Only these two inner views are hidden; titleLayout itself keeps its visibility and
            // background.
            findViewById(R.id.title_frame_ly).setVisibility(View.GONE);
            findViewById(R.id.title_linear_ly).setVisibility(View.GONE);
        }
        if (searchHint != null) {
            ((TextView)findViewById(R.id.search_tv)).setText(searchHint);
        }
        if (searchColor != null) {
            // Unlike the other color parameters, this one accepts the value with or without '#':
            // "ff0000" and "#ff0000" both parse. The title color setters always prepend '#', so
            // "#ff0000" there becomes "##ff0000" and is rejected.
            try {
                ((TextView)findViewById(R.id.search_tv)).setTextColor(Color.parseColor(ensureHashPrefix(searchColor)));
            } catch (IllegalArgumentException e) {
                LogUtils.logDebugDefault("searchColor is illegal");
            }
        }
        // The title is replaced only when x_navtitle is non-empty; resetTitleBar never clears the
        // title text, so otherwise the previous title stays.
        if(!TextUtils.isEmpty(navTitle)) {
            setTitle(navTitle);
        }
    }
    
    public void resetTitleBar(){
        // setBackgroundColor installs a fresh color drawable first, so the setAlpha(255) below
        // restores full opacity on that new drawable, whatever alpha the last page applied.
        titleLayout.setBackgroundColor(Color.parseColor("#ffffffff"));
        // 到了新的页面，要把原有的参数重设默认值。
        // 还原背景色的alpha值
        titleLayout.getBackground().setAlpha(255);
        // 显示标题
        findViewById(R.id.title_frame_ly).setVisibility(View.VISIBLE);
        findViewById(R.id.title_linear_ly).setVisibility(View.VISIBLE);

        // 还原标题栏的外边距
        ViewGroup.LayoutParams titleParmas = titleLayout.getLayoutParams();
        // The margins are reset only when the parameters are RelativeLayout ones, and
        // setLayoutParams is called so the change takes effect.
        if(titleParmas instanceof RelativeLayout.LayoutParams){
            ((RelativeLayout.LayoutParams) titleParmas).setMargins(0,0,0,0);
            titleLayout.setLayoutParams(titleParmas);
        }

        // 初始化标题颜色
        titleText.setTextColor(getResources().getColor(R.color.official_text0));
        // 恢复点击状态
        titleText.setOnClickListener(null);
        // 设置默认的返回icon
        this.setBackIcon(R.drawable.back_btn);
        // 隐藏右侧图片按钮
        rightImageButton.setVisibility(View.GONE);

        // 还原第一个按钮
        rightButton.setText("");
        // The text button is emptied and hidden, and its color goes back to the default title
        // color.
        rightButton.setVisibility(View.GONE);
        rightButton.setTextColor(getResources().getColor(R.color.official_text0));

        // 还原分割线
        View titleDivider = findViewById(R.id.base_layout_title_divider);
        if (titleDivider != null) {
            // setTitleBackgroundColor also paints the divider, so its default grey is restored
            // here.
            titleDivider.setBackgroundColor(Color.parseColor("#ffd1d1d1"));
        }

        // 设置默认的top margin
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bodyContainer.getLayoutParams();
        // Undoes the negative top margin that fullscreen mode sets on the body.
        params.setMargins(0, 0, 0, 0);

        // 隐藏搜索栏
        findViewById(R.id.search_bar_layout).setVisibility(View.GONE);
        findViewById(R.id.middle_text_layout).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.search_tv)).setText(getString(R.string.triplebuy_index_search));
        
        // Does the same as clearRightItems: detaches the dynamic right-item row built by
        // setRightItems.
        if (rightItemsLayout != null) {
            rightItemsLayout.removeAllViews();
            titleLayout.removeView(rightItemsLayout);
        }
        ((TextView)findViewById(R.id.search_tv)).setTextColor(Color.parseColor("#999999"));
        ((ImageView)findViewById(R.id.search_icon)).setImageResource(R.drawable.h5_search_icon);

        // Also restores the back button's wider right padding if the left extra view was added.
        removeLeftExtraView();
    }
    
    /**
     * Does nothing when BitmapCache has no bitmap or the title layout has not been looked up yet.
     */
    public void applyCachedTitleBackground() {
        Bitmap bitmap = BitmapCache.getBitmap();
        
        if (bitmap != null && titleLayout != null) {
            titleLayout.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitmap));
        }
    }

    /**
     * Expects hex digits without '#'. For example, "333333" becomes "#333333"; Color.parseColor
     * accepts 6 or 8 hex digits, and anything it rejects is logged and leaves the current color.
     */
    public void setTitleTextColor(String textColor){
        if(textColor == null || textColor.isEmpty()){
            return;
        }

        try{
            this.titleText.setTextColor(Color.parseColor("#" + textColor));
        }catch (IllegalArgumentException e){
            LogUtils.logErrorDefault("textColor is a illegal Argument");
        }
    }

    /**
     * The divider gets the same color so that it blends into the bar; if parsing fails, both keep
     * their previous colors.
     */
    public void setTitleBackgroundColor(String bgColor) {
        if(bgColor == null || bgColor.isEmpty()){
            return;
        }

        try{
            titleLayout.setBackgroundColor(Color.parseColor("#" + bgColor));
            View titleDivider = findViewById(R.id.base_layout_title_divider);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(Color.parseColor("#" + bgColor));
            }
        }catch(IllegalArgumentException e){
            LogUtils.logErrorDefault("bgColor is a illegal Argument");
        }
    }

    /**
     * "default" (in any letter case) restores the built-in icon. Any other name is looked up as
     * drawable "btn_web_" + name in the app package; for example, "white" looks up btn_web_white.
     * A name with no matching resource (id 0) leaves the current icon.
     */
    public void setBackIconByName(String backIcon){

        if(backIcon == null || backIcon.isEmpty()){
            return;
        }

        if(backIcon.equalsIgnoreCase("default")){
            this.setBackIcon(R.drawable.back_btn);
        }else {
            int resId = getResources().getIdentifier("btn_web_"+backIcon, "drawable", getPackageName());
            if (resId != 0){
                this.setBackIcon(resId);
            }
        }
    }

    /**
     * The right-item row is cleared even when the drawable lookup fails; the icon is shown and the
     * text button hidden only when the resource exists. A tap fires the "rightButton" document
     * event.
     */
    public void setRightIconByName(String rightIcon){
        if(rightIcon == null || rightIcon.isEmpty()){
            return;
        }
        clearRightItems();
        int resId = getResources().getIdentifier("btn_web_"+ rightIcon, "drawable", getPackageName());
        if (resId != 0){
            this.rightImageButton.setImageResource(resId);
            this.rightImageButton.setVisibility(View.VISIBLE);
            this.rightImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (webView != null) {
                        webView.fireDocumentEvent("rightButton");
                    }
                }
            });

            // 隐藏文字按钮
            this.rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * 为rightButton统一赋值, 该button为购物车
     */
    public void setCartRightButton() {
        // The icon variant depends on whether CartManager reports a badge; a tap opens the cart
        // URI instead of firing a web event.
        clearRightItems();
        int resId = 0;
        if (CartManager.getInstance().hasBadge()) {
            resId = R.drawable.btn_web_cart_black_point;
        } else {
            resId = R.drawable.btn_web_cart_black;
        }

        if (resId != 0) {
        	this.rightImageButton.setImageResource(resId);
            this.rightImageButton.setVisibility(View.VISIBLE);
            this.rightImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UriNavigator.openUri(WebBaseActivity.this,"mgj://cart");
                }
            });

            this.rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * 购物车数量刷新
     */
    public void refreshCartBadge() {
        // Only asks CartManager to refresh; this method changes no view.
        CartManager.getInstance().refresh();
    }

    /**
     * 增加左侧额外view
     */
    public void addLeftExtraView() {
        // Creates the extra view only once. It is a 45dp square with 11.5dp padding placed to the
        // right of the back button, and the back button's right padding shrinks from 35dp to 20dp
        // to make room.
        if (leftExtraView == null) {
            leftExtraView = new LeftExtraView(this);
            int innerPadding = ScreenUtils.getInstance().dpToPx(11.5f);
            int size = ScreenUtils.getInstance().dpToPx(45.0f);
            leftExtraView.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.left_btn);
            titleLayout.addView(leftExtraView, layoutParams);
            backButton.setPadding(ScreenUtils.getInstance().dpToPx(15.0f), 0, ScreenUtils.getInstance().dpToPx(20.0f), 0);
        }
    }

    /**
     * 移除左侧额外view
     */
    private void removeLeftExtraView() {
        // Restores the 35dp right padding and clears the field, so a later addLeftExtraView builds
        // a new view.
        if (leftExtraView != null) {
            titleLayout.removeView(leftExtraView);
            backButton.setPadding(ScreenUtils.getInstance().dpToPx(15.0f), 0, ScreenUtils.getInstance().dpToPx(35.0f), 0);
            leftExtraView = null;
        }
    }

    /**
     * 入参为一个image的url
     */
    public void setRightImageUrl(String rightIcon){
        // The string is treated as an image URL and loaded by WebImageView; null or "" leaves the
        // right side unchanged, and a tap fires the "rightButton" document event.
        if(rightIcon == null || rightIcon.equals("")){
            return;
        }
        clearRightItems();
        rightButton.setVisibility(View.GONE);
        this.rightImageButton.setImageUrl(rightIcon);
        this.rightImageButton.setVisibility(View.VISIBLE);
        this.rightImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.fireDocumentEvent("rightButton");
                }
            }
        });
        rightButton.setVisibility(View.GONE);
    }

    /**
     * Detaches the row but keeps the field, so a later call to this or resetTitleBar only works on
     * an already detached layout.
     */
    public void clearRightItems(){
        if (rightItemsLayout != null) {
            rightItemsLayout.removeAllViews();
            titleLayout.removeView(rightItemsLayout);
        }
    }

    /**
     * Each map may carry the keys name, type, value and color; a missing or non-String value is
     * treated as "". Items of type "image", "text" or "view" go into a new horizontal row aligned
     * to the right of the bar, and other types are skipped.
     */
    public void setRightItems(List<Map<String,Object>> rightItems){
        if (rightItems == null || rightItems.size() == 0) {
            return;
        }
        clearRightItems();
        rightButton.setVisibility(View.GONE);
        rightImageButton.setVisibility(View.GONE);
        rightItemsLayout = new LinearLayout(this);
        rightItemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < rightItems.size(); i++) {
            Map<String,Object> item = rightItems.get(i);
            String name = "";
            if (item.get("name") != null && item.get("name") instanceof String) {
                name = (String) item.get("name");
            }
            String type = "";
            if (item.get("type") != null && item.get("type") instanceof String) {
                type = (String) item.get("type");
            }
            String value = "";
            if (item.get("value") != null && item.get("value") instanceof String) {
                value = (String) item.get("value");
            }
            String color = "";
            if (item.get("color") != null && item.get("color") instanceof String) {
                color = (String) item.get("color");
            }
            View itemView = null;
            LinearLayout.LayoutParams lp = null;
            if (type != null && type.equals("image")) {
                itemView = new WebImageView(this);
                WebImageView imageView = (WebImageView)itemView;
                // A value starting with "http" is loaded over the network; any other value is
                // looked up as drawable "btn_web_" + value, and a missing resource leaves the view
                // empty.
                if (value != null && value.startsWith("http")) {
                    imageView.setImageUrl(value);
                } else {
                    int resId = getResources().getIdentifier("btn_web_"+value, "drawable", getPackageName());
                    if (resId != 0) {
                        imageView.setImageResource(resId);
                    }
                }
                // The width is a 22dp icon plus padding. At density 2.0, middle items are 44+40 =
                // 84px wide with 20px padding on each side, and the last is 44+52 = 96px with 20px
                // and 32px padding. The icon area is 44px, that is 22dp, in both cases.
                int padding = dpToPx(10) * 2; // 是原设计基础图片padding dpToPx(10)加倍, 以实现icon 间距
                if (i == rightItems.size() - 1) {
                    padding = dpToPx(10) * 2 + dpToPx(6); // 最右边的icon再加6dp间距
                }
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                lp = new LinearLayout.LayoutParams(dpToPx(22) + padding, LinearLayout.LayoutParams.MATCH_PARENT);
            } else if (type != null && type.equals("text")) {
                TextView textView = new TextView(this);
                itemView = textView;
                // A color that fails to parse is silently skipped, leaving the TextView's default
                // color; an empty color uses the standard title color.
                if (color != null && !color.isEmpty()) {
                    try{
                        textView.setTextColor(Color.parseColor("#" + color));
                    } catch (Exception ignored){
                    }
                } else {
                    textView.setTextColor(getResources().getColor(R.color.official_text0));
                }
                textView.setTextSize(16);
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setText(value);
            } else if (type != null && type.equals("view")) {
                // A "view" item must hold a real View object under value, so it can only come from
                // Java callers, never from parsed JSON. It gets a fixed 50dp width, keeps its own
                // padding and click handling, and receives no listener here.
                if (item.get("value") != null && item.get("value") instanceof View) {
                    itemView = (View)item.get("value");
                    lp = new LinearLayout.LayoutParams(dpToPx(50), LinearLayout.LayoutParams.MATCH_PARENT);
                }
            }
            if (itemView != null) {

                // Padding is applied to image and text items only; the last item gets 16dp on the
                // right instead of 10dp.
                if (!"view".equalsIgnoreCase(type)) {
                    int hPadding;
                    if (i != rightItems.size() - 1) {
                        hPadding = dpToPx(10);
                        itemView.setPadding(hPadding, 0, hPadding, 0);
                    } else {
                        itemView.setPadding(dpToPx(10), 0, dpToPx(16), 0);
                    }
                }

                if (type != null && !type.equals("view")) {
                    final String final_name = name;
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (webView != null) {
                                // The item name is embedded in a JS object literal; for example,
                                // the name "share" sends {btnKey:'share'}.
                                webView.fireDocumentEvent("rightButton", "{btnKey:'"+final_name+"'}");
                            }
                        }
                    });
                }
                rightItemsLayout.addView(itemView, lp);
            }
        }
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The row is added only after all children are built; it is full height and pinned to the
        // right edge of the title bar.
        titleLayout.addView(rightItemsLayout, rlp);
    }

    /**
     * Adds 0.5 before truncating, so positive values round to the nearest pixel; for example, 10dp
     * at density 2.625 gives (int)(26.25+0.5) = 26.
     */
    public int dpToPx(int dp) {
        float scale = getResources().getDisplayMetrics().density;

        return (int) ((dp) * scale + 0.5);
    }


    /**
     * The value is a fraction scaled to 0–255 and truncated. For example, "0.5" gives 127, "1.2"
     * gives 306 and is clamped to 255, and "-1" is clamped to 0; non-numeric text is logged and
     * ignored.
     */
    public void setTitleAlpha(String bgAlpha){
        if(bgAlpha == null || bgAlpha.isEmpty()){
            return;
        }

        try{
            int bgAlphaInt = (int) (Float.valueOf(bgAlpha)*255);

            if(bgAlphaInt < 0){
                bgAlphaInt = 0;
            }
            if(bgAlphaInt > 255){
                bgAlphaInt = 255;
            }
            if(titleLayout.getBackground() != null){
                titleLayout.getBackground().setAlpha(bgAlphaInt);
            }
        }catch (NumberFormatException e){
            LogUtils.logErrorDefault("bgAlpha can't be casted into integer");
        }
    }

    /**
     * null leaves the right side untouched. An empty string hides both the text and image buttons.
     * Any other text shows a text button with a transparent background that fires "rightButton" on
     * tap.
     */
    public void setRightText(String rightTitle){

        if(rightTitle == null){
            return;
        }

        clearRightItems();
        this.rightImageButton.setVisibility(View.GONE);


        if(rightTitle.isEmpty()) {
            this.rightButton.setVisibility(View.GONE);
        }else {
            this.rightButton.setText(rightTitle);
            this.rightButton.setBackgroundColor(Color.TRANSPARENT);
            this.rightButton.setVisibility(View.VISIBLE);
            this.rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (webView != null) {
                        webView.fireDocumentEvent("rightButton");
                    }
                }
            });
        }

    }

    /**
     * Does nothing unless the text button is already visible, so setRightText must run first.
     */
    public void setRightTextColor(String rightTvColor){
        if(rightTvColor == null || rightTvColor.isEmpty() || rightButton.getVisibility() != View.VISIBLE){
            return;
        }

        try{

            rightButton.setTextColor(Color.parseColor("#" + rightTvColor));
        }catch (IllegalArgumentException e){
            LogUtils.logErrorDefault("rightTvColor is a illegal Argument");
        }
    }
    
    /**
     * 根据url拉取tabbarconfig
     */
    public void loadTabBar(final String tabbarPath,String jsStr){
        // 先移除掉webview上本来的tabbar
        if(tabBarView != null){
            // The old bar is removed even when the new rules fail to parse or match, so a page
            // without a matching rule shows no tab bar.
            rootLayout.removeView(tabBarView);
            tabBarView = null;
        }
        // 解析配置规则
        ArrayList<TabBar> tabBarList = gson.fromJson(jsStr, new TypeToken<ArrayList<TabBar>>(){}.getType());
        if(tabBarList == null){
            return;
        }

        boolean requestTabBar = false;
        boolean forbiddenInBlackList = false;
        TabBarConfig matchedTabBarConfig = null;
        for (TabBar tabBar : tabBarList) {
            for (String whiteRegUrl : tabBar.whiteRegURL) {
                if (tabbarPath.matches(whiteRegUrl)) {
                    requestTabBar = true;
                    matchedTabBarConfig = tabBar.tabBarConfig;
                    break;
                }
            }
            // 判断是否黑名单中
            forbiddenInBlackList = false;
            for (String blackRegUrl : tabBar.blackRegURL) {
                if (tabbarPath.matches(blackRegUrl)) {
                    forbiddenInBlackList = true;
                    break;
                }
            }
            // 看看是否需要跳出循环
            if (requestTabBar) {
                break;
            }
        }
        // 请求tabbar
        if (!forbiddenInBlackList && requestTabBar && matchedTabBarConfig != null) {
            final TabBarConfig routputTabbarConfig = matchedTabBarConfig;
            // A cache hit builds the bar at once, without a request.
            ArrayList<TabBarItem> routputTabbarItems = tabBarItemsMap.get(matchedTabBarConfig.tabBarItemsMaitId);
            if (routputTabbarItems != null) {
                // map中有数据的话直接输出
                showTabBar(tabbarPath, routputTabbarConfig.commonStyle, routputTabbarItems);
                return;
            }
            MceRequestClient mceRequestClient = new MceRequestClient("");
            // Otherwise the first page of items for that id is requested, and the callback
            // converts each entry into a TabBarItem.
            mceRequestClient.getPagingMode(matchedTabBarConfig.tabBarItemsMaitId, null, false, "1", null, new PagingCallback() {
                @Override
                public void onResponse(String responseText, MCEBasicPagingMode mcePagingMode, MceError mceError) {
                    
                    // On error nothing is shown or cached, so the next loadTabBar call for that id
                    // requests again.
                    if(mceError != null){
                        LogUtils.logErrorDefault(mceError.getMessage());
                        return;
                    }
                    
                    List tabBarItemsObjList = mcePagingMode.getOriginalList();
                    ArrayList<TabBarItem> tabBarItems = new ArrayList<TabBarItem>();
                    for(int i = 0; i<tabBarItemsObjList.size(); ++i){
                        Map tabBarMap = (Map)tabBarItemsObjList.get(i);
                        
                        // An entry missing any of the five String fields is skipped and does not
                        // stop the loop.
                        if(!(tabBarMap.get("image") instanceof String) || 
                           !(tabBarMap.get("link") instanceof String)  ||
                           !(tabBarMap.get("acm") instanceof String)  ||
                           !(tabBarMap.get("title") instanceof String) ||
                           !(tabBarMap.get("selected") instanceof String)) {
                            continue;
                        }
                        TabBarItem tabBarItem = new TabBarItem();
                        // The title string serves as both the item's name and its visible text.
                        tabBarItem.setName((String)tabBarMap.get("title"));
                        tabBarItem.setText((String)tabBarMap.get("title"));
                        tabBarItem.setUrl((String)tabBarMap.get("link"));
                        tabBarItem.setImageURL((String)tabBarMap.get("image"));
                        tabBarItem.setHighlightImageURL((String)tabBarMap.get("selected"));
                        
                        if(tabBarMap.get("transitionType") != null){
                            Object transitionType = tabBarMap.get("transitionType");
                            // Gson parses untyped JSON numbers as Double, so 2.0 becomes 2; a
                            // missing value or any other type falls back to 0.
                            if(transitionType instanceof Integer){
                                tabBarItem.setTransitionType((Integer)transitionType);
                            }else if(transitionType instanceof Double){
                                tabBarItem.setTransitionType(((Double) transitionType).intValue());
                            }else {
                                tabBarItem.setTransitionType(0);
                            }
                        }else {
                            tabBarItem.setTransitionType(0);
                        }
                        
                        tabBarItems.add(tabBarItem);
                    }
                    
                    // An empty result is neither cached nor shown, so a later call will fetch
                    // again.
                    if(tabBarItems.size() <= 0){
                        return;
                    }
                    
                    // The items are cached before the bar is shown, so later pages with the same
                    // id skip the request.
                    tabBarItemsMap.put(routputTabbarConfig.tabBarItemsMaitId,tabBarItems);
                    showTabBar(tabbarPath, routputTabbarConfig.commonStyle, tabBarItems);
                }
            });
        }
    }

    
    /**
     * The layout is inflated without being attached and is added to the root only after every item
     * is built. Any exception, for example a color string that Color.parseColor rejects, ends the
     * build and the bar is not added.
     */
    private void showTabBar(String url,CommonStyle commonStyle,ArrayList<TabBarItem> tabBarItems){
        
        try {
            
            tabBarView = (RelativeLayout) getLayoutInflater().inflate(R.layout.webview_tabbar, rootLayout, false);
            
            LinearLayout body = (LinearLayout) tabBarView.findViewById(R.id.tabbar_body);
            // 设置commonstyle
            if(commonStyle != null){
                View tabBarDivider = tabBarView.findViewById(R.id.tabbar_divider);
                // A missing topLineColor becomes "#null", which parseColor rejects, so the outer
                // catch abandons the whole bar.
                tabBarDivider.setBackgroundColor(Color.parseColor("#" + commonStyle.topLineColor));
                // 获取背景图片
                if(commonStyle.backgroundImage != null && commonStyle.backgroundImage.startsWith("http")){
                    final LinearLayout bodyRef = body;
                    ImageRequestUtils.requestBitmapForUri(WebBaseActivity.this,
                            Uri.parse(commonStyle.backgroundImage), new ImageRequestUtils.LoadCallback() {

                                @Override
                                public void onSuccess(Bitmap bitmap) {
                                    int displayWidth = ScreenUtils.getInstance().getScreenWidth();
                                    int displayHeight = bodyRef.getLayoutParams().height;
                                    // The loaded bitmap is centre-cropped to the screen width and
                                    // the body's layout-parameter height before becoming the
                                    // background.
                                    Bitmap centerCropedBitmap = BitmapCropper.centerCrop(bitmap, displayWidth, displayHeight, false);
                                    bodyRef.setBackgroundDrawable(new BitmapDrawable(WebBaseActivity.this.getResources(),centerCropedBitmap));
                                }

                                @Override
                                public void onFailed() {
                                }
                            });
                }else {
                    if(commonStyle.backgroundColor != null){
                        try{
                            body.setBackgroundColor(Color.parseColor("#" + commonStyle.backgroundColor));
                        }catch(IllegalArgumentException e){

                        }
                    }
                }

            }
            // Filled in the same order as the items are added and captured by every tap listener,
            // so a tap sees all tabs, including ones built after its own.
            final ArrayList<TextView> textViews = new ArrayList<TextView>();
            final ArrayList<WebImageView> indicators = new ArrayList<WebImageView>();
            // 设置tabbar的每一项
            for(final TabBarItem item : tabBarItems){
                if (item == null){
                    continue;
                }
                // 设置外框
                RelativeLayout areaPanel = (RelativeLayout) getLayoutInflater().inflate(R.layout.webview_tab_item, body, false);
                // 设置text
                final TextView text = (TextView) areaPanel.findViewById(R.id.text);
                text.setText(item.text);
                // 设置indicator
                final WebImageView indicator = (WebImageView) areaPanel.findViewById(R.id.indicator_icon);
                final TabBarItem finalItem = item;
                final CommonStyle finalCommonStyle = commonStyle;
                // 设置点击事件
                areaPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 2 leaves the current highlight in place. Any other type resets the
                        // other tabs to their normal image and text color, then highlights the
                        // tapped one.
                        if (finalItem.transitionType != 2) {
                            // 切换其他tabbar的激活状态
                            for (int i = 0; i < indicators.size(); ++i) {
                                WebImageView tempIndicator = indicators.get(i);
                                if (tempIndicator != indicator) {
                                    tempIndicator.setImageUrl(tabBarItems.get(i).imageURL);
                                }
                            }
                            for (int i = 0; i < textViews.size(); ++i) {
                                TextView tempTextView = textViews.get(i);
                                if (tempTextView != text) {
                                    if (finalCommonStyle != null && finalCommonStyle.textColor != null) {
                                        tempTextView.setTextColor(Color.parseColor("#" + finalCommonStyle.textColor));
                                    }
                                }
                            }
                            // 激活自己
                            if (finalCommonStyle != null && finalCommonStyle.hightlightTextColor != null) {
                                text.setTextColor(Color.parseColor("#" + finalCommonStyle.hightlightTextColor));
                            }
                            if (finalItem.highlightImageURL != null) {
                                indicator.setImageUrl(finalItem.highlightImageURL);
                            }
                        }

                        String loadUrl = "";
                        // Type 1 navigates with location.href, which adds a history entry; type 2
                        // calls the page's pushWindow; every other value replaces the current
                        // entry with location.replace.
                        switch (finalItem.transitionType) {
                            case 1:
                                loadUrl = String.format("javascript:location.href = '%s';", finalItem.url);
                                break;
                            case 2:
                                loadUrl = String.format("javascript:mgj.navigation.pushWindow('%s');", finalItem.url);
                                break;
                            default:
                                // A link containing "_xcore", on either the tab or the current
                                // page, opens as a new native page instead of being replaced
                                // inside the web view. redirectHandled is set here and cleared
                                // only if opening fails, so after the first successful open later
                                // such taps do nothing.
                                if (finalItem.url.contains("_xcore") || url.contains("_xcore")) {
                                    if (!redirectHandled) {
                                        redirectHandled = true;
                                        openUrl(url, finalItem.url);
                                    }
                                    break;
                                }
                                loadUrl = String.format("javascript:var __cdvReplaceLink = '%s'; location.replace(__cdvReplaceLink);", finalItem.url);
                                break;
                        }
                        
                        // loadUrl stays empty on the "_xcore" path, so nothing is injected into
                        // the web view there.
                        if(webView != null && webView.appView != null && !TextUtils.isEmpty(loadUrl)){
                            webView.appView.loadUrl(loadUrl);
                        }
                    }
                });
                
                
                // 设置默认选中状态
                if(url != null){
                    if(url.split("(/?\\?)|(/$)")[0].equals(item.url.split("(/?\\?)|(/$)")[0])){
                        // 激活自己
                        if (commonStyle != null && commonStyle.hightlightTextColor != null) {
                            text.setTextColor(Color.parseColor("#" + commonStyle.hightlightTextColor));
                        }
                        if (item.highlightImageURL != null) {
                            indicator.setImageUrl(item.highlightImageURL);
                        }
                    } else {
                        if (commonStyle != null && commonStyle.textColor != null) {
                            text.setTextColor(Color.parseColor("#" + commonStyle.textColor));
                        }
                        if (item.imageURL != null) {
                            indicator.setImageUrl(item.imageURL);
                        }
                    }
                }
                
                textViews.add(text);
                indicators.add(indicator);
                body.addView(areaPanel);
            }
            // 开始显示tabbar
            rootLayout.addView(tabBarView);
        }catch (Exception e){
        }
    }
    
    /**
     * Set by the first "_xcore" tab tap and cleared in this class only when opening that link fails.
     */
    private boolean redirectHandled = false;

    private void openUrl(String fromUrl, String targetUrl) {
        try {
            if (targetUrl.startsWith("//")) {
                String scheme = new URI(fromUrl).getScheme();
                if (!TextUtils.isEmpty(scheme)) {
                    targetUrl = scheme + ":" + targetUrl;
                }
            }
            if (targetUrl.startsWith("http://") || targetUrl.startsWith("https://")) {
                final String url = targetUrl;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        openPage(url);
                    }
                });
            } else {
                UriNavigator.openUri(this, targetUrl);
            }
        } catch (Exception e) {
            // Failures such as a URISyntaxException from parsing fromUrl clear the flag, so the
            // next "_xcore" tap tries again.
            redirectHandled = false;
            LogUtils.logErrorDefault("openUrl failed: " + e.getMessage());
        }
    }

    /**
     * 可以重写打开webview的策略
     * @param url  url地址
     */
    protected void openPage(final String url){
        // An empty URL opens nothing, takes no snapshot and does not finish this screen.
        if(TextUtils.isEmpty(url)){
            return;
        }

        // The drawing cache of the root layout is stored as the pending snapshot that the next
        // instance's onCreate uses as its background; the check here is strictly above JELLY_BEAN,
        // while onCreate reads it from JELLY_BEAN up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            rootLayout.setDrawingCacheEnabled(true);
            rootLayout.buildDrawingCache();
            BitmapHolder.setPending(rootLayout.getDrawingCache());
        }

        // With no cached tab items the URL goes to UriNavigator. Otherwise this same class is
        // started with the URL under "url" and the cached items under "map", with no transition
        // animation.
        if(tabBarItemsMap.isEmpty()) {
            // handled by UriNavigator
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UriNavigator.openUri(WebBaseActivity.this, url, null, false, -1, false, 0, 0, false);
                }
            });
        }else{

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // the web screen (MGWebViewActivity): the app's one, this screen's own class
                    Intent intent = new Intent(WebBaseActivity.this, WebBaseActivity.this.getClass());
                    // 需要将tabbaritemMap传递进去
                    SerilizableMap serilizableMap = new SerilizableMap();
                    serilizableMap.setMap(tabBarItemsMap);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("map",serilizableMap);
                    intent.putExtra("url",url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            });
        }
        // 延迟1秒finish
        Handler finish_handler = new Handler(Looper.getMainLooper());
        // Whichever branch ran, this screen finishes 1000ms later, so it stays behind the new one
        // for about a second.
        finish_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("MGWebViewBaseAct", "finish: activity user no main looper");
                finish();
            }
        }, 1000);
    }
    
    /**
     * null stays null, "#fff" is returned unchanged and "fff" becomes "#fff"; only the search text
     * color uses this.
     */
    private String ensureHashPrefix(String pureOrHashString) {
        if (pureOrHashString == null) {
            return null;
        }
        if (pureOrHashString.startsWith("#")) {
            return pureOrHashString;
        }
        return "#" + pureOrHashString;
    }
}
