/*
 * Static entry point for crash reporting. init installs the CrashHandler, configures the Galileo
 * native library and Bugly when they are enabled, and may start an ANR file observer. The setters
 * copy user and session data into ReportSender's shared state and, when enabled, into
 * GalileoManager and Bugly. The send methods build a report and notify callbacks through
 * sAcraCallbackProxy. sendCrash then saves the report to a file and uploads it on a background
 * thread, while sendNativeCrash uploads on the caller's thread. checkReportsOnApplicationStart
 * re-sends reports saved in earlier runs.
 */
package com.brivazo.mgacra;

import android.content.Context;
import android.text.TextUtils;

import com.brivazo.mgacra.collector.CrashReportData;
import com.brivazo.mgacra.collector.CrashReportDataFactory;
import com.brivazo.mgacra.listeners.AcraCallback;
import com.brivazo.mgacra.listeners.AcraCallbackProxy;
import com.brivazo.mgacra.sender.ReportSender;
import com.brivazo.mgacra.utils.AcraFileObserver;
import com.brivazo.mgacra.utils.AcraFinder;
import com.brivazo.mgacra.utils.AcraUtils;
import com.brivazo.mgacra.utils.SendLimitUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MGACRA {

    /**
     * Created only by init when its conditions hold. stopAcraFileObserver does nothing while it is
     * null.
     */
    static AcraFileObserver sAcraFileObserver;

    /**
     * Also serves as init's guard. The context-less send overloads assign it too, so init has to
     * run before them for its setup to happen.
     */
    private static Context mContext;

    private static CrashHandler errorReporterSingleton;

    /** mg-acra默认为宿主提供监听接口来处理crash相关数据 */
    static AcraCallbackProxy sAcraCallbackProxy = new AcraCallbackProxy() {
        // Each proxy method forwards to every registered callback in the order they were added. It
        // catches and prints anything a callback throws, so one failing callback neither skips the
        // rest nor breaks crash handling.
        @Override
        public void onAcraProxyCrash(int crashType, int crashSubType, Throwable e,
                int crashA, int crashB) {
            for (AcraCallback callback : sAcraCallbackList) {
                try {
                    callback.onAcraCrash(crashType, crashSubType, e, crashA, crashB);
                } catch (Throwable ee) {
                    ee.printStackTrace();
                }
            }
        }

        @Override
        public void onAcraProxyCrashDataHandle(int sendReportType, int crashType, CrashReportData data) {
            for (AcraCallback callback : sAcraCallbackList) {
                try {
                    callback.onAcraCrashDataHandle(sendReportType, crashType, data);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAcraProxyCrashSendSuccessed(int sendReportType, int crashType, CrashReportData data) {
            for (AcraCallback callback : sAcraCallbackList) {
                try {
                    callback.onAcraCrashSendSuccessed(sendReportType, crashType, data);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAcraProxyCrashSendFailed(int sendReportType, int crashType, CrashReportData data, String msg) {
            for (AcraCallback callback : sAcraCallbackList) {
                try {
                    callback.onAcraCrashSendFailed(sendReportType, crashType, data, msg);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /** 宿主listener列表，可支持多个宿主注册 */
    static List<AcraCallback> sAcraCallbackList = new ArrayList<AcraCallback>();

    /**
     * Set only by init; every Bugly call below checks it first.
     */
    static boolean sIsSupportBugly; // 是否支持bugly上传

    /**
     * True when either load path in the static block below succeeded; gates every GalileoManager
     * call.
     */
    static boolean sLoadGalileoSuccessed = false; // 是否load galileo成功

    static {
        // Tries System.loadLibrary first. On failure it reflectively calls the static load method
        // of the named class with the library name and false. If both fail, the flag stays false
        // and the error is printed.
        try {
            System.loadLibrary("Galileo");
            sLoadGalileoSuccessed = true;
        } catch (Throwable e) {
            try {
                AcraUtils.getIntance().invokeStaticMethod(
                        "com.brivazo.security.MGSoTool",
                        "load",
                        new Class[] {
                                String.class, boolean.class
                        }, new Object[] {
                                "Galileo", false
                        });
                sLoadGalileoSuccessed = true;
            } catch (Throwable ee) {
                sLoadGalileoSuccessed = false;
                ee.printStackTrace();
            }
        }
    }

    /**
     * Same as init(context, false, null): Bugly is not set up.
     */
    public static void init(final Context context) {
        init(context, false, null);
    }

    /**
     * 用之前必须调用
     *
     * @param context
     */
    public static void init(final Context context, boolean isSupportBugly, String buglyAppId) {
        // Only the first call's arguments take effect; later calls return at once.
        if (mContext != null) {
            return;
        }

        mContext = context;
        sIsSupportBugly = isSupportBugly;
        // Constructing the handler is what installs it as the default uncaught-exception handler.
        errorReporterSingleton = new CrashHandler(mContext);

        if (sLoadGalileoSuccessed) {
            // Channel, build and short version are all derived from the package's versionName, and
            // the start time is passed as a string. Any throwable here is printed so the rest of
            // init still runs.
            try {
                GalileoManager.instance().initGalileo(context);
                GalileoManager.instance().setChannel(
                        AcraUtils.getIntance().getChannel(mContext));
                String versionName = mContext.getPackageManager().getPackageInfo(
                        mContext.getPackageName(), 0).versionName;
                GalileoManager.instance().setBuild(
                        AcraUtils.getIntance().getBuildFromVersionName(
                                versionName));
                GalileoManager.instance().setVersion(
                        AcraUtils.getIntance().getSimpleVersion(versionName));
                GalileoManager.instance().setStartTime(
                        "" + ReportSender.startTime);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Bugly gets the same channel and version plus a device id. A failure is printed and init
        // continues.
        if (sIsSupportBugly) {
            try {
                CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(mContext);
                userStrategy.setAppChannel(AcraUtils.getIntance().getChannel(mContext));
                userStrategy.setAppVersion(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
                userStrategy.setDeviceID(AcraUtils.getIntance().getDeviceId(context));
                CrashReport.initCrashReport(mContext, buglyAppId, false, userStrategy);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // The observer starts only when shouldInit and hasTracePermission are both true. It
            // watches the system ANR trace directory, with 8 passed through unchanged. Exceptions
            // are ignored.
            if (AcraUtils.getIntance().shouldInit(context) && AcraUtils.getIntance().hasTracePermission()) {

                sAcraFileObserver = new AcraFileObserver(mContext, "/data/anr/", 8);
                sAcraFileObserver.startWatching();
            }
        } catch (Exception e) {
        }
    }

    public static void stopAcraFileObserver() {
        if (sAcraFileObserver != null) {
            sAcraFileObserver.stopWatching();
        }
    }

    /**
     * Creates the handler lazily if init never ran; in that case its context is whatever mContext
     * holds, possibly null.
     */
    public static CrashHandler getErrorReporter() {
        if (errorReporterSingleton == null) {
            errorReporterSingleton = new CrashHandler(mContext);
        }

        return errorReporterSingleton;
    }

    /**
     * 设置自定义属性
     *
     * @param key
     * @param value
     */
    public static void setInfo(String key, String value) {
        // An empty key or a null value is ignored.
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }

        Object original = ReportSender.getInstance().customParameters.get(key);
        // An equal value, compared ignoring case, skips everything, including the url history
        // update. For example, stored "ABC" and new "abc" returns here.
        if (original != null && value.equalsIgnoreCase(original.toString())) {
            return;
        } else {
            // linkToUrlList runs before the put, so it pushes the previous url (or "launchApp" if
            // none) onto the history. For example, with url "a" stored, setting "b" puts "a" at
            // the front, then stores "b".
            if ("url".equalsIgnoreCase(key)) {
                linkToUrlList();
            }
            ReportSender.getInstance().customParameters.put(key, value);
            try {
                if (sLoadGalileoSuccessed) {
                    // referUrl is kept in customParameters but not forwarded to Galileo. Galileo's
                    // referUrl comes only from the url history below.
                    if ("referUrl".equalsIgnoreCase(key)) {
                        return;
                    }
                    // After a url change, the head of the history is the previous url, which is
                    // sent as referUrl before the new url itself.
                    if ("url".equalsIgnoreCase(key) && ReportSender.getUrlList().size() > 0) { /* url映射为referUrl */
                        GalileoManager.instance().setCustomInfo("referUrl", ReportSender.getUrlList().get(0));
                    }
                    GalileoManager.instance().setCustomInfo(key, value);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Keeps the url history newest-first. One entry is added per call, so removing the last
     * element once keeps the size at most 10; the 11th add drops the oldest.
     */
    private static void linkToUrlList() {
        LinkedList<String> list = ReportSender.getUrlList();
        Map params = ReportSender.getInstance().customParameters;

        if (params.get("url") == null) {
            list.add(0, "launchApp");
        } else {
            list.add(0, params.get("url").toString());
        }

        // 大小控制在10以下
        if (list.size() > 10) {
            list.remove(list.size() - 1);
        }
    }

    /**
     * 设置用户ID
     *
     * @param userId 用户ID
     */
    public static void setUserId(String userId) {
        // Stored for ReportSender and mirrored to Bugly and Galileo when enabled; only the Galileo
        // call has its errors ignored.
        ReportSender.getInstance().uid = userId;
        if(sIsSupportBugly) {
            CrashReport.setUserId(userId);
        }
        if (sLoadGalileoSuccessed) {
            try {
                GalileoManager.instance().setUid(userId);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 设置是否在前台
     *
     * @param inFocus true：前台   false：后台
     */
    public static void setInFocus(boolean inFocus) {
        // This static flag is later read by sendAnr to fill the report's inFocus.
        AcraFileObserver.sIsInfocus = inFocus;
        if (sLoadGalileoSuccessed) {
            try {
                GalileoManager.instance().setInFocus(inFocus ? "1" : "0");
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 设置hotfix版本号
     *
     * @param hotfix hotfix版本号
     */
    public static void setHotfix(String hotfix) {
        // Stored for ReportSender, added to Bugly user data and sent to Galileo as custom info
        // "hotfix".
        ReportSender.getInstance().hotfix = hotfix;
        if(sIsSupportBugly) {
            CrashReport.putUserData(mContext, "hotfix", hotfix);
        }
        if (sLoadGalileoSuccessed) {
            try {
                GalileoManager.instance().setCustomInfo("hotfix", hotfix);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 设置用户昵称
     *
     * @param uname 用户昵称
     */
    public static void setUserName(String uname) {
        ReportSender.getInstance().uname = uname;
        if (sLoadGalileoSuccessed) {
            try {
                GalileoManager.instance().setUName(uname);
            } catch (Throwable e) {
            }
        }
    }

    public static void sendCatchCrash(Throwable e) {
        sendCatchCrash(e, null);
    }

    public static void sendCatchCrash(Context context, Throwable e) {
        sendCatchCrash(context, e, null);
    }

    /**
     * The context-less overloads resolve a context through getInvokedContext and store it in
     * mContext, which sendCrash then requires.
     */
    public static void sendCatchCrash(Throwable e, Map<String, Object> extraParams) {
        mContext = AcraUtils.getIntance().getInvokedContext(mContext);
        sendCatchCrash(mContext, e, extraParams);
    }

    /**
     * 直接发送认为有威胁的异常
     * @param e 要保存和反馈的异常
     * @param extraParams A-D字段
     */
    public static void sendCatchCrash(Context context, Throwable e, Map<String, Object> extraParams) {

        // The crash callback fires even when context is null. The report is built and uploaded
        // only with a context, while Bugly receives the exception in either case when enabled.
        if (sAcraCallbackProxy != null) {
            sAcraCallbackProxy.onAcraProxyCrash(1, 0, e, -1, -1);
        }

        if (context != null) {
            CrashReportData crashReportData = CrashReportDataFactory.instance().createReportData(
                    context, AcraUtils.getIntance().getStackTrace(e), null, 1, 0);

            if (sAcraCallbackProxy != null) {
                sAcraCallbackProxy.onAcraProxyCrashDataHandle(1, 0, crashReportData);
            }

            sendCrash(crashReportData, extraParams);
        }
        if (sIsSupportBugly) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * 根据异常信息创建报告并发送
     * @param errorContent 要保存的异常信息
     * @param extraParams A-D字段
     */
    public static void sendCatchCrash(Context context, String errorContent, Map<String, Object> extraParams) {
        // This string overload fires no callbacks and skips Bugly; a null context returns without
        // doing anything.
        if (context == null) {
            return;
        }
        CrashReportData crashReportData = CrashReportDataFactory.instance().createReportData(
                context, errorContent, null, 1, 0);
        sendCrash(crashReportData, extraParams);
    }

    /**
     * 直接发送Crash异常
     * @param stacktrace 堆栈
     */
    public static void sendStackCrash(String stacktrace) {
        mContext = AcraUtils.getIntance().getInvokedContext(mContext);
        sendStackCrash(mContext, stacktrace);
    }

    /**
     * 直接发送Crash异常
     * @param stacktrace 堆栈
     */
    public static void sendStackCrash(Context context, String stacktrace) {

        // No throwable exists here, so callbacks receive null with codes 2, 0.
        if (sAcraCallbackProxy != null) {
            sAcraCallbackProxy.onAcraProxyCrash(2, 0, null, -1, -1);
        }

        if (context != null) {
            CrashReportData crashReportData = CrashReportDataFactory.instance().createReportData(
                    context, stacktrace, null, 2, 0);

            if (sAcraCallbackProxy != null) {
                sAcraCallbackProxy.onAcraProxyCrashDataHandle(2, 0, crashReportData);
            }

            sendCrash(crashReportData, null);
        }
    }

    public static void sendAnr(String stacktrace) {
        mContext = AcraUtils.getIntance().getInvokedContext(mContext);
        sendAnr(mContext, stacktrace);
    }

    public static void sendAnr(Context context, String stacktrace) {

        if (sAcraCallbackProxy != null) {
            sAcraCallbackProxy.onAcraProxyCrash(2, 2, null, -1, -1);
        }

        if (context != null) {
            CrashReportData crashReportData = CrashReportDataFactory.instance().createReportData(
                    context, stacktrace, null, 2, 2);

            // inFocus is set to 1 in the foreground and 0 in the background before the callbacks
            // run, so they see the final value.
            if (crashReportData.getExtra() != null) {
                crashReportData.getExtra().inFocus = AcraFileObserver.sIsInfocus ? 1 : 0;
            }

            if (sAcraCallbackProxy != null) {
                sAcraCallbackProxy.onAcraProxyCrashDataHandle(2, 2, crashReportData);
            }

            sendCrash(crashReportData, null);
        }
    }

    /**
     * 保存崩溃到文件并在后台线程上传，上传成功后删除文件
     *
     * @param crashReportData
     */
    static void sendCrash(final CrashReportData crashReportData, final Map<String, Object> extraParams) {
        // Requires mContext even when the report was built from another context; mContext also
        // decides where the file goes.
        if (crashReportData == null || mContext == null) {
            return;
        }

        // save to file
        final String filePath = AcraUtils.getIntance().getReportFilePath(mContext);
        AcraFinder.getInstance().saveCrashReport2File(filePath, crashReportData);
        // upload
        try {
            // Thread creation can fail with InternalError when no thread can be created. The
            // report then exists only in the saved file.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new ReportSender().send(crashReportData, extraParams);
                        AcraFinder.getInstance().deleteFile(filePath);
                    } catch (Exception e) {
                    }
                }
            }).start();
        } catch (java.lang.InternalError e) {
            // "java.lang.InternalError: Could not create thread" at java.lang.Thread.nativeCreate(Native Method)
        }
    }

    /**
     * Moves entries from params into public fields of Extra with the same names, and removes each
     * handled key so only the rest travel as extra parameters. A HashMap field merges the map
     * stored under "customParameters". String, int and long fields take the value's toString,
     * parsed when numeric. A field of another type sets nothing, but its key is still removed. A
     * missing field or a bad number throws, is printed, and leaves that key in params.
     */
    private static void setParam2CrashReport(CrashReportData crashReportData, Map<String, Object> params) {
        CrashReportData.Extra extra = crashReportData.getExtra();
        Iterator<String> iter = params.keySet().iterator();
        while (iter.hasNext()) {
            try {
                String key = iter.next();
                Field keyField = CrashReportData.Extra.class.getField(key);
                if (keyField == null) {
                    continue;
                }
                Class<?> type = keyField.getType();
                if (type.equals(HashMap.class)) {
                    extra.customParameters.putAll((Map) params.get("customParameters"));
                } else if (type.equals(String.class)) {
                    keyField.set(extra, params.get(key).toString());
                } else if (type.equals(int.class)) {
                    keyField.set(extra, Integer.parseInt(params.get(key).toString()));
                } else if (type.equals(long.class)) {
                    keyField.set(extra, Long.parseLong(params.get(key).toString()));
                }
                iter.remove();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty dump path returns false before any context is resolved.
     */
    public static boolean sendNativeCrash(String dumpFilePath, String mapFilePath, Map<String, Object> extraParams) {
        if (TextUtils.isEmpty(dumpFilePath)) {
            return false;
        }
        mContext = AcraUtils.getIntance().getInvokedContext(mContext);
        return sendNativeCrash(mContext, dumpFilePath, mapFilePath, extraParams);
    }

    /**
     * 用于发现native crash的场景
     *
     * @param dumpFilePath
     * @param mapFilePath
     * @param extraParams A-D字段
     * @return 是否发送成功. true: 发送成功; false发送失败
     */
    public static boolean sendNativeCrash(Context context, String dumpFilePath, String mapFilePath, Map<String, Object> extraParams) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(dumpFilePath)) {
            return false;
        }
        try {
            // ISO-8859-1 maps each byte to exactly one char, so binary dump bytes survive the
            // conversion to a string. The map file is optional.
            String dumpContent = new String(AcraUtils.getIntance().getBytes(dumpFilePath), "ISO-8859-1");
            String mapContent = null;
            if (!TextUtils.isEmpty(mapFilePath)) {
                mapContent = new String(AcraUtils.getIntance().getBytes(mapFilePath), "ISO-8859-1");
            }
            CrashReportData crashReportData = CrashReportDataFactory.instance().createReportData(
                    context, dumpContent, mapContent, 0, 1);

            // No file is saved. The send runs on the caller's thread, and true means only that it
            // returned without an exception. A null extraParams becomes an empty map.
            ReportSender reporter = new ReportSender();
            if (extraParams != null) {
                setParam2CrashReport(crashReportData, extraParams);
            } else {
                extraParams = new HashMap<String, Object>();
            }

            if (sAcraCallbackProxy != null) {
                sAcraCallbackProxy.onAcraProxyCrashDataHandle(0, 1, crashReportData);
            }

            reporter.send(crashReportData, extraParams);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 添加回调接口，以供宿主处理异常相关信息
     * @param callback
     */
    public static void addAcraCallback(AcraCallback callback) {
        // Null is ignored; duplicates are not checked, so a callback added twice is called twice.
        if (callback == null) {
            return;
        }
        sAcraCallbackList.add(callback);
    }

    public static AcraCallbackProxy getAcraCallbackProxy() {
        return sAcraCallbackProxy;
    }

    /**
     * 用于注册应用后检查是否有上次保存的崩溃
     *
     * @param context
     */
    public static void checkReportsOnApplicationStart(Context context) {
        // Each saved report that can be read is sent again; unreadable files are skipped.
        Set<String> filePathSet = AcraFinder.getInstance().getJavaCrashReport(context);
        if (filePathSet == null || filePathSet.size() == 0) {
            return;
        }


        for (String filePath : filePathSet) {
            CrashReportData crashReport = AcraFinder.getInstance().getCrashReportFromFile(filePath);
            if (crashReport == null) {
                continue;
            }

            ReportSender reporter = new ReportSender();
            // Sends directly when isJavaLastExceed24H or isWifi returns true. Otherwise it uses
            // limitSend with true and no handler, thread or throwable, since no live crash is
            // involved.
            if (SendLimitUtils.instance().isJavaLastExceed24H(context) || SendLimitUtils.instance().isWifi(context)) {
                SendLimitUtils.instance().directSendWhenCheckSend(context, reporter, crashReport, filePath);
            } else {
                SendLimitUtils.instance().limitSend(context, reporter, crashReport, filePath,
                        true, null, null, null);
            }
        }
    }

    /**
     * 设置用户数据方法，不兼容gali以及其他信息，方便只需要bugly的bug构造
     *
     * @param key
     * @param value
     */
    @Deprecated
    public static void setInfoForBugly(String key, String value) {
        // Goes only to Bugly and does nothing unless init enabled it.
        if (sIsSupportBugly) {
            CrashReport.putUserData(mContext, key, value);
        }
    }
}
