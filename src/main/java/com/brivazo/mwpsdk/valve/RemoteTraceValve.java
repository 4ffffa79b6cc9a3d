/*
 * Copies remote trace entries from the "mw-trace" response header into the response. The header
 * value is decoded by the platform cipher and read as JSON holding a remoteTraces list of maps.
 * Each map is appended to the response's remote trace. Any failure is logged as a warning and
 * dropped, and the flow always proceeds.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.PlatformRegistry;
import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.mwpsdk.util.IdGenerator;
import com.brivazo.mwpsdk.util.JsonUtil2;
import com.brivazo.mwpsdk.util.StringUtil;
import com.brivazo.wtpipeline.LabeledFlow;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * @fullname: com.brivazo.mwpsdk.valve.RemoteTraceValve
 */
public class RemoteTraceValve extends DispatchLogValve {

    @Override
    public void handle(LabeledFlow flow) {
        super.handle(flow);

        RemoteContextImpl context = flow.getResult();
        MWPResponse response = context.currentResponse();
        String traceHeader = IdGenerator.getHeader(response.getHeaders(), "mw-trace");
        if (StringUtil.isNotEmpty(traceHeader)) {
            try {
                // Both the header bytes and the decoded bytes are converted with the platform
                // default charset.
                byte[] traceInfo = PlatformRegistry.getPlatform().getCipher().decode(traceHeader.getBytes(), 0);
                TraceHolder holder = JsonUtil2.fromJson(new String(traceInfo), TraceHolder.class);
                if (holder != null && holder.remoteTraces != null) {
                    response.getRemoteTrace().addAll(holder.remoteTraces);
                }
            } catch (Exception e) {
                log.logFormatted(Level.WARNING, "Get remote trace error.");
            }
        }
        flow.proceed();
    }

    /**
     * Target shape for the decoded JSON, with each trace entry kept as a raw map.
     */
    private static class TraceHolder {
        @SuppressWarnings("rawtypes")
        public List<Map> remoteTraces = new LinkedList<Map>();
    }
}
