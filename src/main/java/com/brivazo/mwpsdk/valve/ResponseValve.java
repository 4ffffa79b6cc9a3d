/*
 * Final stage for a remote context. It runs the configured response interceptors in list order,
 * each seeing the previous result through a ResponseChain. It then records cache stats, finishes
 * and reports statistics, and logs a summary. When the cache entity requires a connection, the
 * current callback's onCompleted gets the context and response before proceeding; otherwise the
 * valve just proceeds.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.api.Interceptor;
import com.brivazo.mwpsdk.api.NetStack;
import com.brivazo.mwpsdk.api.RemoteConfiguration;
import com.brivazo.mwpsdk.callback.SwitchConfig;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.wtpipeline.Flow;

import java.util.List;
import java.util.logging.Level;

public class ResponseValve extends AbstractLogValve {
    @Override
    public void handle(Flow pipe) {
        super.handle(pipe);
        RemoteContextImpl remoteContext = pipe.getResult();
        IRemoteResponse resp = remoteContext.currentResponse();
        RemoteConfiguration rc = remoteContext.getOwner().getConfiguration();

        // With no configuration, or no interceptors, the current response is left as the network
        // produced it.
        if (rc == null) {
            // ignore
        } else {
            List<Interceptor> interceptors = rc.interceptors();
            if (interceptors == null || interceptors.isEmpty()) {
                // next
            } else {
                try {
                    for (Interceptor ri : interceptors) {
                        IRemoteResponse r = ri.intercept(new ResponseChain(resp));
                        if (r == null) {
                            // The throw leaves the loop through the catch below, so results from
                            // earlier interceptors are kept and later ones are skipped.
                            throw new NullPointerException("response interceptor " + ri + " returned null");
                        }
                        resp = r;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Only an MWPResponse can replace the current response. Any other IRemoteResponse
                // type is dropped and the earlier response stays.
                if (resp instanceof MWPResponse) {
                    remoteContext.setCurrentResponse((MWPResponse)resp);
                }
            }
        }
        // Runs for every response before logging, including those left unchanged by interceptors.
        remoteContext.getCacheEntity().cacheStat.record();
        remoteContext.getStatistics().finishAndReport();

        if (log.isLoggable(Level.FINEST)) {
            log.logFormatted(Level.FINEST, "【Valve%s】 %s", getSeqId(pipe), ((SwitchConfig)EasyRemote.getSwitch()).describeSwitches());
        }
        if (remoteContext.currentResponse() != null) {
            if (log.isLoggable(Level.FINEST)) {
                log.logFormatted(Level.FINEST, "【Valve%s】 %s", getSeqId(pipe), getLogBuilder(pipe));
            }

            // Cookies are reported only by presence; their values never reach the log.
            String msg = String.format("[MWP Response]: | %s | %s | %s | %s | %s | %s | %s | %s | %s %s | ",
                    remoteContext.currentResponse().getStateCode(),
                    remoteContext.currentResponse().getRet(),
                    remoteContext.currentResponse().getError(),
                    remoteContext.getFullUrl(),
                    remoteContext.getConfigManager().getEnv().toString(),
                    remoteContext.currentResponse().isCacheData() ? "isCacheData=true" : "isCacheData=false",
                    remoteContext.currentResponse().isRequireRemote() ? "isRequireRemote=true" : "isRequireRemote=false",
                    remoteContext.getStatistics() != null && remoteContext.getStatistics().getNetStatEvent() != null ? "netStack=" + remoteContext.getStatistics().getNetStatEvent().getNetStack() : "",
                    remoteContext.getStatistics().requestCookie != null ? "mw-cookie=<hidden>" : "",
                    remoteContext.getStatistics().responseCookie != null ? "mw-set-cookie=<hidden>" : "");
            // Added only for the LEGACY stack, as responseStart minus requestStart. For example,
            // 1200 and 1000 give httpDuration=200.
            if (remoteContext.getStatistics().getNetStatEvent() != null && remoteContext.getStatistics().getNetStatEvent().getNetStack() == NetStack.LEGACY) {
                msg = msg + "httpDuration=" + (remoteContext.getStatistics().getNetStatEvent().getResponseStart() - remoteContext.getStatistics().getNetStatEvent().getRequestStart());
            }
            if (log.isLoggable(Level.INFO)) {
                log.logFormatted(Level.INFO, msg);
            }
        }


        if (remoteContext.getCacheEntity().isRequireConnection) {
            complete(pipe);
            pipe.proceed();
        } else {
            pipe.proceed();
        }

    }

    /**
     * The callback receives the response after interceptors ran, so any replacement they returned
     * is what it sees.
     */
    private void complete(Flow pipe) {
        RemoteContextImpl remoteContext = pipe.getResult();
        remoteContext.currentRequest();
        MWPResponse dataResponse = remoteContext.currentResponse();
        remoteContext.currentCallback().onCompleted(remoteContext, dataResponse);
    }

    /**
     * Gives each interceptor a fixed view of the response it should work on.
     */
    private static class ResponseChain implements Interceptor.Chain {
        private final IRemoteResponse response;

        ResponseChain(IRemoteResponse response) {
            this.response = response;
        }

        @Override
        public IRemoteResponse response() {
            return response;
        }
    }
}
