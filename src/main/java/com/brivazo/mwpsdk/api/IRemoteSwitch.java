package com.brivazo.mwpsdk.api;

/**
 * The remote's switches, read from the remote config center.
 */
public interface IRemoteSwitch {

    /**
     * RELEASE lets the remote switches decide; the debug modes force the long link on or off.
     * The order is stored as a number, keep it.
     */
    enum SocketForcedMode {
        RELEASE,
        DEBUG_FORCED_ON,
        DEBUG_FORCED_OFF
    }

    boolean isGlobalMwcsSwitchOpen();

    boolean isGlobalMarsSwitchOpen();

    boolean isGlobalCookieSwitchOpen();

    boolean isGlobalCookieDiskSwitchOpen();

    boolean isGlobalNewMlsSwitchOpen();

    @Deprecated
    boolean isGlobalH2ApiSwitchOpen();

    boolean isGlobalCacheSwitchOpen();

    @Deprecated
    boolean isGlobalSocketSwitchOpenLC();

    @Deprecated
    boolean isGlobalSocketSwitchOpen();

    boolean isGlobalMecSwitchOpen();

    void setSocketForcedMode(SocketForcedMode mode);

    SocketForcedMode getSocketForcedMode();
}
