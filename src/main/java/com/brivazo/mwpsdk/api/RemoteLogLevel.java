/*
 * Log levels the remote accepts; the debug toggle switches between DEBUG and WARN.
 */
package com.brivazo.mwpsdk.api;

public enum RemoteLogLevel {
    DEBUG,
    INFO,
    WARN
}
