/*
 * Lazily builds one shared FlowFactory holding the call stages in list order, with ResponseValve
 * as the final node. create uses double-checked locking on a volatile field, so concurrent first
 * callers build it only once and all get the same instance. HttpsRetryValve and RemoteLoginValve
 * receive the header stage's label as the target they go back to.
 */
package com.brivazo.mwpsdk.pipeline;

import com.brivazo.mwpsdk.valve.AsyncDispatchValve;
import com.brivazo.mwpsdk.valve.CacheReadValve;
import com.brivazo.mwpsdk.valve.CacheStoreValve;
import com.brivazo.mwpsdk.valve.CommandEventValve;
import com.brivazo.mwpsdk.valve.CookieValve;
import com.brivazo.mwpsdk.valve.FastFailOverValve;
import com.brivazo.mwpsdk.valve.HeaderValve;
import com.brivazo.mwpsdk.valve.HttpsRetryValve;
import com.brivazo.mwpsdk.valve.MockValve;
import com.brivazo.mwpsdk.valve.PayloadParseValve;
import com.brivazo.mwpsdk.valve.PollingValve;
import com.brivazo.mwpsdk.valve.RemoteLoginValve;
import com.brivazo.mwpsdk.valve.RemoteTraceValve;
import com.brivazo.mwpsdk.valve.RequestCheckValve;
import com.brivazo.mwpsdk.valve.RequestValve;
import com.brivazo.mwpsdk.valve.ResponseValve;
import com.brivazo.mwpsdk.valve.SignValve;
import com.brivazo.mwpsdk.valve.StatisticsValve;
import com.brivazo.mwpsdk.valve.TimeSyncValve;
import com.brivazo.wtpipeline.FlowFactory;
import com.brivazo.wtpipeline.LabeledNode;
import com.brivazo.wtpipeline.exception.DuplicateLabelException;
import com.brivazo.wtpipeline.impl.Pipeline;

import java.util.ArrayList;
import java.util.List;

/**
 * The call pipeline, built once: check, mock, cache, headers, sign, send (through the net
 * pipeline), parse, poll again while the answer asks to, then the answer's stages, and
 * ResponseValve at the end. An https retry and a refreshed login both go back to the header
 * stage.
 */
public final class PipelineFactory {

    /**
     * Must stay volatile for the unlocked first check, so another thread never sees a half-built
     * pipeline.
     */
    private static volatile FlowFactory instance;

    private PipelineFactory() {
    }

    public static FlowFactory create() {
        if (instance == null) {
            synchronized (PipelineFactory.class) {
                if (instance == null) {
                    instance = build();
                }
            }
        }
        return instance;
    }

    private static FlowFactory build() {
        // One instance is kept in a variable so its label can be handed to the two later stages
        // that go back to it.
        HeaderValve header = new HeaderValve();
        // List order is stage order, so moving an entry changes what every later stage has already
        // seen on the way in.
        List<LabeledNode> nodes = new ArrayList<LabeledNode>();
        nodes.add(new RequestCheckValve());
        nodes.add(new MockValve());
        nodes.add(new CacheReadValve());
        nodes.add(new AsyncDispatchValve());
        nodes.add(header);
        nodes.add(new SignValve());
        nodes.add(new RequestValve());
        nodes.add(new PayloadParseValve());
        nodes.add(new PollingValve());
        nodes.add(new TimeSyncValve());
        nodes.add(new CommandEventValve());
        nodes.add(new CookieValve());
        // Both this stage and the next get the same header label string, one through setLabel and
        // the other through setTag.
        nodes.add(new HttpsRetryValve().setLabel(header.getLabel()));
        nodes.add(new RemoteLoginValve().setTag(header.getLabel()));
        nodes.add(new FastFailOverValve());
        nodes.add(new RemoteTraceValve());
        nodes.add(new CacheStoreValve());
        nodes.add(new StatisticsValve());
        try {
            // Labels must be unique. A clash surfaces as an unchecked IllegalStateException from
            // create, instance stays null, and the next create call builds again.
            return new Pipeline(nodes, new ResponseValve());
        } catch (DuplicateLabelException e) {
            throw new IllegalStateException(e);
        }
    }
}
