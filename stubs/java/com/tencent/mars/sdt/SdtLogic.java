package com.tencent.mars.sdt;

/**
 * Stand-in for Tencent Mars' signal detection callbacks (com.tencent.mars.sdt.SdtLogic, not
 * served). The callback is kept; with no native long link no detection runs.
 */
public class SdtLogic {

    private static volatile ICallBack callBack;

    public static void setCallBack(ICallBack callBack) {
        SdtLogic.callBack = callBack;
    }

    public interface ICallBack {
        void reportSignalDetectResults(String results);
    }
}
