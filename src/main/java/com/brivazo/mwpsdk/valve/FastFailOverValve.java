/*
 * Detects a fast-fail-over ret on the response, compared case-insensitively with the ErrorCode
 * name. On a match it broadcasts an intent carrying a rebuilt copy of the response, limited to the
 * app's own package. The flow proceeds either way, so the broadcast only signals listeners and
 * does not stop the call.
 */
package com.brivazo.mwpsdk.valve;

import android.content.Intent;

import java.util.Locale;

import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.mwpsdk.util.ContextHolder;
import com.brivazo.mwpsdk.util.ErrorCode;
import com.brivazo.wtpipeline.LabeledFlow;

/**
 * 触发api version fast fail over
 */
public final class FastFailOverValve extends DispatchLogValve {

    @Override
    public void handle(final LabeledFlow flow) {
        super.handle(flow);
        RemoteContextImpl remoteContext = getRemoteContext(flow);

        MWPResponse response = remoteContext.currentResponse();
        if (response != null && response.getRet() != null) {
            // Locale.ROOT keeps the upper-casing independent of the device language.
            String respRet = response.getRet().toUpperCase(Locale.ROOT);
            if (ErrorCode.FAIL_SYS_FAST_FAIL_OVER.name().equals(respRet)) {
                Intent intent = new Intent(
                        "com.brivazo.mwpsdk.intent.action.FAST_FAIL_OVER");
                intent.putExtra(
                        "response_item",
                        response.newBuilder().build()
                );
                intent.setPackage(ContextHolder
                        .getContext().getPackageName());
                ContextHolder.getContext()
                        .sendBroadcast(intent);
            }
        }

        flow.proceed();
    }
}
