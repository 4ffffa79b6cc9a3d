/*
 * Fans command events out to every registered listener through one shared instance. The listeners
 * sit in a copy-on-write set, so adding the same listener twice keeps one entry. A listener added
 * or removed during dispatch does not disturb the loop in progress, which walks a snapshot.
 */
package com.brivazo.mwpsdk;

import com.brivazo.mwpsdk.api.MCommand;
import com.brivazo.mwpsdk.api.MCommandEvent;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class CommandDispatcher implements RemoteImpl.CommandInterface {
    static final CommandDispatcher INSTANCE = new CommandDispatcher();

    private Set<MCommand.MCommandListener> listeners = new CopyOnWriteArraySet<>();

    @Override
    public void addListener(MCommand.MCommandListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(MCommand.MCommandListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onEvent(MCommandEvent event) {
        // Null events are dropped before any listener sees them.
        if (event == null) {
            return;
        }
        for (MCommand.MCommandListener listener : listeners) {
            // An exception from one listener is printed and the loop continues, so later listeners
            // still receive the event.
            try {
                listener.onEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
