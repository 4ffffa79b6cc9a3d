/*
 * Sends one report through one CrashSender, either on a new thread (sendAsync) or on the caller's
 * thread (sendNow), and reports the outcome to an optional callback.
 */
package com.brivazo.mgacra;

import com.brivazo.mgacra.collector.CrashReportData;
import com.brivazo.mgacra.sender.CrashSender;
import com.brivazo.mgacra.utils.SendLimitUtils;

public class CrashSendTask {

    private CrashSender uploader;
    private CrashReportData crashData;
    private SendLimitUtils.CrashSendCallback callback;

    public CrashSendTask(CrashSender uploader, CrashReportData crashData, SendLimitUtils.CrashSendCallback callback) {
        this.uploader = uploader;
        this.crashData = crashData;
        this.callback = callback;
    }

    public void sendAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doSend();
            }
        }).start();

    }

    public void sendNow() {
        doSend();
    }

    /**
     * The success callback runs only after send returns normally. A null sender or report, or an
     * Exception from send or from the success callback, leads to the failure callback.
     */
    private void doSend() {
        try {
            if (uploader != null && crashData != null) {
                uploader.send(crashData);
                if (callback != null) {
                    callback.onCrashSendSuccessed();
                }
                return;
            }
        } catch (Exception e1) {
        }

        if (callback != null) {
            callback.onCrashSendFailed();
        }
    }

}
