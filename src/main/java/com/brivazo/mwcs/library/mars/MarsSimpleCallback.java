/*
 * Supplies the default implementation of the Mars app, sdt and stn callback interfaces, which
 * MarsConnection.MarsLogicCallback extends. Device, OS, file path and version data come from
 * Android Build and the ClientConfig context. Every other callback returns a fixed answer: logged
 * in, no authentication, no long-link identify check, and no task buffers.
 */
package com.brivazo.mwcs.library.mars;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brivazo.mwcs.ClientConfig;
import com.brivazo.mwcs.library.PlatformEnv;
import com.tencent.mars.app.AppLogic;
import com.tencent.mars.sdt.SdtLogic;
import com.tencent.mars.stn.StnLogic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.logging.Level;

public class MarsSimpleCallback implements AppLogic.ICallBack, SdtLogic.ICallBack,
        StnLogic.ICallBack {

    private static final PlatformEnv log = PlatformEnv.getInstance();

    /**
     * Joins manufacturer and model with a dash; for example, manufacturer "M" and model "N" give
     * "M-N".
     */
    public static final String deviceModel = Build.MANUFACTURER + "-" + Build.MODEL;

    /**
     * Built from the SDK level; for example, level 30 gives "android-30".
     */
    public static String osVersion = "android-" + Build.VERSION.SDK_INT;

    private AppLogic.DeviceInfo deviceInfo = new AppLogic.DeviceInfo(deviceModel, osVersion);

    @Override
    public void reportSignalDetectResults(String results) {
        log.logFormatted(Level.INFO, "[MarsSimpleCallback] SignalDetectResults: %s", results);
    }

    @Override
    public String getAppFilePath() {
        Context context = ClientConfig.getContext();
        if (context == null) {
            return null;
        }
        String appPath = null;
        try {
            File fileDir = context.getFilesDir();
            if (!fileDir.exists()) {
                fileDir.createNewFile();
            }
            appPath = fileDir.toString();
        } catch (Exception ex) {
            log.logFormatted(Level.WARNING, "[MarsSimpleCallback] Failed to create app file");
        }

        return appPath;
    }

    @Override
    public AppLogic.AccountInfo getAccountInfo() {
        return new AppLogic.AccountInfo();
    }

    @Override
    public int getClientVersion() {
        Context context = ClientConfig.getContext();
        if (context == null) {
            return 0;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public AppLogic.DeviceInfo getDeviceType() {
        return deviceInfo;
    }

    @Override
    public void onPush(int cmdId, byte[] data) {
    }

    @Override
    public boolean req2Buf(int taskID, Object userContext, ByteArrayOutputStream reqBuffer, int[] errCode, int channelSelect) {
        return true;
    }

    @Override
    public int buf2Resp(int taskID, Object userContext, byte[] respBuffer, int[] errCode, int channelSelect) {
        return StnLogic.RESP_FAIL_HANDLE_NORMAL;
    }

    @Override
    public int onTaskEnd(int taskID, Object userContext, int errType, int errCode) {
        return 0;
    }

    @Override
    public void reportTaskProfile(String taskProfile) {
    }

    @Override
    public String[] requestNetCheckShortLinkHosts() {
        return new String[0];
    }

    @Override
    public void reportConnectInfo(int status, int longlinkstatus) {
    }

    @Override
    public boolean isLogoned() {
        return true;
    }

    @Override
    public boolean makesureAuthed() {
        return false;
    }

    @Override
    public String[] onNewDns(String host) {
        return null;
    }


    @Override
    public void trafficData(int send, int recv) {
    }

    @Override
    public int getLongLinkIdentifyCheckBuffer(ByteArrayOutputStream identifyReqBuf, ByteArrayOutputStream hashCodeBuffer, int[] reqRespCmdID) {
        return StnLogic.ECHECK_NEVER;
    }

    @Override
    public boolean onLongLinkIdentifyResp(byte[] buffer, byte[] hashCodeBuffer) {
        return false;
    }

    @Override
    public void requestDoSync() {
    }
}
