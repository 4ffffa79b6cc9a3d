/*
 * Shows a bottom-sheet popup with a grid of share-channel buttons. When a button is tapped, it
 * builds a title, text and link for the current share mode and passes them to the share dispatcher
 * or to card-image helpers. The constructors set shareMode, fill the content fields and call
 * setupViews. setupViews inflates the layout, places one button per recognised channel id and
 * starts a remote fetch whose first SHResource is stored for later card rendering. showAtLocation
 * and dismiss fade the popup and mask while the buttons fly in or out, and both block clicks
 * through the shared ready flag. The QR code channel swaps the grid for a rendered card with its
 * own button row. Share results come back through a listener registered on the ShareManager and
 * feed reporting and analytics.
 */
package com.brivazo.base.utils.social;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronex.image.ImageRequestUtils;
import com.ixronex.utils.AppGlobals;
import com.ixronex.utils.MGInfo;
import com.ixronex.utils.ScreenUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellano.FragmentHost;
import com.bellano.debug.MessageHandler;
import com.bellano.uri.UriNavigator;
import com.brivazo.router.ActionDispatcher;
import com.brivazo.base.api.ShareApi;
import com.brivazo.base.data.share.MwpShortLinkData;
import com.brivazo.base.data.share.SHResource;
import com.brivazo.base.data.share.WXShareData;
import com.brivazo.base.share.SnsPlatform;
import com.brivazo.base.share.callback.ShareCardCallback;
import com.brivazo.base.share.util.ShareLinkBuilder;
import com.brivazo.base.share.util.ShareReporter;
import com.brivazo.base.utils.ArrayUtils;
import com.brivazo.base.utils.UrlUtils;
import com.brivazo.base.utils.social.view.ShareTopBannerView;
import com.brivazo.cbdetector.ClipboardDetector;
import com.brivazo.houstonsdk.HoustonStub;
import com.brivazo.mce_sdk_android.MceError;
import com.brivazo.mce_sdk_android.MceRequestClient;
import com.brivazo.mce_sdk_android.request.BasicModesCallback;
import com.brivazo.mce_sdk_android.entity.MCEBasicMode;
import com.brivazo.mgshare.ShareDispatcher;
import com.brivazo.mgshare.ShareManager;
import com.brivazo.mwpsdk.api.CallbackList;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.shareui.R;
import com.brivazo.tracking.service.EventCollectionManager;
import com.brivazo.user.manager.UserManager;
import com.brivazo.utils.LegacyAnalytics;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The popup window holds the whole sheet, sized to the activity's content area. The dialog is also
 * the click listener for every grid button built in setupViews.
 */
public class ShareDialog extends PopupWindow implements View.OnClickListener {
    private final Activity activity;
    private final ShareManager shareManager;
    /**
     * Last platform type stored by recordShare. onClick passes it to listener.onShared, so a click
     * that matches no branch reports the previous value.
     */
    int shareType;
    /**
     * Picks which analytics event trackClick and onShareResult log for modes 0 and 10; only 1, 2
     * and 3 map to an event there. recordShare also checks it against one fixed value for goods
     * mode.
     */
    private int scene;

    /**
     * Drives nearly every branch: title, link, card type and share path. Values 4 and 11 to 13
     * count as lifestyle, and 301 to 305 as special pages, through the helpers at the end of the
     * class.
     */
    private int shareMode;// 1: 商品 3: 生活贴 5: 搭配 6: 用户

    private String content;
    /**
     * Link used by openIm. It is filled from component JSON, or computed lazily and then cached
     * the first time openIm needs it.
     */
    private String imLink;
    private String miniProgramPath;
    private String miniProgramAppId;
    /**
     * Share link for mode 9, taken from the component JSON.
     */
    private String link;
    /**
     * Image that shareOut sends as-is when shareMode is 91, bypassing link and download handling.
     */
    private Bitmap bitmap;
    private String imageUrl;
    private String url;
    /**
     * Source tag read once at construction and appended as the s parameter to most share links.
     */
    private final String mgInfo;

    /**
     * Optional dimming view faded in step with the popup. When it is null, only the popup content
     * fades.
     */
    private View maskView;

    private String title;
    private String itemId;
    private String shareSource;
    private String shareTag;

    /**
     * Full display width in pixels, divided into button columns by setupViews.
     */
    private int screenWidth = 0;
    private RelativeLayout qrcodeLayout;
    private RelativeLayout buttonLayout;
    /**
     * Card view built on the first QR tap and kept afterwards. applyMode checks it for null
     * because the remote resource may arrive before or after the card exists.
     */
    private BaseShareCardView qrcodeContent;
    private View cancelView;

    private TextView qqView;
    private TextView wechatView;
    private TextView qzoneView;
    private TextView wechatCircleView;
    private TextView weiboView;
    private TextView facebookView;
    private TextView twitterView;
    private TextView pinterestView;
    private TextView qrcodeView;
    private TextView imView;
    private TextView saveView;
    private TextView copyView;

    private TextView titleView;
    private ShareTopBannerView topBanner;
    /**
     * Per-mode payloads read for QR cards and card shares; which one is used depends on shareMode.
     * showQrcode creates an empty instance when the one its mode needs is still null.
     */
    private ShareDetailData detailData;
    private ShareShopData shopData;
    private ShareAlbumData albumData;
    private ShareGoodsData goodsData;
    private ShareUserData userData;
    private ComponentShareData componentData;

    private View rootView;

    private ShareActionListener listener;
    /**
     * Image URL for mode 10. A non-empty value selects mode 10 in the eight-argument constructor
     * and takes precedence over imageUrl when shareOut downloads an image.
     */
    protected String backupUrl = null;

    /**
     * When true, the WeChat moments link share swaps the title and content arguments.
     */
    private boolean reverseOrder = false;
    private int type;
    private String albumId;
    /**
     * Click gate. It is false for 300 ms after show, dismiss or opening the QR panel. dismiss
     * itself returns early while it is false, so a second dismiss during the fade-out is ignored.
     */
    private boolean ready;
    private SHResource resource;

    /**
     * Grid buttons in the order of the channel ids. The index of each button decides its row, its
     * column and which fly animation it gets.
     */
    private ArrayList<View> shareItems;

    /**
     * Generic-mode constructor. type mirrors shareMode, and type is later written into lifestyle
     * links and passed to openIm.
     */
    public ShareDialog(Activity activity, int shareMode, int[] shareChannel) {
        this.activity = activity;
        shareManager = ShareManager.getInstance(activity);
        // The forwarder holds this dialog and the activity only weakly, so registering it on the
        // shared manager does not keep either alive.
        shareManager.setShareListener(new ShareResultForwarder(this, this.activity));
        this.shareMode = shareMode;
        this.type = shareMode;
        mgInfo = MGInfo.getSource(activity);

        // setupViews must run before init, because bindBanner reads topBanner, which setupViews
        // assigns.
        setupViews(shareChannel);
        init();
    }

    /**
     * Plain link share: mode 0, with the given title, text, image and link copied into the fields
     * before the views are built.
     */
    public ShareDialog(Activity activity, String title, String content, String imageUrl, String url, int[] channels) {
        super(activity);
        this.activity = activity;
        shareManager = ShareManager.getInstance(activity);
        shareManager.setShareListener(new ShareResultForwarder(this, this.activity));
        shareMode = 0;
        this.type = shareMode;
        this.imageUrl = imageUrl;
        this.content = content;
        this.title = title;
        this.url = url;
        mgInfo = MGInfo.getSource(activity);

        setupViews(channels);
        init();
    }

    public ShareDialog(Activity activity, String title, String content, String imageUrl, String url, int[] channels, boolean reverse, String backupUrl) {
        super(activity);
        this.activity = activity;
        shareManager = ShareManager.getInstance(activity);
        shareManager.setShareListener(new ShareResultForwarder(this, this.activity));

        // An empty backupUrl gives mode 0. Otherwise mode 10 is chosen, in which card shares and
        // image-only shares download the image at backupUrl.
        if (TextUtils.isEmpty(backupUrl)) {
            shareMode = 0;
            this.type = shareMode;
        } else {
            shareMode = 10;
            this.type = shareMode;
        }
        this.imageUrl = imageUrl;
        this.content = content;
        this.title = title;
        this.url = url;
        mgInfo = MGInfo.getSource(activity);
        this.backupUrl = backupUrl;
        reverseOrder = reverse;

        setupViews(channels);
        init();
    }

    /**
     * Component share: chains to the mode-9 constructor and then parses the JSON into
     * componentData and the text fields. init therefore runs twice, once inside the chained
     * constructor and once after parsing.
     */
    public ShareDialog(Activity activity, String jsonData, int type, int[] channels) {
        this(activity, 9, channels);
        this.parseComponentData(jsonData, type);
        init();

    }

    /**
     * Chains to the mode-0 constructor and sets reverseOrder afterwards. This works because
     * setupViews never reads that flag.
     */
    public ShareDialog(Activity activity, String title, String content, String imageUrl, String url, int[] channels, boolean reverse) {
        this(activity, title, content, imageUrl, url, channels);
        reverseOrder = reverse;
        init();
    }

    /**
     * Protected hook run at the end of construction. Here it only binds the top banner.
     */
    protected void init() {
        bindBanner();
    }

    /**
     * A non-empty path makes the WeChat friend button share a mini program instead of a plain
     * link.
     */
    public void setMiniProgramPath(String path) {
        this.miniProgramPath = path;
    }

    public void setMiniProgramAppId(String miniProgramAppId) {
        this.miniProgramAppId = miniProgramAppId;
    }

    /**
     * Must be set before showAtLocation so the mask is made visible and faded in with the popup.
     */
    public void setMaskView(View maskView) {
        this.maskView = maskView;
    }

    public void setResource(SHResource resource) {
        this.resource = resource;
    }

    public SHResource getResource() {
        return resource;
    }

    /**
     * Fades the popup and mask from 1 to 0 over 300 ms and flies the buttons down. The real
     * PopupWindow dismiss runs only when the fade ends.
     */
    @Override
    public void dismiss() {
        if (!ready) return;
        ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 0.0f);
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (maskView != null) {
                    maskView.setAlpha((Float) animation.getAnimatedValue());
                }
                getContentView().setAlpha((Float) animation.getAnimatedValue());
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Posting to the root view defers the real dismiss until after the animator
                // callback has returned. The IllegalArgumentException is swallowed so that a
                // window already detached does not crash the app.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ShareDialog.super.dismiss();
                        } catch (IllegalArgumentException ex) {
                            // ignore
                        }
                        if (maskView != null) {
                            maskView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
        // Clearing ready here blocks grid clicks and repeat dismisses until the 300 ms fade has
        // roughly finished.
        hideButtons();
        enableClicksDelayed(300);
    }


    /**
     * Reports the show event with the share link, then fades the popup and mask from 0 to 1 over
     * 300 ms while the buttons fly up.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        ShareReporter.reportShow(url);
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        anim.setDuration(300);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (maskView != null) {
                    maskView.setAlpha((Float) animation.getAnimatedValue());
                }
                getContentView().setAlpha((Float) animation.getAnimatedValue());
            }
        });
        if (maskView != null) {
            // The mask is made visible before the animator starts, so its alpha ramps up from 0
            // instead of popping in.
            maskView.setVisibility(View.VISIBLE);
        }
        anim.start();
        showButtons();
        enableClicksDelayed(300);
    }

    /**
     * Returns at once if the grid is already gone, for example after the QR panel has hidden it.
     * Columns 0 and 3 use flyDown, which waits 50 ms. Columns 1 and 2 start immediately. For
     * example, item 5 has 5 % 4 = 1, so it uses anotherFlyDown.
     */
    private void hideButtons() {
        if (buttonLayout.getVisibility() == View.GONE) return;
        // Moves from the view's own position down by the full screen height in absolute pixels.
        // That is far enough to push every row below the bottom edge.
        TranslateAnimation flyDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE,
                activity.getResources().getDisplayMetrics().heightPixels);
        flyDown.setDuration(250);
        flyDown.setInterpolator(new AccelerateInterpolator());
        flyDown.setFillEnabled(true);
        // fillAfter keeps the items at their off-screen end position after the animation, instead
        // of snapping back.
        flyDown.setFillAfter(true);
        flyDown.setStartOffset(50);
        // Only flyDown has an end listener. The grid is therefore set to GONE when the delayed
        // outer columns finish, about 300 ms after the start.
        flyDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                buttonLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        TranslateAnimation anotherFlyDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE,
                activity.getResources().getDisplayMetrics().heightPixels);
        anotherFlyDown.setDuration(250);
        anotherFlyDown.setInterpolator(new AccelerateInterpolator());
        anotherFlyDown.setFillEnabled(true);
        anotherFlyDown.setFillAfter(true);
        for (int i = 0; i < shareItems.size(); i++) {
            if (i % 4 == 0 || i % 4 == 3) {
                shareItems.get(i).startAnimation(flyDown);
            } else {
                shareItems.get(i).startAnimation(anotherFlyDown);
            }
        }
    }

    /**
     * Mirror of hideButtons. Each item starts one screen height below its slot and ends in place.
     * Outer columns use an overshoot of 0.8 and a 50 ms delay; inner columns use 0.5 with no
     * delay.
     */
    private void showButtons() {
        TranslateAnimation flyUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE,
                activity.getResources().getDisplayMetrics().heightPixels, Animation.RELATIVE_TO_SELF, 0f);
        flyUp.setDuration(250);
        flyUp.setInterpolator(new OvershootInterpolator(0.8f));
        flyUp.setFillEnabled(true);
        flyUp.setFillAfter(true);
        flyUp.setStartOffset(50);

        TranslateAnimation anotherFlyUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE,
                activity.getResources().getDisplayMetrics().heightPixels, Animation.RELATIVE_TO_SELF, 0f);
        anotherFlyUp.setDuration(250);
        anotherFlyUp.setInterpolator(new OvershootInterpolator(0.5f));
        anotherFlyUp.setFillEnabled(true);
        anotherFlyUp.setFillAfter(true);
        anotherFlyUp.setStartOffset(0);

        for (int i = 0; i < shareItems.size(); i++) {
            if (i % 4 == 0 || i % 4 == 3) {
                shareItems.get(i).startAnimation(flyUp);
            } else {
                shareItems.get(i).startAnimation(anotherFlyUp);
            }
        }

        // The layout is made visible after the animations are attached, so the first frame already
        // shows the items at their off-screen start.
        buttonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clears ready now and posts a runnable that sets it back to true after the given delay in
     * milliseconds, measured on the root view's message queue.
     */
    private void enableClicksDelayed(int delay) {
        ready = false;
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        }, delay);
    }

    /**
     * Starts the remote mode fetch first. Its callback can arrive at any later time and only
     * stores the resource through applyMode. Then it inflates the layout and lays out one button
     * per channel id.
     */
    private void setupViews(int[] shareItemIds) {
        Map<String, Type> map = new HashMap<>();
        // The key maps to a list type so that the client parses the mode's entries into SHResource
        // objects. applyMode casts the first entry back.
        map.put("11754", new TypeToken<List<SHResource>>() {
        }.getType());
        MceRequestClient client = new MceRequestClient();
        client.fetchModes(map, true, new BasicModesCallback() {
            @Override
            public void onModesLoaded(Map<String, MCEBasicMode> modeMap, MceError mError) {
                if (mError == null && modeMap != null && !modeMap.isEmpty()) {
                    MCEBasicMode mode = modeMap.get("11754");
                    applyMode(mode);
                }
            }
        });

        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        rootView = LayoutInflater.from(activity).inflate(R.layout.mg_share_layout, null);
        topBanner = (ShareTopBannerView) rootView.findViewById(R.id.top_banner);
        titleView = (TextView) rootView.findViewById(R.id.pop_window_title);
        qrcodeLayout = (RelativeLayout) rootView.findViewById(R.id.mg_share_qrcode_ly);
        cancelView = rootView.findViewById(R.id.mg_share_cancel);
        buttonLayout = (RelativeLayout) rootView.findViewById(R.id.mg_share_button_ly);

        // Any tap that reaches the root view closes the dialog. Clickable children consume their
        // own taps first.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        qrcodeLayout.findViewById(R.id.detail_share_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Tapping the banner counts as a WeChat share. Logged-in users get share data fetched for
        // itemId and the dialog closes. Other users are sent to the login page and the dialog
        // stays open.
        topBanner.setOnShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ready) return;
                recordShare(SnsPlatform.WEIXIN.getType(), 0);
                EventCollectionManager.getInstance().logSimpleEvent("000000209");
                if (UserManager.getInstance(activity).isLoggedIn()) {
                    fetchWechatShareData(itemId);
                    dismiss();
                } else {
                    UriNavigator.openUri(activity, "mgj://login");
                }
            }
        });
        // Making the QR panel clickable consumes taps on it, so they do not fall through to the
        // root view's dismiss listener.
        qrcodeLayout.setClickable(true);

        shareItems = new ArrayList<>();

        // Ids of 0 or below are skipped, and ids outside the switch are ignored. A repeated id
        // adds another button, and the field keeps only the latest view, which is the one onClick
        // matches.
        for (int i = 0; i < shareItemIds.length; i++) {
            int item = shareItemIds[i];
            if (item > 0)
                switch (item) {
                    case 1://share_qq_text
                        qqView = createShareItem(R.drawable.share_qq_bg, R.string.share_qq_text);
                        shareItems.add(qqView);
                        break;
                    case 2://share_wechat_text
                        wechatView = createShareItem(R.drawable.share_wechat_bg, R.string.share_wechat_text);
                        shareItems.add(wechatView);
                        break;
                    case 3://share_qqzone_text
                        qzoneView = createShareItem(R.drawable.share_qzone_bg, R.string.share_qqzone_text);
                        shareItems.add(qzoneView);
                        break;
                    case 4://share_friendcicle_text
                        wechatCircleView = createShareItem(R.drawable.share_friend_bg, R.string.share_friendcicle_text);
                        shareItems.add(wechatCircleView);
                        break;
                    case 5://share_xinlang_text
                        weiboView = createShareItem(R.drawable.share_sina_bg, R.string.share_xinlang_text);
                        shareItems.add(weiboView);
                        break;
                    case 6://share_facebook_text
                        facebookView = createShareItem(R.drawable.share_facebook_bg, R.string.share_facebook_text);
                        shareItems.add(facebookView);
                        break;
                    case 7://share_twitter_text
                        twitterView = createShareItem(R.drawable.share_twitter_bg, R.string.share_twitter_text);
                        shareItems.add(twitterView);
                        break;
                    case 8://share_pinterest_text
                        pinterestView = createShareItem(R.drawable.share_pinterest_bg, R.string.share_pinterest_text);
                        shareItems.add(pinterestView);
                        break;
                    case 9://share_qrcode
                        qrcodeView = createShareItem(R.drawable.share_qrcode_bg, R.string.share_qrcode);
                        shareItems.add(qrcodeView);
                        break;
                    case 100:
                        imView = createShareItem(R.drawable.share_im_bg, R.string.share_im_text);
                        shareItems.add(imView);
                        break;
                    case 99:
                        saveView = createShareItem(R.drawable.share_save_bg, R.string.share_save_text);
                        shareItems.add(saveView);
                        break;
                    case 98:
                        copyView = createShareItem(R.drawable.share_copy_bg, R.string.share_copy);
                        shareItems.add(copyView);
                        break;
                }
        }
        // The grid is four columns wide. With fewer than four buttons the width is split among
        // them instead; for example, a width of 1080 px with 3 buttons gives 360 px each.
        // lineCount is the ceiling of size / 4, so 6 buttons need 2 rows.
        int buttonHeight = ScreenUtils.getInstance(activity).dpToPx(80);
        int margin = ScreenUtils.getInstance(activity).dpToPx(20);
        int width = screenWidth / 4;

        int firstRowMarginTop = (int) (buttonHeight * 0.3);
        int size = shareItems.size();
        int lineCount = size % 4 == 0 ? size / 4 : 1 + size / 4;
        if (size < 4) {
            width = screenWidth / size;
        }

        for (int i = 0; i < size; i++) {
            View view = shareItems.get(i);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            int line = i / 4;
            if (line == 0) {
                params.topMargin = firstRowMarginTop;
            } else {
                // Reduces to firstRowMarginTop + line * (buttonHeight + margin). With 80 dp
                // buttons and a 20 dp margin, row 0 sits at 24 dp, row 1 at 124 dp and row 2 at
                // 224 dp.
                params.topMargin = firstRowMarginTop + buttonHeight + (line - 1) * (buttonHeight + margin) + margin;
            }
            params.leftMargin = (i % 4) * width;
            buttonLayout.addView(view, params);
            view.setOnClickListener(this);
        }
        // Grid height is the row pitch times the extra rows, plus the top margin twice, one button
        // height and 50 dp. For 2 rows that is 100 + 48 + 80 + 50 = 278 dp.
        buttonLayout.getLayoutParams().height = (margin + buttonHeight) * (lineCount - 1) + firstRowMarginTop * 2 + buttonHeight + ScreenUtils.getInstance(activity).dpToPx(50);

        setContentView(rootView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Height is copied from the activity's content view as measured at construction time. The
        // dialog therefore needs to be built after that view has been laid out.
        setHeight(activity.getWindow().findViewById(android.R.id.content).getHeight());
    }

    /**
     * Builds one grid button as a TextView: a 55 dp square icon above the label, 6 dp apart, with
     * 12 sp dark grey text centred horizontally.
     */
    private TextView createShareItem(int iconRes, int textRes) {
        TextView view = new TextView(activity);
        view.setCompoundDrawablePadding(ScreenUtils.getInstance(activity).dpToPx(6));

        Drawable d = activity.getResources().getDrawable(iconRes);
        d.setBounds(0, 0, ScreenUtils.getInstance(activity).dpToPx(55), ScreenUtils.getInstance(activity).dpToPx(55));
        view.setCompoundDrawables(null, d, null, null);

        view.setText(textRes);
        view.setTextColor(0xff333333);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setTextSize(12);
        return view;
    }

    /**
     * Shows the goods banner only when both the banner view and goods data exist; otherwise the
     * banner is left as it is.
     */
    private void bindBanner() {
        if (topBanner != null && goodsData != null) {
            topBanner.setData(goodsData.shareBanner);
        }
    }

    /**
     * Keeps only the first parsed entry. If the QR card already exists, the resource is pushed
     * into it at once. Otherwise showQrcode applies the stored value when it builds the card, and
     * applyResourceToData copies it into the payloads at share time.
     */
    private void applyMode(MCEBasicMode mode) {
        if (mode != null && mode.getParsedList() != null && !mode.getParsedList().isEmpty()) {
            SHResource resource = (SHResource) mode.getParsedList().get(0);
            setResource(resource);
            if (resource != null && qrcodeContent != null) {
                qrcodeContent.onResourceReady(resource);
            }
        }
    }

    /**
     * Shows a loading toast, then requests share data for the given id. On success with the start
     * flag set, it appends the f and s parameters and shares to WeChat friends. A cleared start
     * flag gives a failure toast, and an API error shows the server's message. The callback uses
     * only the activity, so it still works after the dialog is dismissed.
     */
    private void fetchWechatShareData(String url) {
        MessageHandler.makeText(activity, "奋力加载中，稍等哦~", Toast.LENGTH_SHORT).show();

        ShareApi.getWXShareData("1", url, new CallbackList.IRemoteCompletedCallback<WXShareData>() {
            @Override
            public void onCompleted(IRemoteContext iRemoteContext, IRemoteResponse<WXShareData> iRemoteResponse) {
                if (iRemoteResponse.isApiSuccess() && iRemoteResponse.getData() != null) {
                    WXShareData result = iRemoteResponse.getData();
                    if (result.isStart()) {
                        String shareUrl = result.getUrl();
                        shareUrl = UrlUtils.appendParam(shareUrl, "f", "1002");
                        shareUrl = UrlUtils.appendParam(shareUrl, "s", mgInfo);
                        shareOut(activity, "weixinFriend", result.getTitle(), result.getContent(), shareUrl, result.getImageUrl());
                    } else {
                        MessageHandler.makeText(activity, activity.getString(R.string.share_failed_toast), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    MessageHandler.makeText(activity, iRemoteResponse.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The channel argument follows onClick's numbering: 1 QQ, 2 WeChat friend, 3 QZone, 4 moments,
     * 5 Weibo, 6 to 8 the foreign networks, 102 IM. It only changes the result for modes 6 and 8.
     * Modes 1, 6 and 9 read goodsData, userData and componentData, so those must be set. An
     * unlisted mode gives an empty string.
     */
    private String getShareTitle(int channel) {
        String shareTitle;
        switch (shareMode) {
            case 0:
                shareTitle = title;
                break;
            case 1:
                shareTitle = goodsData.goodsTitle;
                break;
            case 3:
                shareTitle = "分享给你一段买家秀";
                break;
            case 4:
            case 13:
                shareTitle = "超赞的图片，分享给你";
                break;
            case 5:
                shareTitle = "分享给你一个搭配";
                break;
            case 6:
                shareTitle = channel == 2 ? userData.name : "强力推荐，一定要去看看哦:";
                break;
            case 11:
            case 12:
                shareTitle = "超赞的视频，分享给你";
                break;
            case 14:
                shareTitle = "超赞的专辑，分享给你";
                break;
            case 7:
                shareTitle = TextUtils.isEmpty(title) ? "强力推荐，一定要去看看哦:" : title;
                break;
            case 301:
            case 302:
            case 303:
            case 304:
            case 305:
                // Special pages append the author name to the fixed prefix only when detailData
                // carries a non-empty name.
                shareTitle = "分享自优品汇关注";
                if (detailData != null && !TextUtils.isEmpty(detailData.userName)) {
                    shareTitle += detailData.userName;
                }
                break;
            case 8:
                shareTitle = channel == 2 ? "别看啦，就是你!" : "分享给你一个话题";
                break;
            case 9:
                // A component of kind 4 with no title gets a fixed teaser text; every other
                // component uses its own title.
                if (componentData.componentId == 4 && TextUtils.isEmpty(title)) {
                    shareTitle = "有个秘密,你快戳!";
                } else {
                    shareTitle = title;
                }
                break;
            case 10:
                shareTitle = title;
                break;
            case 15:
                shareTitle = "看了这个买家秀，不买不行";
                break;
            case 18:
                shareTitle = "看了这个买家秀，不买不行";
                break;
            default:
                shareTitle = "";
        }
        return shareTitle;
    }

    /**
     * Builds a base link for the current mode and passes it, with the channel code, to
     * ShareLinkBuilder. Channel codes include 1001 to 1008, copy, im, erweima and the 1001erweima
     * family used by the QR panel. Modes 15, 18 and the special pages omit the s parameter. Mode 1
     * uses a caller-supplied url unchanged.
     */
    private String getShareUrl(String channel) {
        String url = "";
        switch (shareMode) {
            case 0:
                // Appends s with the right separator: a url of a?x=1 becomes a?x=1&s=tag, and a
                // bare a becomes a?s=tag. An empty url stays empty.
                url = TextUtils.isEmpty(this.url) ? "" : this.url.contains("?") ? (this.url + "&s=" + mgInfo) : (this.url + "?s=" + mgInfo);
                break;
            case 1:
                if (!TextUtils.isEmpty(this.url)) {
                    url = this.url;
                } else {
                    url = "http://m.shopapp.example/x6/detail/" + itemId + "?s=" + mgInfo;
                }
                break;
            case 3:
            case 4:
            case 11:
            case 12:
            case 13:
                url = "http://h5.shopapp.example/society/lifestyle.html?iid=" + itemId + "&s=" + mgInfo + "&type=" + this.type;
                break;
            case 5:
                url = "http://m.shopapp.example/x/note/" + itemId + "?s=" + mgInfo;
                break;
            case 6:
                url = "http://h5.shopapp.example/profile/index.html?uid=" + itemId + "&tab=1&s=" + mgInfo + "&fu=" + UserManager.getInstance(activity).getUid();
                break;
            case 7:
                if (!TextUtils.isEmpty(this.url)) {
                    if (this.url.contains("?")) {
                        url = this.url + "&s=" + mgInfo;
                    } else {
                        url = this.url + "?s=" + mgInfo;
                    }
                } else {
                    url = "http://m.shopapp.example/v8/meili/shop?shopid=" + itemId + "&s=" + mgInfo;
                }
                break;
            case 8:
                url = "http://www.shopapp.example/webapp/topicgroup?title=" + itemId + "&s=" + mgInfo;
                break;
            case 9:
                // A missing component link is normalised to an empty string before it goes to the
                // builder.
                url = link;
                if (TextUtils.isEmpty(url)) {
                    url = "";
                }
                break;
            case 10:
                url = TextUtils.isEmpty(this.url) ? "" : this.url.contains("?") ? (this.url + "&s=" + mgInfo) : (this.url + "?s=" + mgInfo);
                break;
            case 14:
                if (!TextUtils.isEmpty(this.url)) {
                    if (this.url.contains("?")) {
                        url = this.url + "&s=" + mgInfo;
                    } else {
                        url = this.url + "?s=" + mgInfo;
                    }
                } else {
                    url = "http://m.shopapp.example/v8/meili/shopAlbum?s=" + mgInfo + "&shopid=" + itemId + "&albumId=" + albumId;
                }
                break;
            case 15:
                url = "http://h5.shopapp.example/society/lifestyle.html?iid=" + itemId + "&type=" + type + "&x_fullscreen=true&x_navbgalpha=0";
                break;
            case 18:
                url = "http://h5.shopapp.example/society/lifestyle.html?iid=" + itemId + "&type=" + type + "&x_fullscreen=true&x_navbgalpha=0";
                break;
            default:
                // The nested switch catches only 301 to 305. Any other unlisted mode leaves the
                // base link empty.
                switch (shareMode) {
                    case 301:
                    case 302:
                    case 303:
                    case 304:
                    case 305:
                        url = "http://h5.shopapp.example/society/lifestyle.html?iid=" + itemId + "&type=" + type + "&x_fullscreen=true&x_navbgalpha=0";
                        break;
                }
                break;
        }

        url = ShareLinkBuilder.build(activity, url, channel);

        return url;
    }

    /**
     * Ignores taps while ready is false. Each branch records the platform and, except the QR
     * branch, starts the dismiss animation before building the strings. Fields stay readable
     * because dismiss only animates. After any accepted tap, the listener receives the last
     * recorded shareType.
     */
    @Override
    public void onClick(View view) {
        if (shareManager == null || !ready) return;
        String shareUrl;
        String shareTitle;
        String shareContent;
        if (view == qqView) {//qq分享
            shareTo(SnsPlatform.QQ.getType());
            dismiss();
            shareUrl = getShareUrl("1001");
            shareTitle = getShareTitle(1);
            // In user mode, ShareHelper.formatTitle merges the user's name into the text. The same
            // rule repeats for the QZone, Weibo, Facebook, Twitter, Pinterest and moments shares.
            if (shareMode == 6) {
                shareContent = ShareHelper.formatTitle(userData.name, content);
            } else {
                shareContent = content;
            }
            trackClick("qq");
            shareOut(activity, "qq", shareTitle, shareContent, shareUrl, imageUrl);

        } else if (view == wechatView) {//微信好友
            shareTo(SnsPlatform.WEIXIN.getType());
            dismiss();
            // Goods shares with clipboard detection enabled open the clip dialog instead of
            // sharing directly, and skip the click tracking.
            if (shareMode == 1 && ClipboardDetector.getInstance(activity).isEnabled()) {
                shareGoodsWithClip();
            } else {
                trackClick("weixinFriend");
                shareToWechat();
            }

        } else if (view == qzoneView) {//qq空间
            shareTo(SnsPlatform.QZONE.getType());
            dismiss();
            shareUrl = getShareUrl("1003");
            shareTitle = getShareTitle(3);
            if (shareMode == 6) {
                shareContent = ShareHelper.formatTitle(userData.name, content);
            } else {
                shareContent = content;
            }

            trackClick("qzone");
            shareOut(activity, "qzone", shareTitle, shareContent, shareUrl, imageUrl);

        } else if (view == wechatCircleView) {//微信朋友圈
            shareTo(SnsPlatform.WEIXIN_CIRCLE.getType());
            dismiss();
            if (shareMode == 1 && ClipboardDetector.getInstance(activity).isEnabled()) {
                shareGoodsWithClip();
            } else {
                trackClick("weixinFriendQuan");
                shareToWechatCircle();
            }

        } else if (view == weiboView) {//新浪微博
            shareTo(SnsPlatform.WEIBO.getType());
            dismiss();
            String url = getShareUrl("1005");
            final String title = getShareTitle(5);
            // Lifestyle-like modes replace empty text with a fixed line and cut longer text to its
            // first 60 characters. For example, a 75-character text keeps characters 0 to 59.
            if (isLifestyle() || isSpecialPage() || shareMode == 15 || shareMode == 18) {
                if (TextUtils.isEmpty(content)) {
                    shareContent = "这么精彩不分享，怪你咯!";
                } else {
                    if (content.length() > 60) {
                        shareContent = content.substring(0, 60);
                    } else {
                        shareContent = content;
                    }
                }
            } else {
                if (shareMode == 6) {
                    shareContent = ShareHelper.formatTitle(userData.name, content);
                } else {
                    shareContent = content;
                }
            }
            final String text = shareContent;
            // A progress indicator is shown only when the activity is a FragmentHost. The callback
            // hides it again before sharing.
            if (activity instanceof FragmentHost) {
                ((FragmentHost) activity).showProgress();
            }
            trackClick("sinaWB");
            ShareApi.getShortLink(url, new CallbackList.IRemoteCompletedCallback<MwpShortLinkData>() {
                @Override
                public void onCompleted(IRemoteContext iRemoteContext, IRemoteResponse<MwpShortLinkData> iRemoteResponse) {
                    if (activity instanceof FragmentHost) {
                        ((FragmentHost) activity).hideProgress();
                    }
                    // If the short-link request fails or has no response, the long link is shared
                    // instead.
                    if (iRemoteResponse == null || !iRemoteResponse.isApiSuccess()) {
                        shareOut(activity, "sinaWB", title, text, url, imageUrl);
                        return;
                    }
                    String shortUrl = iRemoteResponse.getData().getShortUrl();
                    shareOut(activity, "sinaWB", title, text, shortUrl, imageUrl);
                }
            });

        } else if (view == facebookView) {//facebook
            shareTo(SnsPlatform.FACEBOOK.getType());
            dismiss();
            shareUrl = getShareUrl("1006");
            shareTitle = getShareTitle(6);
            if (shareMode == 6) {
                shareContent = ShareHelper.formatTitle(userData.name, content);
            } else {
                shareContent = content;
            }

            trackClick("facebook");
            shareOut(activity, "facebook", shareTitle, shareContent, shareUrl, imageUrl);

        } else if (view == twitterView) {//twitter
            shareTo(SnsPlatform.TWITTER.getType());
            LegacyAnalytics.getInstance().trackEvent("0x0300000e");
            dismiss();
            shareUrl = getShareUrl("1007");
            shareTitle = getShareTitle(7);
            if (shareMode == 6) {
                shareContent = ShareHelper.formatTitle(userData.name, content);
            } else {
                shareContent = content;
            }

            trackClick("twitter");
            shareOut(activity, "twitter", shareTitle, shareContent, shareUrl, imageUrl);

        } else if (view == pinterestView) {//pinterest
            shareTo(SnsPlatform.PINTEREST.getType());
            dismiss();
            shareUrl = getShareUrl("1008");
            shareTitle = getShareTitle(8);

            if (shareMode == 6) {
                shareContent = ShareHelper.formatTitle(userData.name, content);
            } else {
                shareContent = content;
            }

            trackClick("pinterest");
            shareOut(activity, "pinterest", shareTitle, shareContent, shareUrl, imageUrl);

        } else if (view == copyView) {
            shareTo(SnsPlatform.COPY.getType());
            // The clip text is the content cut to 50 characters plus an ellipsis, then a space and
            // the copy link. For example, 80 characters of content become the first 50, then
            // "...", then " " and the link. Null content gives only a space and the link.
            String msg = content == null ? "" : content;
            if (msg.length() > 50) {
                msg = msg.substring(0, 50) + "...";
            }
            shareContent = getShareUrl("copy");
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                String text = msg + " " + shareContent;
                // The text is registered with ClipboardDetector before the clip is set.
                ClipboardDetector.getInstance(activity).markCopiedText(text);
                ClipData clipData = ClipData.newPlainText("share_text", text);
                clipboard.setPrimaryClip(clipData);
                MessageHandler.makeText(activity, activity.getString(R.string.share_copy_success), Toast.LENGTH_SHORT).show();
            } else {
                MessageHandler.makeText(activity, activity.getString(R.string.share_copy_failed), Toast.LENGTH_SHORT).show();
            }
            dismiss();


        } else if (view == saveView) {
            shareTo(SnsPlatform.SAVE_LOCAL.getType());
            LegacyAnalytics.getInstance().trackEvent("0x0300000c");
            dismiss();

            // Saves the image at imageUrl to the device through ShareHelper after the dialog
            // starts closing.
            ShareHelper.saveRemoteImage(activity, imageUrl);
        } else if (view == imView) {
            shareTo(SnsPlatform.IM_SHARE.getType());
            dismiss();
            openIm();
        } else if (view == qrcodeView) {
            shareTo(SnsPlatform.QRCODE.getType());
            // The QR branch keeps the dialog open, because showQrcode replaces the grid with the
            // card panel.
            showQrcode();
        }

        if (listener != null) {
            listener.onShared(shareType);
        }
    }

    /**
     * Goods data with an IM link takes priority, and login=1 is added if missing: x?a=1 becomes
     * x?a=1&login=1, and x becomes x?login=1. Otherwise a link is chosen once and cached in
     * imLink: a lifestyle deep link for special pages, else url, else the im share link. title is
     * filled from getShareTitle(102), or from content, which also changes the extras onShareResult
     * reports later.
     */
    private void openIm() {
        String imUrl = goodsData != null ? goodsData.openIMLink : "";
        if (!TextUtils.isEmpty(imUrl)) {
            if (!imUrl.contains("login=1")) {
                imUrl += imUrl.contains("?") ? "&login=1" : "?login=1";
            }
            ActionDispatcher.getInstance().dispatch(new ActionDispatcher.ShareAction(activity, Uri.parse(imUrl)));
        } else {
            if ((TextUtils.isEmpty(imLink))) {
                if (isSpecialPage()) {
                    imLink = "mgj://lifestyledetail?iid=" + itemId + "&type=" + shareMode;
                } else {
                    imLink = url;
                }
                if (TextUtils.isEmpty(imLink)) {
                    imLink = getShareUrl("im");
                }
            }
            if (TextUtils.isEmpty(title)) {
                title = getShareTitle(102);
                if (TextUtils.isEmpty(title)) {
                    title = content;
                }
            }
            ShareHelper.openShareUri(activity, type, itemId, shareSource, shareTag, title, imageUrl, imLink);
        }
    }

    /**
     * Needs goodsData and returns silently without it. The content is cut to 20 characters for
     * both the clipboard text template and the dialog message. The message is built as the prefix,
     * then the bracketed title in grey, then the price in pink.
     */
    private void shareGoodsWithClip() {
        if (goodsData == null) return;
        String msg = content == null ? "" : content;
        if (msg.length() > 20) {
            msg = msg.substring(0, 20);
        }
        String shareContent = activity.getString(R.string.share_cliptext_prefix, msg, getShareUrl("copy"));
        SpannableStringBuilder stringBulder = new SpannableStringBuilder(activity.getString(R.string.share_dialog_message_prefix));
        appendSpan(stringBulder, activity.getString(R.string.share_title_with_bracket, msg), new ForegroundColorSpan(0xff666666));
        appendSpan(stringBulder, goodsData.price, new ForegroundColorSpan(0xffff5777));

        ClipboardDetector.getInstance(activity).showClipShareDialog(activity, stringBulder, shareContent);
    }

    /**
     * Appends text and then applies each span to exactly the appended range. For example,
     * appending xyz to ab gives length 5 and spans over 2 to 5. Null or empty text changes
     * nothing. With no spans, the text is appended plain.
     */
    public void appendSpan(SpannableStringBuilder builder, CharSequence text, Object... spans) {
        if (!TextUtils.isEmpty(text)) {
            builder.append(text);

            if (spans != null && spans.length > 0) {
                int start = builder.length();
                for (Object span : spans) {
                    builder.setSpan(span, start - text.length(), start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Shares to WeChat friends as a mini program when a path is set, with the link and image as
     * fallback data and a fresh result forwarder. Otherwise it does a normal shareOut. The content
     * is passed unchanged in every mode.
     */
    private void shareToWechat() {
        String url = getShareUrl("1002");
        String title = getShareTitle(2);
        String shareContent = content;
        if (!TextUtils.isEmpty(miniProgramPath)) {
            String path = ShareLinkBuilder.buildMiniProgramPath(activity, miniProgramPath, SnsPlatform.WEIXIN);
            ShareDispatcher.shareWithExtras(activity, "weixinFriend", title, shareContent, path, miniProgramAppId, url, imageUrl,
                    new ShareResultForwarder(this, activity));
        } else {
            shareOut(activity, "weixinFriend", title, shareContent, url, imageUrl);
        }
    }

    /**
     * The listed modes share a rendered card image through shareByType with the moments channel.
     * The remaining modes share a link, with title and text swapped when reverseOrder is set.
     */
    private void shareToWechatCircle() {
        String wechatCircleufTitle = getShareTitle(4);
        String weuChatCircleShareContent;
        if (shareMode == 6) {
            weuChatCircleShareContent = ShareHelper.formatTitle(userData.name, content);
        } else {
            weuChatCircleShareContent = content;
        }
        if (shareMode == 10 || shareMode == 1 || isLifestyle() || isSpecialPage() || shareMode == 15 || shareMode == 3 || shareMode == 7 || shareMode == 9
                || shareMode == 6 || shareMode == 18 || shareMode == 14) {
            MessageHandler.makeText(activity, "奋力加载中，稍等哦~", Toast.LENGTH_SHORT).show();
            shareByType("weixinFriendQuan", getShareUrl("1004"));
            return;
        }
        String weuChatCircleUrl = getShareUrl("1004");

        if (reverseOrder) {
            shareOut(activity, "weixinFriendQuan", weuChatCircleShareContent, wechatCircleufTitle, weuChatCircleUrl, imageUrl);
        } else {
            shareOut(activity, "weixinFriendQuan", wechatCircleufTitle, weuChatCircleShareContent, weuChatCircleUrl, imageUrl);
        }
    }

    /**
     * Builds the card on the first call only, choosing the view type by mode and setting the
     * payload's linkUrl before setData. Modes without a card leave qrcodeContent null and return
     * with the grid untouched. Otherwise it applies any stored resource, adds the card, hides the
     * grid and fades in the panel.
     */
    private void showQrcode() {
        if (qrcodeContent == null) {
            if (shareMode == 1) {
                if (goodsData == null) {
                    goodsData = new ShareGoodsData();
                }
                GoodsShareView view = new GoodsShareView(activity);
                goodsData.linkUrl = getShareUrl("erweima");
                view.setData(goodsData);
                qrcodeContent = view;
            } else if (isLifestyle() || isSpecialPage() || shareMode == 3 || shareMode == 15 || shareMode == 18) {
                if (detailData == null) {
                    detailData = new ShareDetailData();
                }
                LifestyleDetailShareView view = new LifestyleDetailShareView(activity);
                detailData.linkUrl = getShareUrl("erweima");
                view.setNeedRoundCorner(true);
                view.setData(detailData);
                qrcodeContent = view;
            } else if (shareMode == 6) {
                if (userData == null) {
                    userData = new ShareUserData();
                }
                UserShareView view = new UserShareView(activity);
                userData.linkUrl = getShareUrl("erweima");
                view.setData(userData);
                qrcodeContent = view;
            } else if (shareMode == 7) {
                if (shopData == null) {
                    shopData = new ShareShopData();
                }
                ShopShareView2 view = new ShopShareView2(activity);
                shopData.linkUrl = getShareUrl("erweima");
                view.setNeedCorner(true);
                view.setData(shopData);
                qrcodeContent = view;
            } else if (shareMode == 14) {
                if (albumData == null) {
                    albumData = new ShareAlbumData();
                }
                ShopShareView view = new ShopShareView(activity);
                albumData.linkUrl = getShareUrl("erweima");
                view.setNeedCorner(true);
                view.setData(albumData);
                qrcodeContent = view;
            }
        }
        if (qrcodeContent == null) return;
        if (getResource() != null) {
            qrcodeContent.onResourceReady(getResource());
        }
        // The button row is added only after the card reports it has loaded. The card's bottom
        // padding is then set to the row's height before the row slides up. A failed load adds no
        // row.
        qrcodeContent.setOnLoadListener(new BaseShareCardView.LoadListener() {
            @Override
            public void onLoaded() {
                View actionBtns = addShareButtons(qrcodeLayout);
                measureExtraPadding(qrcodeContent, actionBtns);
                // Slides from one full own-height below to its resting place, so the row rises
                // from the bottom of the panel.
                TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                anim.setInterpolator(new AccelerateInterpolator());
                anim.setFillAfter(true);
                anim.setDuration(400);
                actionBtns.startAnimation(anim);
            }

            @Override
            public void onFailed() {

            }
        });
        FrameLayout qrcodeItem = (FrameLayout) qrcodeLayout.findViewById(R.id.mg_share_qrcode_item);
        qrcodeItem.addView(qrcodeContent);

        // The panel fades in over 200 ms after a 100 ms delay, overlapping the grid's fly-down,
        // and fillAfter keeps it opaque.
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(200);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        anim.setStartOffset(100);

        cancelView.setVisibility(View.GONE);
        qrcodeLayout.setVisibility(View.VISIBLE);
        qrcodeLayout.startAnimation(anim);

        hideButtons();
        enableClicksDelayed(300);
    }

    /**
     * Measures the row with UNSPECIFIED specs to get its natural height. That height becomes the
     * card's extra bottom padding, so the row aligned to the panel bottom does not cover the card.
     */
    private void measureExtraPadding(BaseShareCardView card, View actionBtns) {
        if (card == null || actionBtns == null) return;
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        actionBtns.measure(spec, spec);
        int size = actionBtns.getMeasuredHeight();
        card.setExtraPaddingBottom(size);
    }

    /**
     * Reads the remote channel list, which defaults to 1 to 5. Only 1, 2 and 4 are used, in that
     * order, and 99 (save) is always appended. The default list therefore yields 1, 2, 4, 99. Each
     * tap shares or saves the card image and then dismisses the dialog.
     */
    private View addShareButtons(RelativeLayout container) {
        ArrayList<Integer> list = new ArrayList<>();
        int[] pages = new HoustonStub<>("share",
                "shareChannel", int[].class, new int[]{1, 2, 3, 4, 5}).getEntity();
        if (ArrayUtils.indexOf(1, pages) != -1) {
            list.add(1);
        }
        if (ArrayUtils.indexOf(2, pages) != -1) {
            list.add(2);
        }
        if (ArrayUtils.indexOf(4, pages) != -1) {
            list.add(4);
        }

        list.add(99);

        MGShareBtnsView btns = new MGShareBtnsView(activity, ArrayUtils.toIntArray(list), new MGShareBtnsView.OnChannelClickListener() {
            @Override
            public void onChannelClick(int channel) {
                if (qrcodeContent == null) return;

                switch (channel) {
                    case 1:
                        recordShare(SnsPlatform.QQ.getType(), 1);
                        shareByType("qq", getShareUrl("1001erweima"));
                        break;
                    case 2:
                        recordShare(SnsPlatform.WEIXIN.getType(), 1);
                        shareByType("weixinFriend", getShareUrl("1002erweima"));
                        break;
                    case 4:
                        recordShare(SnsPlatform.WEIXIN_CIRCLE.getType(), 1);
                        shareByType("weixinFriendQuan", getShareUrl("1004erweima"));
                        break;
                    case 99:
                        recordShare(SnsPlatform.SAVE_LOCAL.getType(), 1);
                        ShareHelper.saveBitmapAs(activity, qrcodeContent.getSelfOriginalBitmap(), 1);
                        break;
                }
                dismiss();
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(btns, params);
        return btns;
    }


    /**
     * Stores the platform in shareType and reports the click. The second argument is 1 when the
     * tap came from the QR panel's row and 0 when it came from the grid or the banner. Extra
     * events are logged for goods mode in one particular scene and for the QR platform.
     */
    private void recordShare(int type, int fromQrCodePanel) {
        shareType = type;
        ShareReporter.reportClick(SnsPlatform.ofType(type), url, fromQrCodePanel);
        if (shareMode == 1 && scene == 20160513) {
            LegacyAnalytics.getInstance().trackEventWithKeyValue("17209", "type", String.valueOf(type));
        }
        if (type == SnsPlatform.QRCODE.getType()) {
            EventCollectionManager.getInstance().logSimpleEvent("016000106");
        }
    }

    /**
     * Grid-path wrapper that always reports a non-QR-panel origin.
     */
    private void shareTo(int type) {
        recordShare(type, 0);
    }

    /**
     * Copies any remote resource into the payloads, then renders and shares a card through the
     * helper that matches the mode, using the same mode groups as showQrcode plus 9. Mode 10
     * downloads backupUrl instead, and any other mode only shows a failure toast.
     */
    private void shareByType(String type, String link) {
        applyResourceToData();
        if (shareMode == 1) {
            ShareHelper.shareGoods(activity, link, goodsData, new ShareCardCallback(activity, type));
        } else if (isLifestyle() || isSpecialPage() || shareMode == 3 || shareMode == 15 || shareMode == 18) {
            ShareHelper.shareDetail(activity, link, detailData, new ShareCardCallback(activity, type));
        } else if (shareMode == 6) {
            ShareHelper.shareUser(activity, link, userData, new ShareCardCallback(activity, type));
        } else if (shareMode == 7) {
            ShareHelper.shareShop(activity, link, shopData, new ShareCardCallback(activity, type));
        } else if (shareMode == 14) {
            ShareHelper.shareAlbum(activity, link, albumData, new ShareCardCallback(activity, type));
        } else if (shareMode == 9) {
            ShareHelper.shareComponent(activity, link, componentData, new ShareCardCallback(activity, type));
        } else if (shareMode == 10) {
            shareWithImage(backupUrl, type);
        } else {
            MessageHandler.makeTextRes(activity, R.string.share_failed_toast, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Pushes the stored resource into the user, detail, shop, goods and component payloads that
     * are non-null. Without a resource, nothing changes.
     */
    private void applyResourceToData() {
        SHResource resource = getResource();
        if (resource == null) return;
        if (userData != null) {
            userData.setResource(resource);
        }
        if (detailData != null) {
            detailData.setResource(resource);
        }
        if (shopData != null) {
            shopData.setResource(resource);
        }
        if (goodsData != null) {
            goodsData.setResource(resource);
        }
        if (componentData != null) {
            componentData.setResource(resource);
        }
    }

    /**
     * Goods mode logs one event with the channel name. Modes 0 and 10 log a scene-specific event
     * for scenes 1, 2 and 3. All other cases log nothing.
     */
    private void trackClick(String type) {
        if (shareMode == 1) {
            LegacyAnalytics.getInstance().trackEventWithKeyValue("17208", "type", type);
        } else if (shareMode == 0 || shareMode == 10) {
            switch (scene) {
                case 1:
                    LegacyAnalytics.getInstance().trackEventWithKeyValue("17205", "type", type);
                    break;
                case 3:
                    LegacyAnalytics.getInstance().trackEventWithKeyValue("17206", "type", type);
                    break;
                case 2:
                    LegacyAnalytics.getInstance().trackEventWithKeyValue("17207", "type", type);
                    break;
            }
        }
    }

    /**
     * Reports every result with the current text fields as extras; any of them may be null. Only
     * code -1 also logs analytics, using the same mode and scene split as trackClick.
     */
    private void onShareResult(int code, String msg, String type) {
        Map<String, String> extras = new HashMap<>();
        extras.put("title", title);
        extras.put("content", content);
        extras.put("miniProgramPath", miniProgramPath);
        extras.put("miniProgramAppId", miniProgramAppId);
        extras.put("imageUrl", imageUrl);
        extras.put("url", url);

        ShareReporter.reportResult(code, msg, type, extras);

        if (code == -1) {
            if (shareMode == 1) {
                LegacyAnalytics.getInstance().trackEventWithKeyValue("18208", "type", type);
            } else if (shareMode == 0 || shareMode == 10) {
                switch (scene) {
                    case 1:
                        LegacyAnalytics.getInstance().trackEventWithKeyValue("18205", "type", type);
                        break;
                    case 3:
                        LegacyAnalytics.getInstance().trackEventWithKeyValue("18206", "type", type);
                        break;
                    case 2:
                        LegacyAnalytics.getInstance().trackEventWithKeyValue("18207", "type", type);
                        break;
                }
            }
        }
    }

    /**
     * compId picks the JSON class, then the common fields are copied into the dialog's own fields.
     * Note components with no share text get a fixed fallback.
     */
    private void parseComponentData(String componentDataJson, int compId) {
        Gson gson = AppGlobals.getGson();
        if (compId == 1) {
            componentData = gson.fromJson(componentDataJson, SharePunchCardData.class);
        } else if (compId == 4) {
            componentData = gson.fromJson(componentDataJson, ShareNoteData.class);
        } else if (compId == 5) {// 美食
            componentData = gson.fromJson(componentDataJson, ShareFoodData.class);
        } else if (compId == 3) {//星座
            componentData = gson.fromJson(componentDataJson, ShareConstellationData.class);
        } else if (compId == 8) {//纪念日
            componentData = gson.fromJson(componentDataJson, ShareMemorialDayData.class);
        }
        content = componentData.content;
        if (componentData.componentId == 4) {
            if (TextUtils.isEmpty(((ShareNoteData) componentData).noteShareContent)) {
                content = "只是为了写给你~";
            } else {
                content = ((ShareNoteData) componentData).noteShareContent;
            }
        }
        title = componentData.title;
        imLink = componentData.imLink;
        link = componentData.link;
        // The component's url field becomes the share image, not the share link, which comes from
        // link instead.
        imageUrl = componentData.url;
    }

    /**
     * Fixed path under the external storage root, computed once when the class loads.
     */
    public static final String SAVE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shopapp/transformer/shopapp/";

    /**
     * Mode 91 shares the held bitmap directly. Otherwise an empty link with an image available
     * downloads and shares that image, preferring backupUrl. For example, url "" with imageUrl x
     * and no backup shares image x. Any other case shares the link.
     */
    private void shareOut(Activity activity, String type, String title, String content, String url, String imageUrl) {
        if (91 == shareMode) {
            ShareDispatcher.shareBitmap(activity, type, bitmap, null);
        } else {
            if (shouldDownloadImage(url, imageUrl, backupUrl)) {
                String shareUrl = !TextUtils.isEmpty(backupUrl) ? backupUrl : imageUrl;
                shareWithImage(shareUrl, type);
            } else {
                ShareDispatcher.shareLink(activity, type, title, content, url, imageUrl);
            }
        }
    }

    /**
     * True only when the link is empty and at least one of the two image URLs is non-empty.
     */
    private boolean shouldDownloadImage(String url, String imageUrl, String decodeUrl) {
        return TextUtils.isEmpty(url) && (!TextUtils.isEmpty(imageUrl) || !TextUtils.isEmpty(decodeUrl));
    }

    /**
     * Downloads asynchronously. On success, the bitmap goes to the dispatcher for the given
     * channel with no callback. On failure, a long failure toast is shown.
     */
    private void shareWithImage(String imageUrl, final String type) {
        ImageRequestUtils.requestBitmap(activity, imageUrl, new ImageRequestUtils.LoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                ShareDispatcher.shareBitmap(activity, type, bitmap, null);
            }

            @Override
            public void onFailed() {
                MessageHandler.makeTextRes(activity, R.string.share_failed_toast, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Lifestyle group, treated alike for titles, links, Weibo text and QR cards.
     */
    private boolean isLifestyle() {
        return shareMode == 4 || shareMode == 11 || shareMode == 12 || shareMode == 13;
    }

    /**
     * Special-page group, which also gets a deep link in openIm and the author-name title.
     */
    private boolean isSpecialPage() {
        return shareMode == 301 || shareMode == 302 || shareMode == 303 || shareMode == 304 || shareMode == 305;
    }

    /**
     * Callback fired from onClick after each accepted tap with the last recorded platform type.
     */
    public interface ShareActionListener {
        void onShared(int type);
    }

    /**
     * Bridges ShareManager results back to the dialog through weak references. A result that
     * arrives after the activity or dialog has been collected is partly or wholly dropped.
     */
    private static class ShareResultForwarder implements ShareManager.ShareResultListener {
        private final WeakReference<Activity> activityRef;
        private final WeakReference<ShareDialog> dialogRef;

        public ShareResultForwarder(ShareDialog dialog, Activity activity) {
            activityRef = new WeakReference<>(activity);
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onResult(int code, String msg, String type) {
            Activity activity = activityRef.get();
            // A non-empty result message is shown as a toast while the activity is still
            // reachable, before the dialog gets the result.
            if (activity != null && !TextUtils.isEmpty(msg)) {
                MessageHandler.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
            ShareDialog dialog = dialogRef.get();
            if (dialog != null) {
                dialog.onShareResult(code, msg, type);
            }
        }
    }
}
