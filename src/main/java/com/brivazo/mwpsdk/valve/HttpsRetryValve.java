/*
 * When the response ret says HTTPS is needed, switches the network property to the secure
 * protocol, installs an empty response and jumps to the configured label, so the valves after that
 * label run the call again. The retry entity caps how often this happens, and once the cap is
 * reached the flow proceeds with the original response. The label comes from setLabel; if the flow
 * cannot find it, the original response is restored and the flow proceeds.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.domain.MWPRequest;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.mwpsdk.domain.NetWorkProperty;
import com.brivazo.mwpsdk.domain.ProtocolEnum;
import com.brivazo.mwpsdk.util.ErrorCode;
import com.brivazo.wtpipeline.LabeledFlow;
import com.brivazo.wtpipeline.exception.NoLabelFindedException;

import java.util.logging.Level;

/**
 * Jump to the configured label over https when the response requires https.
 */
public class HttpsRetryValve extends DispatchLogValve {
    
    private String label;
    
    @Override
    public void handle(LabeledFlow flow) {
        super.handle(flow);
        RemoteContextImpl remoteContext = flow.getResult();
        MWPResponse oldResponse = remoteContext.currentResponse();
        MWPRequest request = remoteContext.currentRequest();
        NetWorkProperty property = remoteContext.getNetworkProperty();
        if (ErrorCode.isNeedHttps(oldResponse.getRet())) {
            if (remoteContext.getRetryEntity().isLimitedRetryTime()) {
                flow.proceed();
                return;
            }
            // Counted before the jump, so each HTTPS retry uses up one attempt even if the label
            // lookup then fails.
            remoteContext.getRetryEntity().addRetryTime();
            property.setProtocol(ProtocolEnum.HTTPSECURE);
            MWPResponse response = MWPResponse.apiAndVersion(request.getApiName(), request.getVersion());
            remoteContext.setCurrentResponse(response);
            // Flags the URL as stale, since the protocol it was built with has changed.
            remoteContext.setUrlDirty(true);
            try {
                log.logFormatted(Level.INFO, "Need Https\uff0cthen retry go to label %s", label);
                flow.jumpTo(label);
            } catch (Exception e) {
                // Only a missing label is handled; any other exception is rethrown. In both cases
                // the retry count and the protocol switch stay in place.
                if (!(e instanceof NoLabelFindedException)) {
                    throw e;
                }
                log.logThrowable(Level.WARNING, "No Label FOUND", e);
                remoteContext.setCurrentResponse(oldResponse);
                flow.proceed();
            }
        } else {
            flow.proceed();
        }
    }
    
    /**
     * Returns this so the valve can be configured inline when the pipeline is assembled.
     */
    public HttpsRetryValve setLabel(String label) {
        this.label = label;
        return this;
    }
}
