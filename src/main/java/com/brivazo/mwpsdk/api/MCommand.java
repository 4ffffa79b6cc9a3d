package com.brivazo.mwpsdk.api;

/**
 * Commands the gateway pushes in the mw-cmd-v response header.
 */
public interface MCommand {

    void addListener(MCommandListener listener);

    void removeListener(MCommandListener listener);

    interface MCommandListener {
        void onEvent(MCommandEvent event);
    }
}
