/*
 * When a response carries the mw-cmd-v header, forwards its value as an MCommandEvent to the
 * owner's command handler on the dispatch queue, then proceeds. A null response, or one without
 * the header, passes through unchanged.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.api.MCommandEvent;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.wtpipeline.LabeledFlow;

import java.util.Map;

public class CommandEventValve extends DispatchLogValve {
    @Override
    public void handle(LabeledFlow flow) {
        super.handle(flow);
        final RemoteContextImpl context = flow.getResult();
        final MWPResponse response = context.currentResponse();
        if (response != null) {
            Map<String, String> headers = response.getHeaders();
            if (headers != null && headers.containsKey("mw-cmd-v")) {
                final String cmdVersion = headers.get("mw-cmd-v");
                // Posted to the dispatch queue, so the handler runs outside this pipeline step
                // instead of inside it.
                dispatchQueue.async(new Runnable() {
                    @Override
                    public void run() {
                        context.getOwner().getCommand()
                                .onEvent(new MCommandEvent(cmdVersion));
                    }
                });
            }

        }

        flow.proceed();
    }
}
