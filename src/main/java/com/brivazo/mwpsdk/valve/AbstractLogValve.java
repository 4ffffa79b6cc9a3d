/*
 * Base for FlowHandler valves: when FINE logging is on, each appends its simple class name and " |
 * " to the pipe's shared valve trace.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.wtpipeline.Flow;
import com.brivazo.wtpipeline.FlowHandler;

import java.util.logging.Level;

public abstract class AbstractLogValve extends ValveBase implements FlowHandler {

    @Override
    public void handle(Flow pipe) {
        if (log.isLoggable(Level.FINE)) {
            getLogBuilder(pipe).append(getLabel()).append(" | ");
        }
    }

    @Override
    public String getLabel() {
        return this.getClass().getSimpleName();
    }
}
