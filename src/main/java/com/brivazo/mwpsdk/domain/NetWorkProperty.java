/*
 * Per-request sending settings with defaults of plain HTTP, the GW entrance and POST. The numeric
 * and boolean settings start at zero or false. The class has only getters and setters and checks
 * no value. entrance has no setter, so it stays GW for the life of the object.
 */
package com.brivazo.mwpsdk.domain;

import com.brivazo.mwpsdk.api.MethodEnum;

/**
 * How one request is sent: scheme, gateway entrance, method, cache flags and debug settings.
 */
public class NetWorkProperty {

    /**
     * The first path segment of the gateway URL: scheme + host + "/" + entrance + "/api/v/".
     */
    public enum EntranceEnum {
        GW("gw");

        private final String entrance;

        EntranceEnum(String entrance) {
            this.entrance = entrance;
        }

        public String getEntrance() {
            return entrance;
        }
    }

    private ProtocolEnum protocol = ProtocolEnum.HTTP;
    private EntranceEnum entrance = EntranceEnum.GW;
    private MethodEnum method = MethodEnum.POST;
    /**
     * Defaults to 0; no range is enforced here.
     */
    private int priority;
    /**
     * Null by default, and nothing here checks its format.
     */
    private String debugIP;
    private boolean remoteTrace;
    private boolean needCache;
    private boolean needStore;
    private boolean forceRefreshCache;
    /**
     * Starts false for each new property object; setCorrectTime(true) marks that the server time
     * has been taken.
     */
    private boolean correctTime;

    public ProtocolEnum getProtocol() {
        return protocol;
    }

    public void setProtocol(ProtocolEnum protocol) {
        this.protocol = protocol;
    }

    public EntranceEnum getEntrance() {
        return entrance;
    }

    public MethodEnum getMethod() {
        return method;
    }

    public void setMethod(MethodEnum method) {
        this.method = method;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getDebugIP() {
        return debugIP;
    }

    public void setDebugIP(String debugIP) {
        this.debugIP = debugIP;
    }

    public boolean isRemoteTrace() {
        return remoteTrace;
    }

    public void setRemoteTrace(boolean remoteTrace) {
        this.remoteTrace = remoteTrace;
    }

    public boolean isNeedCache() {
        return needCache;
    }

    public void setNeedCache(boolean needCache) {
        this.needCache = needCache;
    }

    public boolean isNeedStore() {
        return needStore;
    }

    public void setNeedStore(boolean needStore) {
        this.needStore = needStore;
    }

    public boolean isForceRefreshCache() {
        return forceRefreshCache;
    }

    /**
     * Whether the server time was already taken from an answer to this request.
     */
    public boolean isCorrectTime() {
        return correctTime;
    }

    public void setCorrectTime(boolean correctTime) {
        this.correctTime = correctTime;
    }
}
