/*
 * Marks the dispatch time for a call, registers the callback's cancel handler with the flow when
 * one exists, and then continues the pipeline. A context served from cache continues on the
 * dispatch queue instead of on the calling thread, while any other context continues directly.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.callback.DispatchingCallback;
import com.brivazo.wtpipeline.Cancelable;
import com.brivazo.wtpipeline.LabeledFlow;

public class AsyncDispatchValve extends DispatchLogValve {
    @Override
    public void handle(final LabeledFlow flow) {
        super.handle(flow);
        final RemoteContextImpl context = flow.getResult();
        final DispatchingCallback callback = context.currentCallback();
        // Mark dispatch time.
        context.getStatistics().markDispatched();

        // If canceled.
        if (callback.hasCanceledCallback()) {
            // Registered on the flow so that canceling it reports onCanceled with this same
            // context.
            flow.addCancelable(new Cancelable() {
                @Override
                public void cancel() {
                    callback.onCanceled(context);
                }
            });
        }

        if (context.isFromCache()) { // proceed.
            // Because this continues asynchronously, handle returns before the later valves run
            // for a cached context.
            dispatchQueue.async(new Runnable() {
                @Override
                public void run() {
                    flow.proceed();
                }
            });
        } else {
            flow.proceed();
        }
    }

}
