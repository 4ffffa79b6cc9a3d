package com.tencent.mars.stn;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for Tencent Mars' STN long link (com.tencent.mars.stn.StnLogic, not served; native).
 * It behaves as the link would on a device without the native library: the server address is
 * taken, but the link never connects, no task runs and none is ever pending.
 */
public class StnLogic {

    public static final int RESP_FAIL_HANDLE_NORMAL = 0;
    public static final int ECHECK_NEVER = 2;

    private static volatile ICallBack callBack;

    public static void setCallBack(ICallBack callBack) {
        StnLogic.callBack = callBack;
    }

    public static void setLonglinkSvrAddr(String host, int[] ports) {
    }

    public static void makesureLongLinkConnected() {
    }

    public static void reset() {
    }

    public static void setSignallingStrategy(long period, long keepTime) {
    }

    public static void startTask(Task task) {
    }

    public static boolean hasTask(int taskID) {
        return false;
    }

    public static void stopTask(int taskID) {
    }

    /** One request handed to the link. */
    public static class Task {
        public int taskID;
        public int channelSelect;
        public int cmdID;
        public int priority;
        public int retryCount;
        public Object userContext;
    }

    public interface ICallBack {
        void onPush(int cmdId, byte[] data);

        boolean req2Buf(int taskID, Object userContext, ByteArrayOutputStream reqBuffer, int[] errCode, int channelSelect);

        int buf2Resp(int taskID, Object userContext, byte[] respBuffer, int[] errCode, int channelSelect);

        int onTaskEnd(int taskID, Object userContext, int errType, int errCode);

        void reportTaskProfile(String taskProfile);

        String[] requestNetCheckShortLinkHosts();

        void reportConnectInfo(int status, int longlinkstatus);

        boolean isLogoned();

        boolean makesureAuthed();

        String[] onNewDns(String host);

        void trafficData(int send, int recv);

        int getLongLinkIdentifyCheckBuffer(ByteArrayOutputStream identifyReqBuf, ByteArrayOutputStream hashCodeBuffer, int[] reqRespCmdID);

        boolean onLongLinkIdentifyResp(byte[] buffer, byte[] hashCodeBuffer);

        void requestDoSync();
    }
}
