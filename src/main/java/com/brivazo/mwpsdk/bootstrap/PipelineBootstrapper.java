package com.brivazo.mwpsdk.bootstrap;

import com.brivazo.mwpsdk.PlatformRegistry;
import com.brivazo.mwpsdk.RemoteImpl;
import com.brivazo.mwpsdk.trace.Tracer;

import java.util.logging.Level;

/**
 * Started once when the remote attaches to the platform: opens the state store and builds the
 * request pipeline, so the first call does not pay for it.
 */
public class PipelineBootstrapper {

    private final Tracer tracer;

    public PipelineBootstrapper(Tracer tracer) {
        this.tracer = tracer;
    }

    public void start() {
        RemoteImpl.getInstance().getMState().init();
        PlatformRegistry.getPlatform().getTaskPipeline();
    }

    public void onDebugChanged() {
        PlatformRegistry.PlatformLogger logger = PlatformRegistry.getPlatform().getLogger();
        logger.logFormatted(Level.INFO, "[MWP] log level %s", logger.getLevel());
    }
}
