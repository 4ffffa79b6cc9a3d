/*
 * Fetches welcome-screen entries, downloads their banner, image and video resources in the
 * background, keeps a file-backed list of entries whose resources are on disk, and picks one of
 * those entries to show on a splash screen. On the static side, reqWelcomeData stores the fetched
 * list in preferences and passes it to handleDataList. A low-priority thread then drops expired or
 * delisted entries and downloads resources, and a finished image or video download adds the entry
 * to the cached list file. An instance is built with a context and an image view, then needs
 * setWelcomeView, optionally setBottomLyAndBannerId and the listeners, before needShowWelcomeImage
 * or showForegroundWelcome runs. The chosen entry fills the image, short-video or long-video
 * views, reports its play time through OnWelcomePrepareDone and counts a showing in the cached
 * file. stopVideoIfNeed then stops playback and sets the music volume back to the level the
 * constructor read.
 */
package com.brivazo.base.utils.init;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ixronex.utils.AppGlobals;
import com.ixronex.utils.ApplicationContextGetter;
import com.ixronex.utils.LogUtils;
import com.ixronex.utils.MGInfo;
import com.ixronex.utils.MGPreferenceManager;
import com.ixronex.utils.ScreenUtils;
import com.ixronex.utils.ServerTime;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brivazo.android.dispatchqueue.Queues;
import com.brivazo.base.data.MGWelcomeData;
import com.brivazo.base.utils.BitmapDiskCache;
import com.brivazo.base.utils.FileDiskCache;
import com.brivazo.download.core.DownloadError;
import com.brivazo.download.core.DownloadListener2;
import com.brivazo.download.core.DownloadManager;
import com.brivazo.download.core.DownloadOptions;
import com.brivazo.download.core.request.DownloadRequest;
import com.brivazo.download.core.request.DownloadScheduler;
import com.brivazo.mce_sdk_android.MceError;
import com.brivazo.mce_sdk_android.MceRequestClient;
import com.brivazo.mce_sdk_android.request.PagingCallback;
import com.brivazo.mce_sdk_android.entity.MCEBasicPagingMode;
import com.brivazo.utils.LegacyAnalytics;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each instance is tied to one splash screen's views and fields of the entry it last picked. The
 * static members manage the shared cached list file, the preference list and the background
 * downloads.
 */
public class MGWelcomeImageUtils {

    /**
     * Receives the play time in ms for the chosen entry. For images a configured 0 arrives as 3000
     * ms. It is -1 when the short video ends before it was prepared or the long video reports a
     * play error.
     */
    public interface OnWelcomePrepareDone {

        /**
         * to notify where this method is called that media is prepared done
         *
         * @param msDuration duration of the welcome resource plays
         */
        void onPrepareDone(int msDuration);

    }

    /**
     * Called with the chosen entry right after its views are set up, on each of the three show
     * paths. For the short and long video it fires before the player has prepared, because that
     * setup completes later.
     */
    public interface ModelAnimListener {
        void onModelAnimReady(MGWelcomeData.WelcomeImageListData welcomeData);
    }

    /**
     * Filled on first use from AppGlobals by getGson. It is shared by the preference list and the
     * cached list file.
     */
    static Gson mGson;

    /**
     * context used to load cached resources and system services.
     */
    Context mCtx;

    /**
     * shows the welcome image.
     */
    ImageView mModelView;

    /**
     * bottom banner image.
     */
    private ImageView mBottomBanner;

    /**
     * bottom banner shown under a flattened short video.
     */
    private ImageView mFlattenedBanner;

    /**
     * bottom container, placed above the banner.
     */
    private View mBottomLy;

    /**
     * jump container, placed above the banner or at the parent bottom.
     */
    private LinearLayout mJumpLy;

    /**
     * id of the view that {@link #mBottomLy} is placed above by default.
     */
    private int mParentBottomId;

    /**
     * just a record for layout purpose.
     */
    private int mFlattenedBannerId;

    /**
     * id of the bottom banner, used to place the jump container.
     */
    private int mBannerId;

    /**
     * a button for user to set media voice when video plays.
     */
    private ImageView mSoundBtn;

    /**
     * short video player.
     */
    private ScaleableVideoView mShortVideoView;

    /**
     * a logo image for ad, welcome sets.
     */
    private ImageView mAdLogo;

    /**
     * a container for long video player.
     */
    private View mVideoLy;

    /**
     * long video player.
     */
    private VideoView mVideoView;

    /**
     * Loaded once in the constructor from preferences or the init config. showWelcome only checks
     * that it is non-empty; the entries actually shown come from the cached list file.
     */
    List<MGWelcomeData.WelcomeImageListData> mWelcomeImageListDataList;

    /**
     * makes sure the prepared media is handled only once.
     */
    private boolean mOnceLocker;

    /**
     * image url of the shown welcome resource.
     */
    String mWelcomeImgUrl;

    /**
     * Holds the bottom banner url of the shown entry, returned by getLogoUrl.
     */
    String mLogoUrl;

    /**
     * Copied from the shown entry in showAppropriateCachedData. The long video error event also
     * reads it.
     */
    String mt_id;

    String mt_name;

    String acm;

    /**
     * Holds the shown entry's index field, which is also the tie-breaker when the cached list is
     * sorted.
     */
    int sort;

    /**
     * activity url of the shown welcome resource.
     */
    String mActivityOpUrl;

    /**
     * Type of the last entry that passed the filters. 0 takes the image path, 1 the short video
     * player and 2 the long video player with a still image. stopVideoIfNeed and videoStopIfNeeded
     * branch on it.
     */
    int mWelcomeType;

    /**
     * listener set by {@link #setOnWelcomePrepareDone}.
     */
    private OnWelcomePrepareDone mOnWelcomePrepareDone;

    private ModelAnimListener mModelAnimListener;

    /**
     * Name of the private file holding the cached list as JSON. readCachedFile and writeCachedFile
     * read and write it whole.
     */
    private static final String KEY_WELCOME_IMAGE_LIST = "key_welcome_image_list";

    /**
     * Preference key for the last fetched list, stored as JSON by saveWelcomeDataList.
     */
    private static final String KEY_WELCOME_DATA_LIST = "key_welcome_data_list";

    private static final String WELCOME_DATA_RESOURCE_ID = "15";

    private static final String WELCOME_LIST_CACHED_OPERATION = "WELCOME_LIST_CACHED_OPERATION";

    /**
     * Makes stopVideoIfNeed write the volume back at most once per instance.
     */
    private boolean mHasRestoreVolume;

    /**
     * Music stream volume read in the constructor. The sound button's mute branch refreshes it
     * before muting, so unmuting returns to the latest level the user had.
     */
    private int mLastMediaVolume;

    /**
     * Starts one paging request unless one is already running. The lock is released on an error or
     * empty response and again after handling, so later calls return at once until the callback
     * runs.
     */
    public static void reqWelcomeData() {
        if (sRequestLock.compareAndSet(false, true)) {
            // Element type for parsing the response. Entries arrive as the compat type and are
            // converted below before being stored.
            Type welcomeListType = new TypeToken<List<WelcomeDataCompat.WelcomeImageData>>() {}.getType();
            // The callback ignores the returned cursor, so only this one page of entries is
            // handled.
            new MceRequestClient().getPagingMode(WELCOME_DATA_RESOURCE_ID, welcomeListType, false, "0", null, new PagingCallback() {
                @Override
                public void onResponse(String cursor, MCEBasicPagingMode mode, MceError error) {
                    // Any error, null page or empty page leaves the stored list and the disk
                    // caches as they are.
                    if (error != null || mode == null || mode.getParsedList() == null || mode.getParsedList().size() == 0) {
                        sRequestLock.set(false);
                        return;
                    }

                    // A null conversion result skips both saving and handling, but the lock is
                    // still released below.
                    List<MGWelcomeData.WelcomeImageListData> welcomeDataList = WelcomeDataCompat.convertFrom(mode.getParsedList());
                    if (welcomeDataList != null) {
                        //如果welcomeDataList存在，则保存MGPreferenceManager
                        saveWelcomeDataList(welcomeDataList);
                        // The callback has no caller context, so the application context comes
                        // from the getter. handleDataList then cleans and downloads on its own
                        // thread.
                        handleDataList(ApplicationContextGetter.instance().get(), welcomeDataList);
                    }

                    sRequestLock.set(false);
                }
            });
        }
    }

    /**
     * Static, so only one request is in flight across all instances. compareAndSet in
     * reqWelcomeData claims it, and set(false) releases it.
     */
    private static AtomicBoolean sRequestLock = new AtomicBoolean();

    //保存欢迎页数据到MGPreferenceManager
    private static void saveWelcomeDataList(List<MGWelcomeData.WelcomeImageListData> list) {
        if (list == null) return;
        String jsonData = getGson().toJson(list);
        MGPreferenceManager.getInstance().putString(KEY_WELCOME_DATA_LIST, jsonData);
    }

    //获取welcomeData的数据
    private static List<MGWelcomeData.WelcomeImageListData> getWelcomeDataList() {
        String dataJson = MGPreferenceManager.getInstance().getString(KEY_WELCOME_DATA_LIST);
        if (TextUtils.isEmpty(dataJson)) {
            MGWelcomeData welcomeData = MGInitConfig.getInstance().getWelcomeData();
            if (welcomeData == null) {
                return new ArrayList<MGWelcomeData.WelcomeImageListData>();
            } else {
                // The config list is returned as it stands; showWelcome treats a null or empty
                // list as nothing to show.
                return welcomeData.getResult().getWelcomes();
            }
        }

        try {
            List<MGWelcomeData.WelcomeImageListData> list = getGson().fromJson(dataJson, new TypeToken<List<MGWelcomeData.WelcomeImageListData>>() {
            }.getType());
            return list;
        } catch (Exception e) {
            return new ArrayList<MGWelcomeData.WelcomeImageListData>();
        }
    }

    /**
     * Reads the stored list and records the current music volume. The video paths later mute the
     * stream, and stopVideoIfNeed restores the volume saved here.
     */
    public MGWelcomeImageUtils(Context context, ImageView modelView) {
        this.mCtx = context;
        this.mModelView = modelView;
        this.mWelcomeImageListDataList = getWelcomeDataList();

        AudioManager audioManager = (AudioManager) mCtx.getSystemService(Context.AUDIO_SERVICE);
        mLastMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        LogUtils.logError("√√√", "store media volume:" + mLastMediaVolume);
    }

    /**
     * sets widget.
     * @param bottomBanner banner which the px is determined by the width of the image
     * @param soundBtn just a eliminate sound button
     * @param shortVideo short video player
     * @param playerContainer the container of the {@link android.widget.VideoView}
     * @param longVideo long video player
     * @param fBottomBanner flattened bottom banner
     */
    @Deprecated
    public void setWelcomeView(ImageView bottomBanner, ImageView soundBtn, ScaleableVideoView shortVideo, View playerContainer,
                               VideoView longVideo, ImageView fBottomBanner) {
        // This older form leaves mAdLogo unset. The show paths check mAdLogo for null, so the ad
        // logo is simply never toggled.
        this.mBottomBanner = bottomBanner;
        this.mSoundBtn = soundBtn;
        this.mShortVideoView = shortVideo;
        this.mVideoLy = playerContainer;
        this.mVideoView = longVideo;
        this.mFlattenedBanner = fBottomBanner;
    }

    /**
     * sets widget.
     *
     * @param bottomBanner banner which the px is determined by the width of the image
     * @param soundBtn     just a eliminate sound button
     * @param shortVideo   short video player
     * @param playerContainer    the container of the {@link android.widget.VideoView}
     * @param longVideo    long video player
     * @param adLogo a logo image for ad, welcome sets
     * @param fBottomBanner flattened bottom banner
     */
    public void setWelcomeView(ImageView bottomBanner, ImageView soundBtn, ScaleableVideoView shortVideo, View playerContainer,
                               VideoView longVideo, ImageView adLogo, ImageView fBottomBanner) {
        // The show paths use these views without null checks: both banners on every path, the
        // short video view for type 1, and the sound button, container and long video view for
        // type 2. Set them before showing.
        this.mBottomBanner = bottomBanner;
        this.mSoundBtn = soundBtn;
        this.mShortVideoView = shortVideo;
        this.mVideoLy = playerContainer;
        this.mVideoView = longVideo;
        this.mAdLogo = adLogo;
        this.mFlattenedBanner = fBottomBanner;
    }

    /**
     * using this method when {@link #setWelcomeView(ImageView, ImageView, ScaleableVideoView, View, VideoView,
     * ImageView, ImageView)} is invoked.
     *
     * @param bottomLy this bottom conatiner
     * @param jumpLy jump container
     * @param parentBottomId id of the default anchor of the bottom container
     * @param fBottomBannerId id of the flattened bottom banner
     * @param bannerId id of the bottom banner
     */
    public void setBottomLyAndBannerId(View bottomLy, LinearLayout jumpLy, int parentBottomId, int fBottomBannerId, int bannerId) {
        // mBottomLy and the three ids are optional, because each layout step checks for null or
        // zero. mJumpLy must be set whenever a normal bottom banner bitmap can load, since that
        // path uses it directly.
        this.mBottomLy = bottomLy;
        this.mJumpLy = jumpLy;
        this.mParentBottomId = parentBottomId;
        this.mFlattenedBannerId = fBottomBannerId;
        this.mBannerId = bannerId;
    }

    public void setOnWelcomePrepareDone(OnWelcomePrepareDone onWelcomePrepareDone) {
        this.mOnWelcomePrepareDone = onWelcomePrepareDone;
    }

    public void setModelAnimListener(ModelAnimListener modelAnimListener) {
        this.mModelAnimListener = modelAnimListener;
    }

    /**
     * These getters return values from the last entry that passed the filters. Before any show
     * they hold null or zero.
     */
    public String getWelcomeImgUrl() {
        return mWelcomeImgUrl;
    }

    public String getMt_id() {
        return mt_id;
    }

    public String getMt_name() {
        return mt_name;
    }

    public String getAcm() {
        return acm;
    }

    public int getSort() {
        return sort;
    }

    public String getmActivityOpUrl() {
        return mActivityOpUrl;
    }

    public int getWelcomeType() {
        return mWelcomeType;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    /**
     * shows a cached welcome resource, if any.
     */
    public boolean needShowWelcomeImage() {
        // Cold-start path. Any cached entry of type 0, 1 or 2 inside its time window that is not
        // marked failed may be shown.
        return showWelcome(false);
    }

    /**
     * when it's foreground.
     */
    public boolean showForegroundWelcome() {
        // Return-to-foreground path. Only image entries flagged for foreground qualify, only once
        // per server day after the first showing, and their duration is capped at 2 seconds.
        return showWelcome(true);
    }

    /**
     * method branch of {@link #needShowWelcomeImage()} and {@link
     * #showForegroundWelcome()}. if {@code forceShow} is true, only
     * image welcomes allowed in foreground are considered.
     */
    private boolean showWelcome(boolean forceShow) {
        // Reads and parses the cached list file on every call. It holds only entries whose
        // resources were downloaded.
        List<MGWelcomeData.WelcomeImageListData> cachedListData = getCachedListData(mCtx);
        // An empty cached list or an empty fetched list skips the search and falls through to
        // hiding both banners.
        if (cachedListData.size() == 0 || (mWelcomeImageListDataList == null || mWelcomeImageListDataList.size() == 0)) {
            // no list data
        } else {
            if (showAppropriateCachedData(cachedListData, forceShow)) {
                return true;
            }
        }

        // Also reached when an entry failed partway. Hiding both banners here clears any banner
        // that the failed attempt had made visible.
        mBottomBanner.setVisibility(View.GONE);
        mFlattenedBanner.setVisibility(View.GONE);
        return false;
    }

    /**
     * formats a timestamp as a day string.
     */
    private synchronized String timeStampToDay(long ts) {
        String format = "yyyy-MM-dd";
        return new SimpleDateFormat(format).format(ts);
    }

    /**
     * Compares formatted dates, not elapsed time: 23:59 and 00:01 of the next day differ though
     * only two minutes apart. ts is in milliseconds, like ServerTime.
     */
    private boolean isSameDayWith(long ts) {
        // current day
        String currentDay = timeStampToDay(ServerTime.getServerTime());
        // input ts's day
        String inputDay = timeStampToDay(ts);
        if (currentDay.equals(inputDay)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks the cached list in its stored order, start then index, and tries entries that pass the
     * filters. Once an entry of type 0, 1 or 2 passes, its branch returns true or false and later
     * entries are not tried. Changes made here to entry fields such as duration are never written
     * back to the file.
     */
    private boolean showAppropriateCachedData(final List<MGWelcomeData.WelcomeImageListData> listData, boolean forceShow) {
        for (int i = 0; i < listData.size(); i++) {
            final MGWelcomeData.WelcomeImageListData data = listData.get(i);
            if (data == null) {
                continue;
            }

            // Server time in seconds, the unit that start and end are compared in.
            long seconds = ServerTime.getServerTime() / 1000;

            /**
             * when from background, if current welcome was shown this day,
             * we move on the next welcome data.
             */
            if (forceShow) {
                // Foreground only accepts type 0 entries whose isShowForeground is the string "1".
                if (data.type != 0 || !"1".equals(data.isShowForeground)) {
                    continue;
                }

                // Skips an entry that was already shown at least once when its last showing fell
                // on today's date.
                if (data.shownTime >= 1 && isSameDayWith(data.lastShowTimestamp)) {
                    continue;
                }

                // 最多2s,可能会为0
                data.duration = data.showForegroundDuration;
                // The foreground duration replaces the normal one. 0 skips the entry, 5 becomes 2
                // and 1 stays 1. A negative value passes here and is rejected by the window check
                // below.
                if (data.duration == 0) {
                    continue;
                } else if (data.duration > 2) {
                    data.duration = 2;
                }
            }

            // 时间大于开始时间，小于结束时间
            if (data.duration < 0 || data.start > seconds || data.end <= seconds || data.isFailure) {
                continue;
            }

            // The video listeners below capture this audio manager to mute the music stream.
            final AudioManager audioManager = (AudioManager) mCtx.getSystemService(Context.AUDIO_SERVICE);
            // These tracking fields are set before the resource checks, so they can keep values
            // from an entry that later returns false.
            mWelcomeImgUrl = data.getImg();
            mt_id = data.mt_id;
            mt_name = data.mt_name;
            acm = data.acm;
            sort = data.index;
            mLogoUrl = data.bottomBannerUrl;
            mActivityOpUrl = data.getActivityOpUrl();
            // These stay 0 unless the flattened short video's dimensions are read. The style "2"
            // short video branch rejects the entry when they stay 0.
            float videoWidth = 0;
            float videoHeight = 0;

            // A style "2" short video uses the flattened banner instead of the bottom banner, and
            // the video is scaled to the screen width.
            if (data.type == 1 && "2".equals(data.shortVideoLayoutStyle)) {
                mFlattenedBanner.setVisibility(View.VISIBLE);
                mBottomBanner.setVisibility(View.GONE);

                /** get video width and height */
                try {
                    String videoUrl = data.videoUrl;
                    File videoFile = FileDiskCache.getFile(mCtx, videoUrl);
                    // videoFile exist
                    if (videoFile != null && videoFile.exists()) {
                        String videoPath = videoFile.getAbsolutePath();
                        // retrieve video whole width && height
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        String widthString;
                        String heightString;
                        try {
                            retriever.setDataSource(videoPath);
                            widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        } finally {
                            retriever.release();
                        }
                        int width = 0;
                        int height = 0;
                        if (!TextUtils.isEmpty(widthString)) {
                            width = Integer.parseInt(widthString);
                        }
                        if (!TextUtils.isEmpty(heightString)) {
                            height = Integer.parseInt(heightString);
                        }

                        // video change
                        if (width > 0 || height > 0) {
                            videoWidth = ScreenUtils.getInstance().getScreenWidth();
                            videoHeight = videoWidth / width * height;
                        }
                    }
                } catch (Exception e) {
                }

                // width height will be reset
                if (!TextUtils.isEmpty(data.bottomBannerUrl)) {
                    // placed on flattened banner view
                    if (videoHeight > ScreenUtils.getInstance().getScreenHeight()) {
                        if (mBottomLy != null && mParentBottomId != 0) {
                            if (mBottomLy.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomLy.getLayoutParams();
                                // The rule is added to the container's current params in place.
                                // Adding ABOVE again replaces any earlier ABOVE anchor, because
                                // RelativeLayout keeps one anchor per rule.
                                params.addRule(RelativeLayout.ABOVE, mParentBottomId);
                            }
                        }
                    } else {
                        if (mBottomLy != null && mFlattenedBannerId != 0) {
                            if (mBottomLy.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomLy.getLayoutParams();
                                params.addRule(RelativeLayout.ABOVE, mFlattenedBannerId);
                            }
                        }
                    }
                } else {
                    // placed on normal view
                    if (mBottomLy != null && mParentBottomId != 0) {
                        if (mBottomLy.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomLy.getLayoutParams();
                            params.addRule(RelativeLayout.ABOVE, mParentBottomId);
                        }
                    }
                }
                // The flattened banner shows only when its bitmap is already in the disk cache.
                // Nothing is downloaded here; a cache miss hides it.
                final String bottomBannerUrl = data.bottomBannerUrl;
                if (!TextUtils.isEmpty(bottomBannerUrl)) {
                    Bitmap bottomBannerBmp = BitmapDiskCache.load(mCtx, bottomBannerUrl);
                    if (bottomBannerBmp != null) {
                        mFlattenedBanner.setImageBitmap(bottomBannerBmp);
                    } else {
                        mFlattenedBanner.setVisibility(View.GONE);
                    }
                } else {
                    mFlattenedBanner.setVisibility(View.GONE);
                }
            } else {
                // All other entries use the normal bottom banner, with the container placed above
                // the default view.
                mFlattenedBanner.setVisibility(View.GONE);
                mBottomBanner.setVisibility(View.VISIBLE);
                if (mBottomLy != null && mParentBottomId != 0) {
                    if (mBottomLy.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomLy.getLayoutParams();
                        params.addRule(RelativeLayout.ABOVE, mParentBottomId);
                    }
                }
                final String bottomBannerUrl = data.bottomBannerUrl;
                if (!TextUtils.isEmpty(bottomBannerUrl)) {
                    Bitmap bottomBannerBmp = BitmapDiskCache.load(mCtx, bottomBannerUrl);
                    if (bottomBannerBmp != null) {
                        // The banner fills the screen width and keeps the bitmap's ratio. A
                        // 750x300 bitmap on a 1080 px screen gives 1080 / 750 * 300 = 432 px
                        // height.
                        int width = bottomBannerBmp.getWidth();
                        int height = bottomBannerBmp.getHeight();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBottomBanner.getLayoutParams();
                        float pxWidth = ScreenUtils.getInstance().getScreenWidth();
                        float pxHeight = pxWidth / width * height;
                        layoutParams.width = (int) pxWidth;
                        layoutParams.height = (int) pxHeight;

                        // When the banner leaves less than 45 dp of screen above it, the jump
                        // container is pinned to the parent bottom; otherwise it sits above the
                        // banner. On a 1920 px screen a 432 px banner takes the second branch.
                        if (pxHeight > (ScreenUtils.getInstance().getScreenHeight()
                                - ScreenUtils.getInstance().dpToPx(45))) {
                            RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) mJumpLy.getLayoutParams();
                            ly.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        } else {
                            RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) mJumpLy.getLayoutParams();
                            ly.addRule(RelativeLayout.ABOVE, mBannerId);
                        }

                        // The bitmap set below is the scaled and possibly cut copy that
                        // transferImageWithMatrix returns, not the loaded one.
                        mBottomBanner.setLayoutParams(layoutParams);
                        mBottomBanner.setVisibility(View.VISIBLE);
                        // 裁剪
                        mBottomBanner.setImageBitmap(transferImageWithMatrix(bottomBannerBmp, pxWidth, pxHeight));
                    } else {
                        mBottomBanner.setVisibility(View.GONE);
                    }
                } else {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

            // The type is set before its resources are checked, so the stop methods act on it even
            // when this entry returns false.
            mWelcomeType = data.type;

            // Cleared for each entry reaching the switch. The video prepare callbacks set it true
            // after their first run, so a showing is reported and counted once.
            mOnceLocker = false;

            switch (mWelcomeType) {
                case 0: {
                    final String resourceUrl = data.getImg();
                    // An invalid cached image is deleted, and the method returns false without
                    // trying later entries.
                    if (!BitmapDiskCache.isCacheValid(mCtx, resourceUrl)) {
                        BitmapDiskCache.delete(mCtx, resourceUrl);
                        return false;
                    }

                    // The load result is used directly, because the validity check just above has
                    // passed.
                    Bitmap bitmap = BitmapDiskCache.load(mCtx, resourceUrl);
                    mModelView.setImageBitmap(bitmap);

                    // show ad logo
                    if (mAdLogo != null && data.isAd()) {
                        mAdLogo.setVisibility(View.VISIBLE);
                    } else if (mAdLogo != null && !data.isAd()) {
                        mAdLogo.setVisibility(View.GONE);
                    }

                    if (mOnWelcomePrepareDone != null) {
                        // duration is in seconds here. 3 gives 3000 ms, 0 gives the 3000 ms
                        // default, and in foreground the value is at most 2000 ms.
                        mOnWelcomePrepareDone.onPrepareDone(getDefaultImageDuration(data.duration * 1000));
                    }
                    // An image showing is counted at once. The video paths count it only when
                    // playback prepares.
                    increaseShownTime(mCtx, data.mt_id);

                    if (mModelAnimListener != null) {
                        mModelAnimListener.onModelAnimReady(data);
                    }

                    return true;
                }

                case 1: {
                    // A short video needs both a url and a cached file. If the file is missing,
                    // the cache entry for the url is deleted and the method returns false.
                    if (TextUtils.isEmpty(data.videoUrl)) {
                        return false;
                    }
                    String videoUrl = data.videoUrl;
                    if (!FileDiskCache.exists(mCtx, videoUrl)) {
                        FileDiskCache.delete(mCtx, data.videoUrl);
                        return false;
                    }
                    final File videoFile = FileDiskCache.getFile(mCtx, videoUrl);
                    mShortVideoView.setVisibility(View.VISIBLE);

                    // show ad logo
                    if (mAdLogo != null && data.isAd()) {
                        mAdLogo.setVisibility(View.VISIBLE);
                    } else if (mAdLogo != null && !data.isAd()) {
                        mAdLogo.setVisibility(View.GONE);
                    }

                    // set scaletype
                    if ("2".equals(data.shortVideoLayoutStyle)) {
                        mShortVideoView.setScaleType(ScaleableVideoView.ScaleType.TOP);
                    } else {
                        mShortVideoView.setScaleType(ScaleableVideoView.ScaleType.CENTER_CROP);
                    }
                    final String videoPath = videoFile.getAbsolutePath();
                    // change size
                    if ("2".equals(data.shortVideoLayoutStyle)) {
                        // A style "2" video without readable dimensions rejects the entry before
                        // any playback setup.
                        if (videoHeight <= 0 || videoWidth <= 0) {
                            return false;
                        }
                        mShortVideoView.scaleVideo(videoPath, (int)videoWidth, (int)videoHeight);
                    } else {
                        int deviceWidth = ScreenUtils.getInstance().getScreenWidth();
                        int deviceHeight = ScreenUtils.getInstance().getScreenHeight();
                        mShortVideoView.scaleVideo(videoPath, deviceWidth, deviceHeight);
                    }
                    // Posted to the view's message queue, so the path and listener are set after
                    // this method has already returned true.
                    mShortVideoView.post(new Runnable() {
                        @Override
                        public void run() {
                            mShortVideoView.setVideoPath(videoPath);

                            mShortVideoView.setListener(new ScaleableVideoView.MediaPlayerListener() {

                                @Override
                                public void onVideoPrepared(MediaPlayer mp) {
                                    // mOnceLocker stops repeated prepare callbacks from reporting
                                    // or counting a second time.
                                    if (!mOnceLocker) {
                                        // The music stream is muted for the short video.
                                        // stopVideoIfNeed later restores the volume saved in the
                                        // constructor.
                                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                                        final int duration = getVideoDuration(data.duration, mShortVideoView.getDuration());
                                        // Loops when the configured time outlasts the clip.
                                        // Duration 5 on a 3000 ms clip gives 5000 ms and loops; 0
                                        // gives the clip's 3000 ms and plays once.
                                        if (duration > mShortVideoView.getDuration()) {
                                            mp.setLooping(true);
                                        } else {
                                            mp.setLooping(false);
                                        }

                                        if (mOnWelcomePrepareDone != null) {
                                            mOnWelcomePrepareDone.onPrepareDone(duration);
                                        }

                                        increaseShownTime(mCtx, data.mt_id);

                                        mOnceLocker = true;
                                    }
                                }

                                @Override
                                public void onVideoEnd() {
                                    // An end before any successful prepare is reported as -1.
                                    // After a prepare, only the log line below is written.
                                    if (!mOnceLocker) {
                                        Log.e("\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a", "video has ended with an error");

                                        if (mOnWelcomePrepareDone != null) {
                                            mOnWelcomePrepareDone.onPrepareDone(-1);
                                        }
                                    }

                                    Log.e("\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a", "video has ended.");
                                }

                            });
                        }
                    } );

                    // Fires before the video prepares, because the player setup above is only
                    // posted.
                    if (mModelAnimListener != null) {
                        mModelAnimListener.onModelAnimReady(data);
                    }

                    return true;
                }

                case 2: {
                    if (TextUtils.isEmpty(data.videoUrl)) {
                        return false;
                    }
                    // A long video entry also needs its cover image in the cache. The image goes
                    // into the model view alongside the video container.
                    Bitmap bitmap = BitmapDiskCache.load(mCtx, data.getImg());
                    if (bitmap == null) {
                        BitmapDiskCache.delete(mCtx, data.getImg());
                        return false;
                    }

                    mModelView.setImageBitmap(bitmap);

                    String videoUrl = data.videoUrl;
                    if (!FileDiskCache.exists(mCtx, videoUrl)) {
                        FileDiskCache.delete(mCtx, data.videoUrl);
                        return false;
                    }

                    // get video
                    File videoFile = FileDiskCache.getFile(mCtx, data.videoUrl);

                    // The sound button starts unselected with music muted. Selecting it restores
                    // mLastMediaVolume; unselecting saves the current level and mutes again.
                    mSoundBtn.setVisibility(View.VISIBLE);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    mSoundBtn.setSelected(false);
                    mSoundBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mSoundBtn.isSelected()) {
                                mLastMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                mSoundBtn.setSelected(false);
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                            } else {
                                mSoundBtn.setSelected(true);
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mLastMediaVolume, 0);
                            }
                        }
                    });
                    mVideoLy.setVisibility(View.VISIBLE);

                    // show ad logo
                    if (mAdLogo != null && data.isAd()) {
                        mAdLogo.setVisibility(View.VISIBLE);
                    } else if (mAdLogo != null && !data.isAd()) {
                        mAdLogo.setVisibility(View.GONE);
                    }

                    String videoPath = videoFile.getAbsolutePath();

                    mVideoView.setVideoPath(videoPath);
                    // Starts playback and picks looping the same way as the short video. An
                    // IllegalStateException skips reporting and counting and leaves mOnceLocker
                    // false.
                    mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            if (!mOnceLocker) {
                                try {
                                    mp.start();

                                    final int duration = getVideoDuration(data.duration, mVideoView.getDuration());
                                    if (duration > mVideoView.getDuration()) {
                                        mp.setLooping(true);
                                    } else {
                                        mp.setLooping(false);
                                    }

                                    if (mOnWelcomePrepareDone != null) {
                                        mOnWelcomePrepareDone.onPrepareDone(duration);
                                    }

                                    increaseShownTime(mCtx, data.mt_id);

                                    mOnceLocker = true;
                                } catch (IllegalStateException e) {
                                    Log.e("\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a", "IllegalStateException:" + e.toString());
                                }
                            }
                        }

                    });

                    // Any play error reports -1 and sends a tracking event with the entry's ids
                    // and video url. Returning true marks the error as handled by this listener.
                    mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Log.e("\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a", "video play error: what:" + what + " ,extra:" + extra);

                            if (mOnWelcomePrepareDone != null) {
                                mOnWelcomePrepareDone.onPrepareDone(-1);
                            }

                            Map<String, Object> params = new HashMap<String, Object>();
                            // Reads the instance fields, which still describe this entry unless
                            // showWelcome has run again since.
                            params.put("mt_id", mt_id);
                            params.put("mt_name", mt_name);
                            params.put("type", mWelcomeType);
                            params.put("videoUrl", data.videoUrl);

                            LegacyAnalytics.getInstance().trackEventWithParams("91104", params);

                            return true;
                        }

                    });

                    if (mModelAnimListener != null) {
                        mModelAnimListener.onModelAnimReady(data);
                    }

                    return true;
                }

                // Unknown types leave the switch, and the loop goes on to the next entry.
                default:
                    break;
            }
        }

        // No entry of a known type passed the filters.
        return false;
    }

    /**
     * 使用图片剪切，按比例缩放到指定大小并截取
     */
    public Bitmap transferImageWithMatrix(Bitmap bitmap, float newWidth, float newHeight) {
        // 图片源
        Bitmap resourceBmp = bitmap;
        // 获得图片的宽高
        float oldWidth = resourceBmp.getWidth();
        // Scales the bitmap to newWidth x newHeight. If the result is taller than the screen, only
        // the bottom slice of screen height is kept.
        float oldHeight = resourceBmp.getHeight();

        // 计算缩放比例
        float scaleWidth = (int) newWidth / oldWidth;
        // Target sizes are truncated to int before dividing, so the scale matches the int pixel
        // sizes used later. For example, 432.7 / 300 is computed as 432 / 300 = 1.44.
        float scaleHeight = (int) newHeight / oldHeight;

        int pxWidth = (int)newWidth;
        int pxHeight = (int)newHeight;

        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // The scale factors set the new bitmap's size. The createBitmap call below also smooths
        // the result with filtering.
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newBitmap = Bitmap.createBitmap(resourceBmp, 0, 0, (int)oldWidth, (int)oldHeight, matrix, true);
        // The source bitmap is recycled unless it was returned as is, so callers must not draw it
        // again.
        if (newBitmap != resourceBmp) {
            resourceBmp.recycle();
        }

        float deviceHeight = ScreenUtils.getInstance().getScreenHeight();

        // The cut starts at the overflow in pixels. newHeight 2100 on a 1920 px screen starts the
        // slice at y = 180 and keeps 1920 rows, which keeps the bottom of the image.
        if (newHeight > deviceHeight) {
            // 获得剪切的参数
            int yAxis = (int)(newHeight - deviceHeight);
            // 重新开始剪切
            Bitmap cutBitmap = Bitmap.createBitmap(newBitmap, 0, yAxis, pxWidth, (int)deviceHeight, null, true);
            return cutBitmap;
        }

        return newBitmap;
    }

    /**
     * currently does nothing.
     */
    public void startLongVideoifNeed() {
        if (mWelcomeType == 2 && mVideoView != null) {

        }
    }

    /**
     * stops the playing video and restores the media volume.
     */
    public void stopVideoIfNeed() {
        // The short video is stopped without an isPlaying check; the long video is stopped only
        // while it plays.
        if (mWelcomeType == 1) {
            if (mShortVideoView != null)
                mShortVideoView.stop();
        } else if (mWelcomeType == 2) {
            if (mVideoView != null && mVideoView.isPlaying())
                mVideoView.stopPlayback();
        }

        // rollback volume change
        final AudioManager audioManager = (AudioManager) mCtx.getSystemService(Context.AUDIO_SERVICE);
        // The volume is written back at most once per instance, whatever the entry type, so an
        // image welcome also restores the constructor's level.
        if (!mHasRestoreVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mLastMediaVolume, 0);
            mHasRestoreVolume = true;

            LogUtils.logError("√√√", "set media volume:" + mLastMediaVolume);
        }
    }

    /**
     * stops the playing video.
     *
     * @return true if the welcome is a video, otherwise false.
     */
    public boolean videoStopIfNeeded() {
        // Stops playback but leaves the volume alone. The return value only says whether the entry
        // type is a video, not whether anything was playing.
        if (mWelcomeType == 2) {
            if (mVideoView != null && mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
            }
            return true;
        } else if (mWelcomeType == 1) {
            if (mShortVideoView != null) {
                mShortVideoView.stop();
            }
            return true;
        }
        return false;
    }

    /**
     * Holds the most recently started cleanup task. Each handleDataList call replaces it, and
     * earlier threads keep running.
     */
    private static HandleDataListRunnable mHandleDataListRunnable;

    /**
     * Skips null or empty input. Otherwise it starts a new minimum-priority thread per call, so
     * two calls can clean at the same time; sDownloadLock still keeps downloads one at a time.
     */
    public static void handleDataList(Context ctx, List<MGWelcomeData.WelcomeImageListData> listDatas) {
        if (listDatas == null || listDatas.size() == 0) {
            return;
        }
        // Keeps the application context, so the thread does not hold on to an activity.
        mHandleDataListRunnable = new HandleDataListRunnable(ctx.getApplicationContext(), listDatas);
        LogUtils.logErrorDefault("√√√ start handle data");
        Thread handlerThread = new Thread(mHandleDataListRunnable);
        handlerThread.setPriority(Thread.MIN_PRIORITY);
        handlerThread.start();
    }

    private static class HandleDataListRunnable implements Runnable {

        /**
         * android application context.
         */
        private Context mCtx;

        private List<MGWelcomeData.WelcomeImageListData> listDatas;

        /**
         * Matches by mt_id. List rows with a null mt_id never match, so a cached entry whose mt_id
         * is null is always treated as missing from the list.
         */
        private boolean isUrlInList(List<MGWelcomeData.WelcomeImageListData> list, MGWelcomeData.WelcomeImageListData data) {
            if (list == null || data == null) {
                return false;
            }

            for (int i = 0; i < list.size(); i++) {
                MGWelcomeData.WelcomeImageListData temp = list.get(i);
                if (temp == null || temp.mt_id == null) {
                    continue;
                }
                if (temp.mt_id.equals(data.mt_id)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * @param context android application context
         * @param listDatas all welcome image data to be handled
         */
        public HandleDataListRunnable(Context context, List<MGWelcomeData.WelcomeImageListData> listDatas) {
            this.listDatas = listDatas;
            this.mCtx = context;
        }

        @Override
        public void run() {
            // A null list leaves nothing to clean or fetch; handleDataList already rejects empty
            // lists.
            if (listDatas == null) {
                return;
            }

            /**
             * first we delete the expired resources.
             */
            LogUtils.logErrorDefault("√√√ cleaning expired...");
            // Pass one: entries whose end has passed lose their image, their video and their
            // cached list row. Their banner bitmap stays in the disk cache.
            for (int i = 0; i < listDatas.size(); i++) {
                MGWelcomeData.WelcomeImageListData data = listDatas.get(i);
                long timeInSecond = ServerTime.getServerTime() / 1000;
                // delete
                if (data.end <= timeInSecond) {
                    BitmapDiskCache.delete(mCtx, data.getImg());
                    FileDiskCache.delete(mCtx, data.videoUrl);
                    deleteFromCachedList(mCtx, data.mt_id);
                }
            }
            LogUtils.logErrorDefault("√√√ done");

            /**
             * delete cached data which the list does not contain.
             */
            LogUtils.logErrorDefault("√√√ cleaning deletes...");
            // Pass two: cached rows whose mt_id is missing from the new list are removed with
            // their files. Cached ids a and b with new ids b and c removes a.
            final List<MGWelcomeData.WelcomeImageListData> cached = getCachedListData(mCtx);
            for (int i = 0; i < cached.size(); i++) {
                MGWelcomeData.WelcomeImageListData data = cached.get(i);
                if (isUrlInList(listDatas, data) == false) {
                    BitmapDiskCache.delete(mCtx, data.getImg());
                    FileDiskCache.delete(mCtx, data.videoUrl);
                    deleteFromCachedList(mCtx, data.mt_id);
                }
            }
            LogUtils.logErrorDefault("√√√ done");

            // Release builds download every unexpired entry with fromWifi true, so long videos are
            // fetched too. Other builds choose by network type and never fetch long videos.
            if (MGInfo.isRelease()) {
                for (int i = 0; i < listDatas.size(); i++) {
                    MGWelcomeData.WelcomeImageListData data = listDatas.get(i);
                    long timeInSecond = ServerTime.getServerTime() / 1000;
                    if (data.end > timeInSecond) {
                        downloadResource(mCtx, data, true);
                    }
                }
            } else {
                // With network type 1, only the first unexpired entry is downloaded and the thread
                // returns. Later entries wait for the next handleDataList call.
                if (MGInfo.getNetworkType() == 1) {
                    for (int i = 0; i < listDatas.size(); i++) {
                        MGWelcomeData.WelcomeImageListData data = listDatas.get(i);
                        long timeInSecond = ServerTime.getServerTime() / 1000;
                        if (data.end > timeInSecond) {
                            downloadResource(mCtx, data, false);
                            // download one at one time
                            return;
                        }
                    }
                } else {
                    // download the resources that end or start within a day
                    for (int i = 0; i < listDatas.size(); i++) {
                        MGWelcomeData.WelcomeImageListData data = listDatas.get(i);
                        long timeInSecond = ServerTime.getServerTime() / 1000;
                        // The window is 86400 seconds. With now at 1000, an entry ending at 50000
                        // qualifies. An entry starting at 100000 with a far end does not. The
                        // start test also holds for entries that have already started.
                        if (((data.end > timeInSecond) && (data.end <= (timeInSecond + 24 * 60 * 60)))
                                || (data.start <= timeInSecond + 24 * 60 * 60)) {
                            downloadResource(mCtx, data, false);
                        }
                    }
                }
            }
        }

    }

    /**
     * Held for the whole download of one entry, including the blocking image fetches.
     */
    private static final Object sDownloadLock = new Object();

    /**
     * Downloads run one at a time on a separate lock; cache-list updates take the class lock.
     * Steps run in this order: bottom banner, then the video for types 1 and 2, then the main
     * image. The entry is listed once its image or video is on disk.
     */
    private static void downloadResource(final Context ctx, final MGWelcomeData.WelcomeImageListData data, boolean fromWifi) {
        synchronized (sDownloadLock) {
            downloadResourceLocked(ctx, data, fromWifi);
        }
    }

    /**
     * Runs on the cleanup thread. Image fetches block here through Picasso get, while the video
     * fetch goes to the download scheduler and completes later through its listener.
     */
    private static void downloadResourceLocked(final Context ctx, final MGWelcomeData.WelcomeImageListData data, boolean fromWifi) {
        if (data == null) {
            return;
        }

        // These flags mark a resource that was already on disk before this call. They decide
        // whether the entry is relisted at the end.
        boolean imageOk = false;
        boolean videoOk = false;

        // download bottom banner
        final String bottomBannerUrl = data.bottomBannerUrl;
        if (!TextUtils.isEmpty(bottomBannerUrl)) {
            // A banner failure is only logged. It does not stop the video or image steps and does
            // not affect listing.
            if (!BitmapDiskCache.isCacheValid(ctx, bottomBannerUrl)) {
                LogUtils.logErrorDefault("" + "√√√ start download banner:" + bottomBannerUrl);
                Bitmap bitmap = null;
                try {
                    // Picasso get blocks until the bitmap loads or fails. An exception is printed
                    // and treated as a failed download.
                    bitmap = Picasso.with(ctx).load(bottomBannerUrl).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    LogUtils.logErrorDefault("" + "√√√  download banner:" + bottomBannerUrl + " succeed.");
                    BitmapDiskCache.save(ctx, bottomBannerUrl, bitmap);
                } else {
                    LogUtils.logErrorDefault("" + "√√√  download banner:" + bottomBannerUrl + " failed.");
                }
            }
        }

        switch (data.type) {
            case 0:
                break;
            case 2:
                // long video resources are skipped entirely unless fromWifi is set
                if (!fromWifi) {
                    return;
                }
                // fall through
            case 1:
                final String videoUrl = data.videoUrl;
                if (!TextUtils.isEmpty(videoUrl) && !FileDiskCache.exists(ctx, videoUrl)) {
                    LogUtils.logErrorDefault("" + "√√√ start download video:" + videoUrl);

                    // Shared scheduler from the download manager. Its options are set again before
                    // every video request.
                    DownloadScheduler downloadScheduler =
                            DownloadManager.getInstance(ctx).getScheduler();

                    downloadScheduler.setOptions(new DownloadOptions(false, 1001));

                    // The url is passed as both of the first two arguments, and the target is
                    // FileDiskCache's path for that url.
                    DownloadRequest downloadRequest =
                            new DownloadRequest(videoUrl,
                                    videoUrl,
                                    FileDiskCache.getFilePath(ctx, videoUrl),
                                    "");

                    downloadScheduler.download(downloadRequest, new DownloadListener2() {
                        @Override
                        public void onDownloadComplete(String url, String filePath) {
                            LogUtils.logErrorDefault("" + "√√√  download video:" + videoUrl + " succeed.");
                            // The list update is posted through Queues rather than called in the
                            // download callback. addToCachedList is synchronized either way.
                            Queues.currentOrMainQueue().async(new Runnable() {
                                @Override
                                public void run() {
                                    addToCachedList(ctx, data);
                                }
                            });
                        }

                        @Override
                        public void onDownloadFail(String url, DownloadError error) {
                            LogUtils.logErrorDefault("" + "√√√  download video:" + videoUrl + " failed.");
                        }

                        @Override
                        public void onDownloadUpdate(String url, float percent, long downloaded, long total) {

                        }
                    });
                } else if (FileDiskCache.exists(ctx, videoUrl)) {
                    // A video already in the cache before this call marks the entry for relisting.
                    videoOk = true;
                }
                break;
            default:
                return;
        }

        // The main image is fetched for all three types. An entry whose video failed but whose
        // image loaded is still listed.
        final String resourceUrl = data.getImg();

        if (!TextUtils.isEmpty(resourceUrl) && !BitmapDiskCache.isCacheValid(ctx, resourceUrl)) {
            LogUtils.logErrorDefault("" + "√√√ start download " + resourceUrl);
            Bitmap bitmap = null;
            try {
                bitmap = Picasso.with(ctx).load(resourceUrl).get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                LogUtils.logErrorDefault("" + "√√√  download " + resourceUrl + " succeed.");
                BitmapDiskCache.save(ctx, resourceUrl, bitmap);
                // Listed right after a fresh image download. imageOk stays false here, so the step
                // at the end does not add the entry again.
                addToCachedList(ctx, data);
            } else {
                LogUtils.logErrorDefault("" + "√√√  download " + resourceUrl + " failed.");
            }
        } else if (BitmapDiskCache.isCacheValid(ctx, resourceUrl)) {
            // An image already in the cache counts like a fresh one for relisting.
            imageOk = true;
        }

        // update the cached list when a resource is already cached
        if (imageOk || videoOk) {
            // Rewrites the entry to refresh its fields and cachedTime, even when nothing new was
            // fetched.
            addToCachedList(ctx, data);
        }
    }

    /**
     * Upserts the entry into the file list by mt_id. It keeps the failure flag and show counters
     * of the stored row, re-sorts by start then index, and rewrites the file. An entry with an
     * empty mt_id is always appended as a new row.
     */
    private static synchronized void addToCachedList(final Context ctx, MGWelcomeData.WelcomeImageListData data) {
        final List<MGWelcomeData.WelcomeImageListData> cachedData = getCachedListData(ctx);
        long seconds = ServerTime.getServerTime() / 1000;
        // cachedTime is set on the passed object itself, so the caller's entry changes too.
        data.cachedTime = seconds;
        boolean found = false;
        for (int i = 0; i < cachedData.size(); i++) {
            MGWelcomeData.WelcomeImageListData cachedWelcomeImageListData = cachedData.get(i);
            if (!TextUtils.isEmpty(data.mt_id) && data.mt_id.equals(cachedWelcomeImageListData.mt_id)) {

                // remain the failure, shownTime and lastShownTimestamp status.
                boolean expectFailStatus = cachedWelcomeImageListData.isFailure;
                int shownTime = cachedWelcomeImageListData.shownTime;
                long lastShownTimestamp = cachedWelcomeImageListData.lastShowTimestamp;

                data.isFailure = expectFailStatus;
                data.shownTime = shownTime;
                data.lastShowTimestamp = lastShownTimestamp;

                // 在有更新后, 再处理isFailure属性.
                if (data.showTime == 0) {
                    data.isFailure = false;
                } else if (data.showTime > data.shownTime) {
                    data.isFailure = false;
                }

                cachedData.set(i, data);
                found = true;
                break;
            }
        }
        if (!found) {
            cachedData.add(data);
        }

        // sort the list data
        Collections.sort(cachedData, new Comparator<MGWelcomeData.WelcomeImageListData>() {

            @Override
            public int compare(MGWelcomeData.WelcomeImageListData lhs, MGWelcomeData.WelcomeImageListData rhs) {
                // Sorts by ascending start, with ties broken by ascending index.
                // showAppropriateCachedData tries entries in this order. Start 100 with index 2
                // comes before start 100 with index 5, and after start 90 with index 9.
                if (lhs.start < rhs.start) {
                    return -1;
                } else if (lhs.start == rhs.start) {
                    // the welcome data priority
                    if (lhs.index < rhs.index) {
                        return -1;
                    } else if (lhs.index == rhs.index) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    return 1;
                }
            }

        });

        writeCachedFile(ctx, cachedData);
        LogUtils.logErrorDefault("" + "√√√ write to cached:" + data.getImg());
    }

    /**
     * Raises shownTime for the first row with this mt_id, records the millisecond server time and
     * marks the row failed once the count reaches showTime; a showTime of 0 never marks it. With
     * showTime 2, the second showing sets isFailure and the entry is skipped afterwards. The file
     * is rewritten even when no row matched.
     */
    private static synchronized void increaseShownTime(final Context ctx, String mt_id) {
        if (TextUtils.isEmpty(mt_id)) {
            return;
        }
        final List<MGWelcomeData.WelcomeImageListData> cachedData = getCachedListData(ctx);
        for (MGWelcomeData.WelcomeImageListData data : cachedData) {
            if (mt_id.equals(data.mt_id)) {
                data.shownTime += 1;
                data.lastShowTimestamp = ServerTime.getServerTime();
                // if showTime is zero, play unlimited
                if (data.showTime == 0) {
                    data.isFailure = false;
                    // if shown time >= showTime, stop playing
                } else if (data.shownTime >= data.showTime) {
                    data.isFailure = true;
                }
                break;
            }
        }
        writeCachedFile(ctx, cachedData);
    }

    /**
     * Removes only the first row with this mt_id and rewrites the file. An empty id changes
     * nothing.
     */
    private static synchronized void deleteFromCachedList(final Context ctx, String mtId) {
        if (TextUtils.isEmpty(mtId)) {
            return;
        }

        final List<MGWelcomeData.WelcomeImageListData> cachedData = getCachedListData(ctx);
        Iterator<MGWelcomeData.WelcomeImageListData> iter = cachedData.iterator();
        while (iter.hasNext()) {
            MGWelcomeData.WelcomeImageListData welcomeImageListData = iter.next();
            final String mt_id = welcomeImageListData.mt_id;
            if (mtId.equals(mt_id)) {
                iter.remove();
                break;
            }
        }
        writeCachedFile(ctx, cachedData);
    }

    /**
     * Removes one entry's image, video and list row. Each file delete is skipped when the context
     * is null or its url is empty. The list row is removed by mt_id on its own.
     */
    public static synchronized void deleteCacheData(final Context ctx, String mtId, final String imgUrl, final String videoUrl) {
        if (ctx != null && !TextUtils.isEmpty(imgUrl))
            BitmapDiskCache.delete(ctx, imgUrl);

        if (ctx != null && !TextUtils.isEmpty(videoUrl))
            FileDiskCache.delete(ctx, videoUrl);

        deleteFromCachedList(ctx, mtId);
    }

    /**
     * Overwrites the private file with the whole list wrapped in ListDatasWrapper. getBytes uses
     * the platform charset, which is UTF-8 on Android and matches readCachedFile. Exceptions and
     * Errors are logged and swallowed, so callers cannot tell that a write failed.
     */
    private static synchronized void writeCachedFile(final Context ctx, final List<MGWelcomeData.WelcomeImageListData> cachedData) {
        FileOutputStream fos = null;
        try {
            ListDatasWrapper listDatasWrapper = new ListDatasWrapper(cachedData);
            String cachedDataStr = getGson().toJson(listDatasWrapper);
            fos = ctx.openFileOutput(KEY_WELCOME_IMAGE_LIST, Context.MODE_PRIVATE);
            fos.write(cachedDataStr.getBytes());
            fos.flush();
        } catch (Exception | Error e) {
            LogUtils.logErrorDefault("write cache file failed.");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Reads the whole file in 4 KB chunks and decodes it as UTF-8. A missing file or any failure
     * gives an empty string, which getCachedListData treats as no cached entries.
     */
    private static synchronized String readCachedFile(final Context ctx) {
        BufferedInputStream bis = null;
        try {
            FileInputStream fis = ctx.openFileInput(KEY_WELCOME_IMAGE_LIST);
            bis = new BufferedInputStream(fis);
            byte data[] = new byte[1024 * 4];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int count;
            while ((count = bis.read(data)) != -1) {
                bos.write(data, 0, count);
            }
            return bos.toString("UTF-8");
        } catch (Exception | Error e) {
            LogUtils.logErrorDefault("read cache file failed.");
        } finally {
            if (null != bis) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
        }
        return "";
    }

    /**
     * 欢迎页资源缓存文件json
     */
    private static class ListDatasWrapper {
        /**
         * Gson maps this field by its name, so the name is part of the stored file's format.
         */
        private List<MGWelcomeData.WelcomeImageListData> listDatas;

        public ListDatasWrapper(List<MGWelcomeData.WelcomeImageListData> listDatas) {
            this.listDatas = listDatas;
        }

        public List<MGWelcomeData.WelcomeImageListData> getListDatas() {
            return listDatas;
        }
    }

    /**
     * 获取已经缓存的数据
     */
    public static List<MGWelcomeData.WelcomeImageListData> getCachedListData(final Context ctx) {
        // Returns a newly parsed list on each call, so callers edit their own copy and must pass
        // it to writeCachedFile to keep changes. Malformed JSON is logged and gives an empty list.
        List<MGWelcomeData.WelcomeImageListData> data = new ArrayList<MGWelcomeData.WelcomeImageListData>();
        String parsedData = readCachedFile(ctx);
        if (!TextUtils.isEmpty(parsedData)) {
            ListDatasWrapper wrapper = null;
            try {
                wrapper = getGson().fromJson(parsedData, ListDatasWrapper.class);
            } catch (JsonSyntaxException e) {
                LogUtils.logErrorDefault("" + e.getMessage());
            }
            if (wrapper != null) {
                data = wrapper.getListDatas();
            }
        }
        return data;
    }

    /**
     * Fetched on first use without locking. Both the cleanup thread and the main thread can reach
     * it.
     */
    private static Gson getGson() {
        if (mGson == null) {
            mGson = AppGlobals.getGson();
        }
        return mGson;
    }

    /**
     * whether the screen height is at least twice the screen width.
     *
     * @return a full screen display device if true
     */
    public static boolean isFullScreenDisplay() {
        // A 1080x2160 screen gives 2.0 and returns true; 1080x1920 gives about 1.78 and returns
        // false.
        float width = ScreenUtils.getInstance().getScreenWidth();
        float height = ScreenUtils.getInstance().getScreenHeight();
        return (height / width) >= 2.0f;
    }

    /**
     * returns 3000 ms when the given duration is 0.
     */
    private int getDefaultImageDuration(int duration) {
        // Takes milliseconds. Image entries pass duration * 1000, so only a configured 0 reaches
        // the default.
        if (duration == 0) {
            return 3000;
        }
        return duration;
    }

    /**
     * Takes the configured seconds and the player's length in ms. 0 returns the video's own
     * length; otherwise seconds are converted to ms, so 4 gives 4000.
     */
    private int getVideoDuration(int duration, int videoDuration) {
        if (duration == 0) {
            return videoDuration;
        }
        return duration * 1000;
    }

}
