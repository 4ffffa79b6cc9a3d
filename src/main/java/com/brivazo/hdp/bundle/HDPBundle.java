/*
 * Keeps downloadable web-page bundles (.amr archives) on the device and maps page URLs to local
 * files. An init call unpacks the archives packaged in assets when the app version changes, then
 * asks a config delegate for the server's bundle list. configFetchSuccess compares that list with
 * the installed bundles, downloads what is newer, and once the last download finishes unpacks
 * everything into the cache. Lookups such as getHtmlPath then find the first bundle that owns a
 * page and is in effect at a given time. All time-window checks use the server time in seconds.
 * State is shared across several background threads through plain fields such as downloading,
 * dowloadingSize and needUpdateBundleMap.
 */
package com.brivazo.hdp.bundle;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixronex.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brivazo.download.core.DownloadError;
import com.brivazo.download.core.DownloadListener2;
import com.brivazo.download.core.DownloadManager;
import com.brivazo.download.core.request.DownloadRequest;
import com.brivazo.hdp.bundle.callback.BundleConfigDelegate;
import com.brivazo.hdp.bundle.callback.DefaultBundleConfigFetcher;
import com.brivazo.hdp.bundle.callback.HDPBundleCallback;
import com.brivazo.hdp.bundle.callback.UICallback;
import com.brivazo.hdp.bundle.entity.BundleInfo;
import com.brivazo.hdp.bundle.entity.BundleListener;
import com.brivazo.hdp.bundle.entity.BundleUnzipResult;
import com.brivazo.hdp.bundle.entity.CallbackResult;
import com.brivazo.hdp.bundle.entity.CheckUpdateData;
import com.brivazo.hdp.bundle.entity.IdVersion;
import com.brivazo.hdp.bundle.entity.PostData;
import com.brivazo.hdp.bundle.help.HDPUrlHelp;
import com.brivazo.hdp.bundle.manager.BundleInfoManager;
import com.brivazo.hdp.bundle.manager.CacheManager;
import com.brivazo.hdp.bundle.tracker.Tracker;
import com.brivazo.hdp.bundle.util.CacheUtil;
import com.brivazo.hdp.bundle.util.TestCallback;
import com.brivazo.hdp.bundle.util.ZipUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * manage all the params relate to bundles such as download bundle configs,download bundles and so on
 */
public class HDPBundle {
    private static final String TAG = "HDPBundle";

    /**
     * Event key sent through the tracker, without sampling, each time a bundle archive finishes
     * downloading.
     */
    public static final String HDP_BUNDLE_INSTALL_COUNT = "h5_20040";
    /**
     * Event key for the sampled install decisions sent by doCollectHDPBundle; install is 0 for a
     * scheduled update and 1 for a timestamp refresh.
     */
    public static final String HDP_BUNDLE_INSTALL = "h5_20041";

    private static final Gson gson;

    /**
     * Set by beginUnZip and cleared by onUnZipDone4PreBundles; isBundleUpdating reports it.
     */
    protected boolean zipping = false;
    /**
     * Set on the fetch thread before the config request and cleared by configFetchSuccess when
     * nothing needs downloading, by configFetchFail, or by handleAllDownloadDone. While it is set,
     * updateBundle and updateBundleForce start no new fetch.
     */
    protected boolean downloading = false;
    /**
     * Number of downloads still outstanding. configFetchSuccess sets it, and each onDownloadDone
     * call decrements it; the call that brings it to 0 starts the unpack step.
     */
    protected int dowloadingSize = 0;
    /**
     * Server-independent wall-clock seconds of the last throttled refresh in updateBundle; -1
     * means none yet.
     */
    protected long updateTime = -1;
    /**
     * Server clock in seconds, -1 until the first successful config fetch or setCurrentServerTime.
     * It is the "now" for every online/effective/offline window check and for the default lookup
     * timestamp.
     */
    protected long currentServerTime = -1;

    /**
     * Bundles chosen for download, keyed by folder name "hdp_<id>_<version>". getNeedUpdateBundles
     * replaces the map, and addNewBundleInfo removes each entry once it is installed.
     */
    protected Map<String, PostData> needUpdateBundleMap = new HashMap<String, PostData>();
    protected BundleInfoManager bundleInfoManager;
    /**
     * When false, every lookup that checks it returns null. configFetchFail clears it, as does
     * configFetchSuccess when the server sends no module list.
     */
    protected boolean useOffline = true;

    protected Tracker tracker = null;

    protected static HDPBundle instance = null;

    protected String url;
    /**
     * Gates updateBundle, updateBundleForce and both getServerBundleList overloads until one of
     * the init methods has run.
     */
    protected boolean isInit = false;
    /**
     * When true, getServerBundleList sends no request at all, including the fetch that normally
     * follows unpacking the asset bundles.
     */
    protected boolean disableRequest = false;
    TestCallback testCallback = null;
    BundleConfigDelegate configDelegate = null;
    /* 每项属性说明
    * key:表示每个注册者都有一个唯一的id标识，这样支持在无回调的情况下unregister资源
    * value(BundleListener):
    *       url:配置Bundle注册地址
    *       value(HDPBundleCallback)：HDPBundle回调设置接口，用于在Bundle出现变化时响应
    *       value(BundleInfo):value中配置的HTML需要使用的Bundle资源信息（用于无离线配置情况下支持离线化）
     * */
    private HashMap<String,BundleListener> bundleRegisterMap = new HashMap<>();//注册的HDPBundle资源管理列表


    static {
        gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    }

    protected Context context;

    private HDPBundle(Context context) {
        this.context = context;
    }

    public void setCurrentServerTime(long currentTime){
        currentServerTime=currentTime;
    }

    /**
     * The first call with a non-null context creates the singleton around the application context.
     * A call with null before that returns null, and later calls ignore their argument.
     */
    public synchronized static HDPBundle getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new HDPBundle(context.getApplicationContext());
        }
        return instance;
    }

    @Deprecated
    public void init(String url) {
        init(url, null, null);
    }

    @Deprecated
    public void init(String url, Tracker tracker) {
        init(url, tracker, null);
    }

    @Deprecated
    /*url:配置拉取远程url
    * tracker:追踪器
    * urlHelp:url生成器接口，用于自定义url逻辑
    * */
    public void init(String url, Tracker tracker, HDPUrlHelp urlHelp) {
        this.tracker = tracker;
        if (this.tracker == null) {
            this.tracker = new Tracker();
        }
        // The default fetcher is built from the URL and the optional URL helper. The rest of the
        // startup matches init(BundleConfigDelegate, Tracker).
        configDelegate = new DefaultBundleConfigFetcher(url, urlHelp, context);
        isInit = true;
        // After an app install or upgrade, the whole cache is cleared and the bundles packaged in
        // assets are unpacked on a background thread. That path ends in onUnZipDone4PreBundles,
        // which starts the server fetch, so the fetch is not started here.
        if (isNewApp()) {
            new Thread() {
                @Override
                public void run() {
                    CacheManager.getInstance(context).clearAllCache();
                    bundleInfoManager = BundleInfoManager.getInstance(context);
                    initPreBundles();//需要最后结束的地方去getBundleList
                }
            }.start();
        } else {
            bundleInfoManager = BundleInfoManager.getInstance(context);
            getServerBundleList();
        }
    }

    public void init(BundleConfigDelegate configDelegate, Tracker tracker) {
        this.configDelegate = configDelegate;
        this.tracker = tracker;
        if (this.tracker == null) {
            this.tracker = new Tracker();
        }
        // A missing delegate is fatal only while logging is enabled. Otherwise startup continues,
        // and the fetch thread skips the request because the delegate is null.
        if (configDelegate == null) {
            if (LogUtils.enabled){
                throw new RuntimeException("bundle configdelegate can't be null");
            }
        }
        isInit = true;
        if (isNewApp()) {
            new Thread() {
                @Override
                public void run() {
                    CacheManager.getInstance(context).clearAllCache();
                    bundleInfoManager = BundleInfoManager.getInstance(context);
                    initPreBundles();//需要最后结束的地方去getBundleList
                }
            }.start();
        } else {
            bundleInfoManager = BundleInfoManager.getInstance(context);
            getServerBundleList();
        }
    }


    /**
     * Compares the stored versionCode and versionName with the installed package and saves the
     * current pair when they differ. It therefore returns true only once per installed version. If
     * package info is unavailable, the app is treated as not new.
     */
    private boolean isNewApp() {
        PackageInfo packageInfo = getAppVersion();
        if (packageInfo != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("hdp", Context.MODE_PRIVATE);
            if (sharedPreferences.getInt("versionCode", -1) == packageInfo.versionCode
                    && sharedPreferences.getString("versionName", "-1").equals(packageInfo.versionName)) {
                return false;
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("versionCode", packageInfo.versionCode);
            editor.putString("versionName", packageInfo.versionName);
            editor.apply();

            return true;
        }
        return false;
    }

    /**
     * Returns null if the package manager cannot find this package; isNewApp then reports false.
     */
    private PackageInfo getAppVersion() {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo;
    }

    /**
     * Unpacks every .amr file found at the asset root as a preloaded bundle; unZipBundles handles
     * a null or empty list.
     */
    private void initPreBundles() {
        List<String> fileNameList = getAmrFileNameList();
        unZipBundles(fileNameList, true);
    }

    /**
     * 获取Assets目录下的AMR文件列表
     *
     * @return AMR文件列表
     */
    public List<String> getAmrFileNameList() {
        try {
            String list[] = null;
            // Only the asset root is listed, not subfolders. Each name keeps its text without the
            // extension, so "hdp_5_2.amr" becomes "hdp_5_2", which is also the folder name used by
            // beginUnZip.
            list = context.getAssets().list("");
            final List<String> amrList = new ArrayList<String>();
            for (int i = 0; i < list.length; i++) {
                if (list[i].endsWith(".amr")) {
                    amrList.add(list[i].replace(".amr", ""));
                }
            }
            return amrList;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unpacks on a new thread and then runs onUnZipDone4PreBundles, which fetches the server list.
     * The test callback fires afterwards, or fires its failure path if anything throws.
     */
    public void unZipBundles(final List<String> zipNames, final boolean fromAssets) {
        if (zipNames == null || zipNames.size() == 0) {
            LogUtils.logDebug(TAG, "zipNames is empty");
            // With nothing to unpack, the thread that would have triggered the server fetch is
            // never started, so the asset path has to start the fetch here.
            if (fromAssets) {
                getServerBundleList();
            }
            return;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    List<BundleUnzipResult> list = beginUnZip(zipNames, fromAssets);
                    // Runs even if no archive was installed; it clears the temporary
                    // directory and starts the server fetch.
                    onUnZipDone4PreBundles();
                    if (testCallback != null) {
                        testCallback.onSuccess();
                    }
                } catch (Exception e) {
                    if (testCallback != null) {
                        testCallback.onFail();
                    }
                }
            }
        }.start();
    }

    /**
     * Runs synchronously on the caller's thread. It returns results only for archives whose
     * config.json parsed; archives that fail are deleted and left out. Each archive is unpacked
     * into the temporary cache first, checked, and only then copied into the live cache folder
     * with the same name. The bundle list is saved and registered listeners are rechecked once,
     * after the whole loop.
     */
    public List<BundleUnzipResult> beginUnZip(List<String> zipNames, boolean fromAssets) {

        List<BundleUnzipResult> list = new ArrayList<BundleUnzipResult>();
        zipping = true;
        for (int i = 0; i < zipNames.size(); i++) {
            String folderName = zipNames.get(i);
            String fileNameWithExt = folderName + ".amr";
            try {
                // Assets are read from the packaged file "<name>.amr"; downloads come from the
                // same file name in the cache directory. Both are unpacked into tmp/<name>.
                if (fromAssets) {
                    ZipUtil.unZip(context, fileNameWithExt, CacheManager.getInstance(context).getTmpCacheDir().getPath() + File.separator +
                            folderName, true);
                } else {
                    ZipUtil.unZip(CacheManager.getInstance(context).getCacheDir().getPath() + File.separator + fileNameWithExt,
                            CacheManager.getInstance(context).getTmpCacheDir().getPath() + File.separator
                                    + folderName, true);
                }
                BundleUnzipResult result = new BundleUnzipResult();
                result.folderName = folderName;
                // The config check runs on the temporary copy, so a broken archive never reaches
                // the live cache folder.
                result.isCorrect = certTheFiles(folderName);
                if (!result.isCorrect) {
                    LogUtils.logDebug(TAG, result.folderName + "is not correct!!! delete the uncorrect file");
                    File file = new File(CacheManager.getInstance(context).getTmpCacheDir(), result.folderName);
                    LogUtils.logDebug(TAG, file.getPath());
                    CacheUtil.deleteFile(file);
                    // A downloaded archive that fails the check is deleted so it is downloaded
                    // again; a packaged asset cannot be deleted.
                    if (!fromAssets) {
                        CacheManager.getInstance(context).clearCache(fileNameWithExt);
                    }
                } else {
                    LogUtils.logDebug(TAG, result.folderName + "is correct!!!");
                    PostData data = needUpdateBundleMap.get(folderName);
                    // preVersion is set only when getNeedUpdateBundles found an older installed
                    // version, for example 2 when version 3 replaces it. The old folder
                    // "hdp_<id>_2" is then removed in every case.
                    if (data != null && data.preVersion != -1) {
                        // For an add-on bundle, the old version's folder is copied into the new
                        // folder first. The new files are then copied from tmp after it, so the
                        // old folder must be copied before its cache entry is cleared on the next
                        // line.
                        if (data.isAddOn) {//增量Bundle需要在原有的Bundle资源上进行填充
                            CacheUtil.copyFolder(CacheManager.getInstance(context).getCacheDir().getPath() + File.separator + getFileName(data
                                    .id, data.preVersion),
                                    CacheManager.getInstance(context).getCacheDir().getPath() + File.separator + folderName);
                        }
                        CacheManager.getInstance(context).clearCache(getFileName(data.id, data.preVersion));
                    }
                    // The archive is removed only after its contents are in the live folder, so a
                    // crash earlier leaves the archive for beginToDownload to reuse.
                    CacheUtil.copyFolder(CacheManager.getInstance(context).getTmpCacheDir().getPath() + File.separator + folderName,
                            CacheManager.getInstance(context).getCacheDir().getPath() + File.separator + folderName);
                    if (!fromAssets) {
                        CacheManager.getInstance(context).clearCache(fileNameWithExt);
                    }
                    // Bundles from assets have no entry in needUpdateBundleMap, so their time
                    // window comes only from their own config.json.
                    BundleInfo bundleInfo = addNewBundleInfo(needUpdateBundleMap.get(folderName), folderName);

                    if (bundleInfo != null) {
                        bundleInfoManager.addBundleInfo(bundleInfo.id, bundleInfo, false);
                    }
                    list.add(result);
                }
            } catch (Exception e) {
                LogUtils.logDebug(TAG, e.getMessage());
                if (!fromAssets) {
                    CacheManager.getInstance(context).clearCache(fileNameWithExt);
                }
            }
        }
        // Saves once for the whole batch and runs diffBundle4Update, so registered pages are told
        // about new versions.
        saveBundleInfo();
        return list;
    }

    private void saveBundleInfo() {
        bundleInfoManager.saveBundleInfo();
        diffBundle4Update();
    }

    /**
     * Runs after asset unpacking whether or not any archive was valid. It resets the unpack flag
     * and starts the first server fetch.
     */
    public void onUnZipDone4PreBundles() {
        CacheManager.getInstance(context).clearAllTmpCache();
        zipping = false;
        getServerBundleList();
    }

    /**
     * Throttled refresh: it fetches only when no download round is running and the last throttled
     * refresh was more than 180 seconds ago or never happened. For example, a last update at 1000
     * and a current time of 1150 give -150, which is within range, so the call does nothing; at
     * 1200 the difference is -200 and a fetch starts.
     */
    public void updateBundle() {
        if (!isInit) {
            return;
        }
        long lastTimeStamp = updateTime;
        if (!downloading && isOutTimeRange(lastTimeStamp, System.currentTimeMillis() / 1000)) {
            updateTime = System.currentTimeMillis() / 1000;
            getServerBundleList();
        }
    }

    /**
     * Same as updateBundle without the 180-second throttle; it still does nothing while a download
     * round is in progress.
     */
    public void updateBundleForce() {
        if (!isInit) {
            return;
        }
        if (!downloading) {
            getServerBundleList();
        }
    }

    public void getServerBundleList() {
        if (!isInit) {
            return;
        }
        if (disableRequest) {
            return;
        }
        getServerBundleList(null);
    }


    /**
     * The request runs on a new thread. The downloading flag is set before the delegate is called,
     * so a throttled update arriving during the request is skipped.
     */
    public void getServerBundleList(final UICallback<CheckUpdateData> callback) {
        if (!isInit) {
            return;
        }
        if (disableRequest) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                downloading = true;
                if (HDPBundle.this.configDelegate != null) {
                    HDPBundle.this.configDelegate.fetchRemoteBundleConfig();
                }
            }
        }.start();
    }


    /**
     * Reads the whole stream into memory in 1024-byte chunks and decodes it with the platform
     * default charset. The input stream is closed only when the read succeeds.
     */
    private static String getStringFromInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        // 将输入流转移到内存输出流中
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }

        // 将内存流转换为字符串返回
        is.close();
        String json = os.toString();
        os.close();
        return json;
    }

    /**
     * Decides, against currentServerTime, which server bundles to download and which local bundles
     * to drop. The server time must already be set, which configFetchSuccess does before calling
     * this. It returns the new needUpdateBundleMap, keyed by folder name, for example "hdp_12_3"
     * for id 12 version 3. Local data is saved and listeners are rechecked before it returns.
     */
    public Map<String, PostData> getNeedUpdateBundles(List<PostData> bundleList) {
        // A new map is created on each call, so entries left over from an earlier round are
        // dropped.
        needUpdateBundleMap = new HashMap<>();
        if (bundleList == null) {
            return needUpdateBundleMap;
        }
        Map<String, BundleInfo> bundleInfoMap = bundleInfoManager.getBundleInfoMap();
        for (PostData postData : bundleList) {
            BundleInfo info = null;
            // The common bundle is kept apart from the ordinary map, so it has to be matched by id
            // separately.
            if (bundleInfoManager.getCommonBundleInfo() != null && bundleInfoManager.getCommonBundleInfo().id == postData.id) {
                info = bundleInfoManager.getCommonBundleInfo();
            } else {
                info = bundleInfoMap.get(String.valueOf(postData.id));
            }
            if (info != null) {
                long originVersion = info.version;
                // This branch handles a server version that is newer and already online, and whose
                // offline time is in the future or 0, where 0 means it never expires. For example,
                // local version 2 and server version 3 with online time 100, offline 0 and server
                // time 150 qualify.
                if (originVersion < postData.version && currentServerTime >= postData.onlineTimeStamp && (postData.offlineTimeStamp > currentServerTime
                        || postData.offlineTimeStamp == 0)) {
                    //如果存在之前版本并且有效，设置新旧的版本号
                    postData.preVersion = originVersion;
                    //不存在该版本，需要更新
                    needUpdateBundleMap.put(getFileName(postData.id, postData.version), postData);
                    // The installed version is marked invalid at once, so page lookups of type 0
                    // skip it until the new version is installed.
                    bundleInfoManager.inValidBundleInfo(postData.id);
                    collectHDPBundle(postData.id, postData.version, 0);
                } else if (originVersion == postData.version && (postData.offlineTimeStamp <= currentServerTime && postData.offlineTimeStamp != 0)) {
                    bundleInfoManager.removeBundleInfo(info.id, info.version, false);
                } else if (originVersion == postData.version && (postData.offlineTimeStamp > currentServerTime || postData.offlineTimeStamp == 0)) {
                    //更新时间戳信息
                    info.onlineTimeStamp = postData.onlineTimeStamp;
                    info.effectiveTimeStamp = postData.effectiveTimeStamp;
                    info.offlineTimeStamp = postData.offlineTimeStamp;
                    bundleInfoManager.addBundleInfo(info.id, info, false);
                    collectHDPBundle(postData.id, postData.version, 1);
                }
            } else {
                // The bundle is not installed yet, so it is downloaded only if it is inside its
                // online/offline window right now.
                if (postData.onlineTimeStamp <= currentServerTime
                        && (postData.offlineTimeStamp >= currentServerTime || postData.offlineTimeStamp == 0)) {
                    needUpdateBundleMap.put(getFileName(postData.id, postData.version), postData);
                    collectHDPBundle(postData.id, postData.version, 0);
                } else {
                    // A bundle that is not yet online and not yet expired is neither downloaded
                    // nor removed, so a later fetch can pick it up.
                    if (postData.offlineTimeStamp <= currentServerTime) {
                        bundleInfoManager.removeBundleInfo(postData.id, postData.version, false);
                    }
                }
            }
        }

        // Any local bundle whose id is missing from the server list is removed, including the
        // common bundle.
        Map<String, PostData> postMap = new HashMap<>();
        for (PostData postData : bundleList) {
            postMap.put(String.valueOf(postData.id), postData);
        }
        BundleInfo info = bundleInfoManager.getCommonBundleInfo();
        if (info != null && postMap.get(String.valueOf(info.id)) == null) {
            bundleInfoManager.removeBundleInfo(info.id, info.version, false);
        }
        // The values are copied first because removeBundleInfo may change the map while it is
        // being iterated.
        List<BundleInfo> bundleInfoList = new ArrayList<>(bundleInfoMap.values());
        for (BundleInfo localBundle : bundleInfoList) {
            if (postMap.get(String.valueOf(localBundle.id)) == null) {
                bundleInfoManager.removeBundleInfo(localBundle.id, localBundle.version, false);
            }
        }
        saveBundleInfo();
        return needUpdateBundleMap;
    }

    /**
     * Sends the install event for only a sample of calls: 10% when the server-time hour is 1 to 6,
     * and 5% otherwise. Any exception, including one from parsing the hour, is ignored.
     */
    public void collectHDPBundle(final long id, final long version,int install) {
        try {
            // The hour is taken from currentServerTime in the device's default time zone. While
            // the server time is -1 this still produces an hour, because only a null or empty
            // string is rejected.
            String hour = timeStamp2Date(currentServerTime + "", "HH");
            if (hour == null || hour.isEmpty() || hour.equals("null"))
                return;
            if (Integer.valueOf(hour) >= 1 && Integer.valueOf(hour) <= 6) {
                if (rand(0.1)) {
                    doCollectHDPBundle(id, version,install);
                }
            } else {
                if (rand(0.05)) {
                    doCollectHDPBundle(id, version,install);
                }
            }
        } catch (Exception e) {
        }
    }

    public void doCollectHDPBundle(long id, long version,int install) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("package_id", id);
        map.put("package_version", version);
        map.put("package_install", install);
        tracker.collect(HDP_BUNDLE_INSTALL, map);
    }

    /**
     * Takes seconds as a string and turns them into milliseconds by appending three zeros, so "12"
     * becomes 12000. Null, empty or "null" input returns an empty string, and a missing format
     * falls back to date and time.
     */
    public static String timeStamp2Date(String seconds, String format) {
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(Long.valueOf(seconds + "000")));
    }
    /**
     * Returns true with probability proportion. Math.random() is in [0, 1), so with 0.1 the sum is
     * non-negative only when the random value is at least 0.9. Values outside [0, 1] always give
     * false.
     */
    private boolean rand(double proportion) {
        if (proportion > 1 || proportion < 0) {
            return false;
        }
        return Math.random() + proportion - 1 >= 0 ? true : false;
    }

    /**
     * Saves the archive as cache/hdp_<id>_<version>.amr. Every path ends in onDownloadDone, which
     * is how the outstanding-download counter reaches zero.
     */
    public void beginToDownload(final PostData postData) {
        String tempName = "hdp_" + postData.id + "_" + postData.version;
        String savePath = CacheManager.getInstance(context).getCacheDir().getPath() + File.separator + tempName + ".amr";
        File saveFile = new File(savePath);
        // An archive left from an earlier round, for example after a failed unpack, counts as an
        // immediate success, and onDownloadDone runs on this thread.
        if (saveFile.exists()) {
            onDownloadDone(postData, CallbackResult.Status.SUCCESS);
        } else {
            DownloadManager.getInstance(context).getScheduler().download(new DownloadRequest(postData.url, postData.url, savePath,postData.md5),new DownloadListener2() {

                @Override
                public void onDownloadComplete(String id, String path) {
                    onDownloadDone(postData, CallbackResult.Status.SUCCESS);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("package_id", postData.id);
                    map.put("package_version", postData.version);
                    map.put("time", currentServerTime);
                    // Only completed network downloads are reported here; reused archives and
                    // failures are not.
                    tracker.collect(HDP_BUNDLE_INSTALL_COUNT, map);
                }

                @Override
                public void onDownloadFail(String id, DownloadError error) {
                    onDownloadDone(postData, CallbackResult.Status.FAIL);
                }

                @Override
                public void onDownloadUpdate(String id, float progress, long downloaded, long total) {

                }
            });
        }
    }


    /**
     * Both outcomes are handled the same way: whichever download finishes last, success or
     * failure, starts the unpack of every bundle still listed in needUpdateBundleMap.
     */
    public void onDownloadDone(PostData postData, CallbackResult.Status status) {
        dowloadingSize--;
        if (status == CallbackResult.Status.SUCCESS) {
            if (dowloadingSize == 0) {
                handleAllDownloadDone();
            }
        } else {
            if (dowloadingSize == 0) {
                handleAllDownloadDone();
            }
        }
    }

    /**
     * Builds the folder and archive base name shared by download, unpack and cache cleanup. For
     * example, id 12 and version 3 give "hdp_12_3".
     */
    public String getFileName(long id, long version) {
        return "hdp_" + id + "_" + version;
    }

    //Bundle下载全部完成时需要检查一次是否需要更新数据
    //并且将过期和本次更新的文件进行清理
    public void handleAllDownloadDone() {
        // Unpacking runs on a new thread, off the download callback threads.
        new Thread() {
            @Override
            public void run() {
                List<String> zipNames = new ArrayList<String>();
                // The values are copied because addNewBundleInfo removes entries from
                // needUpdateBundleMap during beginUnZip.
                List<PostData> needUpdateBundleList = new ArrayList<>(needUpdateBundleMap.values());
                for (PostData postData : needUpdateBundleList) {
                    zipNames.add(getFileName(postData.id, postData.version));
                }
                beginUnZip(zipNames, false);
                CacheManager.getInstance(context).clearAllTmpCache();
                // Clearing the flag last allows updateBundle to start a new round only after
                // unpacking and temp cleanup are done.
                downloading = false;
            }
        }.start();
    }


    /**
     * Reads the unpacked config.json and rewrites every path in maps, pages, assets, images,
     * audios and videos to be relative to the cache directory. For example, "index.html" in folder
     * hdp_12_3 becomes "/hdp_12_3/index.html". Returns null if reading or parsing fails.
     */
    private BundleInfo addNewBundleInfo(PostData postData, String fileName) {
        try {
            String bundleInfoStr = CacheManager.getInstance(context).getStringFromCache("config.json", fileName);

            BundleInfo newBundleInfo = new Gson().fromJson(bundleInfoStr, BundleInfo.class);
            HashMap<String, HashMap<String, String>> maps = newBundleInfo.maps;
            if (maps != null) {
                Iterator<String> it0 = maps.keySet().iterator();
                while (it0.hasNext()) {
                    String key = it0.next();
                    HashMap<String, String> value = maps.get(key);
                    Iterator<String> it1 = value.keySet().iterator();
                    while (it1.hasNext()) {
                        String key1 = it1.next();
                        // Only values of existing keys are replaced, so the key set does not
                        // change while it is being iterated.
                        String item = File.separator + fileName + File.separator + value.get(key1);
                        value.put(key1, item);
                    }
                }
            }
            Map<String, String> pages = newBundleInfo.pages;
            if (pages != null) {
                Iterator<String> it = pages.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    String item = File.separator + fileName + File.separator + pages.get(key);
                    pages.put(key, item);
                }
            }
            Map<String, String> assets = newBundleInfo.assets;
            if (assets != null) {
                Iterator<String> it = assets.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    String item = File.separator + fileName + File.separator + assets.get(key);
                    assets.put(key, item);
                }
            }
            Map<String, String> images = newBundleInfo.images;
            if (images != null) {
                Iterator<String> it = images.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    String item = File.separator + fileName + File.separator + images.get(key);
                    images.put(key, item);
                }
            }

            Map<String, String> audios = newBundleInfo.audios;
            if (audios != null) {
                Iterator<String> it = audios.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    String item = File.separator + fileName + File.separator + audios.get(key);
                    audios.put(key, item);
                }
            }


            Map<String, String> videos = newBundleInfo.videos;
            if (videos != null) {
                Iterator<String> it = videos.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    String item = File.separator + fileName + File.separator + videos.get(key);
                    videos.put(key, item);
                }
            }

            // For a downloaded bundle, the server's time window wins over the archive's own
            // values. The bundle is marked valid again, undoing inValidBundleInfo, and is taken
            // off the pending map.
            if (postData != null) {
                newBundleInfo.effectiveTimeStamp = postData.effectiveTimeStamp;
                newBundleInfo.onlineTimeStamp = postData.onlineTimeStamp;
                newBundleInfo.offlineTimeStamp = postData.offlineTimeStamp;
                newBundleInfo.isValid = true;
                needUpdateBundleMap.remove(fileName);
            }
            return newBundleInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True while a fetch/download round is running or bundles are being unpacked.
     */
    public boolean isBundleUpdating() {
        return downloading || zipping;
    }

    /**
     * A folder passes only if tmp/<folder>/config.json can be read and parses to a non-null
     * BundleInfo. A read or parse exception counts as a failure.
     */
    private boolean certTheFiles(String folderName) {
        BundleInfo bundleInfo = null;
        try {
            String configStr = CacheManager.getInstance(context).getStringFromTmpCache("config.json", folderName);
            bundleInfo = new Gson().fromJson(configStr, BundleInfo.class);
        } catch (Exception e) {
            return false;
        }
        return bundleInfo != null;
    }

    private String getResourcePath(String url, String name, int type, long timeStamp, boolean isLocalFile) {
        try {
            if (useOffline) {
                // Cuts the URL at the first "?", a trailing "/" or "#", each optionally preceded
                // by "/". So "a/b.html/?x=1" and "a/b.html#top" both reduce to the page key
                // "a/b.html".
                String[] results = url.split("(/?\\?)|(/$)|(/?#)");
                String trimUrl = results[0];
                BundleInfo bundleInfo = null;

                String path = null;
                List<BundleInfo> bundleInfoList = BundleInfoManager.getInstance(context).getBundleInfoList();
                if (timeStamp == -1) {
                    timeStamp = currentServerTime;
                }
                outer:
                for (BundleInfo info : bundleInfoList) {
                    if (info.pages == null) {
                        continue;
                    }
                    String pagePath = info.pages.get(trimUrl);
                    // In effect means effectiveTimeStamp <= time and offline time later than that,
                    // or 0. For example, effective 100 and offline 200 match times 100 to 199.
                    if (pagePath != null && (info.effectiveTimeStamp <= timeStamp && (info.offlineTimeStamp > timeStamp || info.offlineTimeStamp == 0))) {
                        switch (type) {//1asset 2image
                            // A page is served only from a bundle still marked valid, so one whose
                            // update is pending is skipped, and the search ends with no path.
                            case 0:
                                if (info.isValid) {
                                    path = pagePath;
                                    bundleInfo = info;
                                    break outer;
                                }
                                break;
                            case 1:
                                if (info.assets != null) {
                                    path = info.assets.get(name);
                                    bundleInfo = info;
                                    break outer;
                                }
                                break;
                            // Images match by substring: the first key, in hash-map order, that
                            // appears anywhere inside name is used. If no key matches, matchKey
                            // stays null and the lookup is done with null.
                            case 2:
                                if (info.images != null) {
                                    String matchKey = null;
                                    Iterator<String> iterator = info.images.keySet().iterator();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        if (name.indexOf(key) < 0) {
                                            continue;
                                        }
                                        matchKey = key;
                                        break;
                                    }
                                    path = info.images.get(matchKey);
                                    bundleInfo = info;
                                    break outer;
                                }
                                break;
                            case 3:
                                if (info.audios != null) {
                                    path = info.audios.get(name);
                                    bundleInfo = info;
                                    break outer;
                                }
                                break;
                            case 4:
                                if (info.videos != null) {
                                    path = info.videos.get(name);
                                    bundleInfo = info;
                                    break outer;
                                }

                                break;

                            default:
                                break;
                        }
                        // only the first effective bundle containing the page is considered
                        break;
                    }
                }
                if (path != null) {
                    if (isLocalFile) {
                        // Stored paths start with "/<folder>/", so appending them directly to the
                        // cache directory gives the full file path.
                        String tmpFolderPath = CacheManager.getInstance(context).getCacheDir() + path;
                        return "file://" + new File(tmpFolderPath).getAbsolutePath();
                    } else {
                        String fileName = getFileName(bundleInfo.id, bundleInfo.version);
                        // Returns the file content itself rather than a URL; getHtmlData uses
                        // this.
                        return getStringFromInputStream(new FileInputStream(CacheManager.getInstance(context).getCacheDir() + path));
                    }
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The original URL is passed to BundleUrl only when a local page was found.
     */
    public String getHtmlPath(String url, long timeStamp) {
        String path = getResourcePath(url, null, 0, timeStamp, true);
        if (path != null) {
            BundleUrl.setHttpUrl(url);
        }
        return path;
    }

    /**
     * Uses the same URL trimming and time window as the page lookup and returns the dependency
     * list of the first in-effect bundle that owns the page. It returns null when offline use is
     * off or no bundle matches.
     */
    public ArrayList<String> getCommonDependency(String url, long timeStamp) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (useOffline) {
            String[] results = url.split("(/?\\?)|(/$)|(/?#)");
            String trimUrl = results[0];
            String path = null;
            List<BundleInfo> bundleInfoList = BundleInfoManager.getInstance(context).getBundleInfoList();
            if (timeStamp == -1) {
                timeStamp = currentServerTime;
            }
            for (BundleInfo info : bundleInfoList) {
                if (info.pages == null) {
                    continue;
                }
                path = info.pages.get(trimUrl);
                if (path != null && (info.effectiveTimeStamp <= timeStamp && (info.offlineTimeStamp > timeStamp || info.offlineTimeStamp == 0))) {
                    return info.dependency;
                }
            }
        }
        return null;
    }

    public String getCommonAssetsPath(String url, ArrayList<String> bundleInfo, long timeStamp) {
        if (useOffline) {
            if (url == null || bundleInfo == null) return null;
            String[] results = url.split("(/?\\?)|(/$)|(/?#)");
            String trimUrl = results[0];
            // If the list contains "common", every other entry is dropped and all groups of the
            // common bundle are searched.
            if (bundleInfo.contains("common")) {
                bundleInfo = new ArrayList<String>();
                bundleInfo.add("common");
            }
            if (timeStamp == -1) {
                timeStamp = currentServerTime;
            }
            BundleInfo bundle = BundleInfoManager.getInstance(context).getCommonBundleInfo();
            if (bundle == null) {
                return null;
            }
            // The window check is the reverse of the per-page one: a common bundle that is not yet
            // effective or already offline gives no paths.
            if (bundle.effectiveTimeStamp > timeStamp || (bundle.offlineTimeStamp <= timeStamp && bundle.offlineTimeStamp != 0)) {
                return null;
            }

            HashMap<String, HashMap<String, String>> maps = bundle.maps;
            if (maps == null) return null;
            for (String info : bundleInfo) {
                if (TextUtils.equals(info, "common")) {
                    for(Map.Entry<String, HashMap<String, String>> entry : maps.entrySet())
                    {
                        HashMap<String, String> pathInfo = entry.getValue();
                        if (pathInfo.containsKey(trimUrl)) {
                            String path = pathInfo.get(trimUrl);
                            String tmpFolderPath = CacheManager.getInstance(context).getCacheDir() + path;
                            return "file://" + new File(tmpFolderPath).getAbsolutePath();
                        }
                    }
                } else {
                    // Other names pick one group in maps by key and are tried in list order; the
                    // first hit wins.
                    HashMap<String, String> pathInfo = maps.get(info);
                    if (pathInfo != null && pathInfo.containsKey(trimUrl)) {
                        String path = pathInfo.get(trimUrl);
                        String tmpFolderPath = CacheManager.getInstance(context).getCacheDir() + path;
                        return "file://" + new File(tmpFolderPath).getAbsolutePath();
                    }
                }

            }
        }
        return null;
    }

    public String getAssetsPath(String url, String assetKey, long timeStamp) {
        return getResourcePath(url, assetKey, 1, timeStamp, true);
    }

    public String getImagePath(String url, String imageKey, long timeStamp) {
        return getResourcePath(url, imageKey, 2, timeStamp, true);
    }

    public String getAudioPath(String url, String audioKey, long timeStamp) {
        return getResourcePath(url, audioKey, 3, timeStamp, true);
    }

    public String getVideoPath(String url, String videoKey, long timeStamp) {
        return getResourcePath(url, videoKey, 4, timeStamp, true);
    }

    /**
     * Returns the page's HTML text rather than a file URL, using the same bundle selection as
     * getHtmlPath.
     */
    public String getHtmlData(String url, long timeStamp) {
        return getResourcePath(url, null, 0, timeStamp, false);
    }

    void setTestCallback(TestCallback callback) {
        this.testCallback = callback;
    }

    public void setDisableRequest(boolean disableRequest) {
        this.disableRequest = disableRequest;
    }

    public long getCurrentServerTime() {
        return currentServerTime;
    }

    /**
     * Returns false only when both times are known and within 180 seconds of each other in either
     * direction. An unknown time of -1 always counts as out of range.
     */
    public static boolean isOutTimeRange(long updateTime, long currentTime) {
        LogUtils.logDebug(TAG, "needTime===>" + updateTime + "standartTime===>" + currentTime);
        if (currentTime != -1 && updateTime != -1 && updateTime - currentTime <= 3 * 60L && updateTime - currentTime >= -3 * 60L) {
            return false;
        }
        return true;
    }

    /**
     * Lists the installed bundles as a JSON array of id/version pairs under "localVersions". The
     * map stays empty if the manager is not ready yet, because on an app upgrade it is only
     * created on the init thread.
     */
    public Map<String, String> getConfigParams() {
        Map<String, String> map = new HashMap<String, String>();
        if (bundleInfoManager != null) {
            List<BundleInfo> infoList = bundleInfoManager.getBundleInfoList();
            List<IdVersion> idVersions = new ArrayList<>();
            for (BundleInfo info : infoList) {
                IdVersion idVersion = new IdVersion();
                idVersion.id = info.id;
                idVersion.version = info.version;
                idVersions.add(idVersion);
            }
            String params;
            try {
                params = new Gson().toJson(idVersions);
                map.put("localVersions", params);
            } catch (Exception e) {
            }
        }
        return map;
    }

    /**
     * The server time is taken first because getNeedUpdateBundles and every later window check
     * depend on it.
     */
    public void configFetchSuccess(CheckUpdateData data) {
        if (data != null && data.result != null) {
            currentServerTime = data.result.getCurrentTime();

            if (data.result.getModuleInfos() == null || data.result.getModuleInfos().size() < 0) {
                useOffline = false;
                downloading = false;
                return;
            }

            Map<String, PostData> needUpdateBundles = getNeedUpdateBundles(data.result.getModuleInfos());
            //判断有无bundle需要更新
            dowloadingSize = needUpdateBundles.size();
            // With nothing to download, handleAllDownloadDone never runs, so the flag has to be
            // cleared here.
            if (dowloadingSize == 0) {
                downloading = false;
            }
            List<PostData> needUpdateBundleList = new ArrayList<>(needUpdateBundles.values());
            for (PostData postData : needUpdateBundleList) {
                beginToDownload(postData);
            }

        }
    }

    /**
     * A failed fetch turns off all offline lookups, so pages fall back to the network instead of
     * possibly outdated local files.
     */
    public void configFetchFail() {
        useOffline = false;
        downloading = false;
        LogUtils.logDebug(TAG, "error:" + url);
    }

    /**
     * Registration succeeds only for a new id whose URL currently resolves to an in-effect local
     * bundle. A copy of that bundle is kept as the baseline that diffBundle4Update compares
     * against.
     */
    public boolean register(String id, String url, HDPBundleCallback callback) {
        if(bundleRegisterMap.get(id)==null)
        {
            BundleInfo bundleInfo = getBundleInfo4Html(url, currentServerTime);//校验是否合法的url，保证已经下载
            if(bundleInfo==null)//针对网络链接之类的直接不允许注册
            {
                return false;
            }
            BundleListener bundleListener = new BundleListener(url,callback,bundleInfo.copy());
            bundleRegisterMap.put(id, bundleListener);
            return true;
        }
        return false;
    }

    /**
     * Removes by id alone, so a caller can unregister without keeping its callback. It returns
     * false if the id was never registered.
     */
    public boolean unRegister(String id) {
        if(bundleRegisterMap.get(id)!=null)
        {
            bundleRegisterMap.remove(id);
            return true;
        }
        return false;
    }

    /**
     * Returns the first bundle, in the manager's list order, that owns the trimmed page URL and is
     * in effect at timestamp (-1 means currentServerTime). It returns null when offline use is off
     * or the URL cannot be split.
     */
    public BundleInfo getBundleInfo4Html(String url, long timestamp) {
        try {
            if (useOffline) {
                String path = null;
                String[] results = url.split("(/?\\?)|(/$)|(/?#)");
                String trimUrl = results[0];
                List<BundleInfo> bundleInfoList = BundleInfoManager.getInstance(context).getBundleInfoList();
                if (timestamp == -1) {
                    timestamp = currentServerTime;
                }
                for (BundleInfo info : bundleInfoList) {
                    if (info.pages == null) {
                        continue;
                    }
                    path = info.pages.get(trimUrl);
                    if (path != null && (info.effectiveTimeStamp <= timestamp && (info.offlineTimeStamp > timestamp || info.offlineTimeStamp == 0))) {
                        return info;
                    }
                }
                return null;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Unlike getBundleInfo4Html, the URL must match a page key exactly, with no trimming, and
     * neither the time window nor offline use is checked.
     */
    public BundleInfo getBundleInfoByHtml(String url) {
        for (BundleInfo info : BundleInfoManager.getInstance(context).getBundleInfoList()) {
            if(info.pages == null) continue;
            if (info.pages.get(url) != null) {
                return info;
            }
        }
        return null;
    }

    /*对比最新一次获取到的bundle信息，和之前的bundle信息是否发生了改变，查找所列表中需要影响的bundle,更新新的BundleInfo和callback
    * 情况一：之前获取到的bundleinfo,下一次获取的时候相同key但是为空，删除之前对应的bundle的code
    * */
    private void diffBundle4Update() {
        if(bundleRegisterMap.size()>0)
        {
            // Runs after each save. It compares every listener's copied baseline with the bundle
            // now stored under the same id, and iterates over a copy of the values.
            List<BundleListener> bundleListeners = new ArrayList<BundleListener>(bundleRegisterMap.values());
            for(int i = bundleListeners.size()-1;i>=0;i--)
            {
                BundleListener bundleListener = bundleListeners.get(i);
                if(bundleListener.getBundleInfo()!=null&& bundleInfoManager.getBundleInfoMap()!=null)
                {
                    BundleInfo bundle = bundleInfoManager.getBundleInfoMap().get(String.valueOf(bundleListener.getBundleInfo().id));/*唯一性bundle校验始终与新获取的bundleinfo比较 key都为bundleid*/
                    // The callback fires when the version changed, or when the same version is now
                    // outside its window. For example, a registered version 2 followed by a stored
                    // version 3 triggers update.
                    if(bundle!=null&&(bundle.version!=bundleListener.getBundleInfo().version||(bundle.version==bundleListener.getBundleInfo().version&&(bundle.effectiveTimeStamp>currentServerTime||(bundle.offlineTimeStamp<=currentServerTime&&bundle.offlineTimeStamp!=0)))))
                    {//对应的bundle code可能已经不可用，或者版本号不同，直接设置为最新的bundle（是每次都完全形成一个新的Bundle 具有唯一性）
                        bundleListener.getHDPBundleCallback().update(bundleListener.getUrl());
                        bundleListener.setBundleInfo(bundle.copy());
                    }else if(bundle==null)
                    {
                        // If the bundle is gone, the page is told once and the baseline is
                        // cleared, so later diffs skip this listener.
                        bundleListener.getHDPBundleCallback().update(bundleListener.getUrl());
                        bundleListener.setBundleInfo(null);
                    }else {
                        // Nothing the page depends on changed, so only the baseline is refreshed
                        // and no callback fires.
                        bundleListener.setBundleInfo(bundle.copy());
                    }
                }
            }
        }
    }

}
