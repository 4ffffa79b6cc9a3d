/*
 * Installs itself as the process's default uncaught-exception handler and turns each uncaught
 * throwable into a crash report. On a crash it notifies the registered callbacks and builds a
 * report from the stack trace. It then hands the report to SendLimitUtils: straight away when the
 * disk is full (without saving a file) or on Wi-Fi (after saving), and through limitSend
 * otherwise. The previous handler is passed to those sends, and is called directly here only when
 * the throwable is null or reporting itself throws.
 */
package com.brivazo.mgacra;

import android.content.Context;

import com.brivazo.mgacra.collector.CrashReportData;
import com.brivazo.mgacra.collector.CrashReportDataFactory;
import com.brivazo.mgacra.sender.CrashSender;
import com.brivazo.mgacra.sender.ReportSender;
import com.brivazo.mgacra.utils.AcraFinder;
import com.brivazo.mgacra.utils.AcraUtils;
import com.brivazo.mgacra.utils.SendLimitUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private CrashSender uploader = new ReportSender();

    /**
     * Reads the current default handler before replacing it, so the chain is kept. A second
     * instance would capture the first as its previous handler.
     */
    CrashHandler(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Holds the arguments of the crash being handled, so reportCrash can forward the thread and
     * throwable to the SendLimitUtils send methods.
     */
    private Thread thread;
    private Throwable throwable;

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {

        // 宿主处理异常之前，先调用MGAcra-SDK的回调
        if (MGACRA.sAcraCallbackProxy != null) {
            MGACRA.sAcraCallbackProxy.onAcraProxyCrash(0, 0, throwable, -1, -1);
        }

        // Any throwable raised while reporting falls back to the previous handler. If there is
        // none, nothing further happens here.
        try {
            this.thread = thread;
            this.throwable = throwable;
            reportCrash(throwable);
        } catch (Throwable t) {
            if (null != defaultHandler) {
                defaultHandler.uncaughtException(thread, throwable);
            }
        }
    }

    private void reportCrash(Throwable throwable) {
        if (throwable == null) {
            if (null != defaultHandler) {
                defaultHandler.uncaughtException(thread, throwable);
            }
            return;
        }

        String stack = AcraUtils.getIntance().getStackTrace(throwable);
        CrashReportData report = CrashReportDataFactory.instance().createReportData(
                context, stack, null, 0, 0);

        // 通知上层回调
        if (MGACRA.sAcraCallbackProxy != null) {
            MGACRA.sAcraCallbackProxy.onAcraProxyCrashDataHandle(0, 0, report);
        }

        // check sdcard full
        if (SendLimitUtils.instance().isDiskFull()) {
            // Disk full: the report is not written to a file, so an empty path is passed.
            SendLimitUtils.instance().directSend(uploader, report, "", defaultHandler, thread, this.throwable);
            return;
        }

        // save to file
        String filePath = AcraUtils.getIntance().getReportFilePath(context);
        AcraFinder.getInstance().saveCrashReport2File(filePath, report);

        // check wifi
        if (SendLimitUtils.instance().isWifi(context)) {
            // On Wi-Fi the report is already on disk, and its path is passed with it.
            SendLimitUtils.instance().directSend(uploader, report, filePath, defaultHandler, thread, this.throwable);
            return;
        }

        // handle the crash
        SendLimitUtils.instance().limitSend(context, uploader, report, filePath, false, defaultHandler, thread, this.throwable);
    }
}
