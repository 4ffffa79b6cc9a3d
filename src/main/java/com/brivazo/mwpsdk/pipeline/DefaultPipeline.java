package com.brivazo.mwpsdk.pipeline;

import com.brivazo.mwpsdk.valve.HttpDnsValve;
import com.brivazo.mwpsdk.valve.NetStatValve;
import com.brivazo.wtpipeline.FlowFactory;
import com.brivazo.wtpipeline.LabeledNode;
import com.brivazo.wtpipeline.exception.DuplicateLabelException;
import com.brivazo.wtpipeline.impl.Pipeline;

import java.util.Arrays;

/**
 * The net pipeline over HTTP: HttpDnsValve sends through the platform's executor, NetStatValve
 * hands the answer back.
 */
public final class DefaultPipeline {

    private static volatile FlowFactory instance;

    private DefaultPipeline() {
    }

    public static synchronized FlowFactory create() {
        if (instance == null) {
            instance = netPipeline(new HttpDnsValve());
        }
        return instance;
    }

    /**
     * The given senders in order, each handing a failed request to the next, then NetStatValve.
     */
    static FlowFactory netPipeline(LabeledNode... senders) {
        try {
            return new Pipeline(Arrays.asList(senders), new NetStatValve());
        } catch (DuplicateLabelException e) {
            throw new IllegalStateException(e);
        }
    }
}
