package com.tencent.mars.app;

/**
 * Stand-in for Tencent Mars' app callbacks (com.tencent.mars.app.AppLogic, not served). The
 * callback is kept; with no native long link nothing asks it anything.
 */
public class AppLogic {

    private static volatile ICallBack callBack;

    public static void setCallBack(ICallBack callBack) {
        AppLogic.callBack = callBack;
    }

    public interface ICallBack {
        String getAppFilePath();

        AccountInfo getAccountInfo();

        int getClientVersion();

        DeviceInfo getDeviceType();
    }

    public static class AccountInfo {
    }

    public static class DeviceInfo {
        public final String devicename;
        public final String devicetype;

        public DeviceInfo(String devicename, String devicetype) {
            this.devicename = devicename;
            this.devicetype = devicetype;
        }
    }
}
