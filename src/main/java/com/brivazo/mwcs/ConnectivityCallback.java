package com.brivazo.mwcs;

/**
 * Supplied by the app: the login state for binding pushes, and the connection state reports.
 */
public interface ConnectivityCallback {

    boolean isLogin();

    void onReportConnectStatus(ConnectivityState state);
}
