package com.brivazo.mwpsdk.pipeline;

import com.brivazo.mwpsdk.valve.HttpDnsValve;
import com.brivazo.mwpsdk.valve.MarsValve;
import com.brivazo.mwpsdk.valve.MwcsValve;
import com.brivazo.wtpipeline.FlowFactory;

/**
 * The net pipeline over the long link: MWCS first (when its switch is on), then Mars; each of them
 * hands a failed request on, and plain HTTP is the last resort.
 */
public final class MarsPipeline {

    private static volatile FlowFactory instance;

    private MarsPipeline() {
    }

    public static synchronized FlowFactory create() {
        if (instance == null) {
            instance = DefaultPipeline.netPipeline(new MwcsValve(), new MarsValve(), new HttpDnsValve());
        }
        return instance;
    }
}
