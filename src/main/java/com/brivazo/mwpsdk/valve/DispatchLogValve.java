/*
 * Base for LabeledFlow valves. At FINE level each appends its simple class name and " -> " to the
 * pipe's trace. All subclasses share one dispatch queue, read from the platform when the class is
 * initialized.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.android.dispatchqueue.Queue2;
import com.brivazo.mwpsdk.PlatformRegistry;
import com.brivazo.wtpipeline.LabeledFlow;
import com.brivazo.wtpipeline.LabeledNode;

import java.util.logging.Level;

public abstract class DispatchLogValve extends ValveBase implements LabeledNode {

    protected static final Queue2 dispatchQueue = PlatformRegistry.getPlatform().getDispatcher().getQueue();

    @Override
    public void handle(LabeledFlow pipe) {
        if (log.isLoggable(Level.FINE)) {
            getLogBuilder(pipe).append(getLabel()).append(" -> ");
        }
    }

    @Override
    public String getLabel() {
        return this.getClass().getSimpleName();
    }
}
