/*
 * Sends the task's request with the executor from MarsFactory. If the executor cannot be obtained,
 * execute throws, the response is unsuccessful, or its status is not 200, failRequest stores a
 * degrade code and message in the statistics and calls proceed, so the task passes to the next
 * valve. A successful 200 instead marks the net stack as MARS and calls resume. Start and end
 * marks bracket the send, and the callback acts on its first response only.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwcs.StatusException;
import com.brivazo.mwpsdk.api.NetStack;
import com.brivazo.mwpsdk.request.NetCallback;
import com.brivazo.mwpsdk.request.NetSender;
import com.brivazo.mwpsdk.net.MarsFactory;
import com.brivazo.mwpsdk.request.Request2;
import com.brivazo.mwpsdk.request.Response2;
import com.brivazo.mwpsdk.request.NetStatEvent;
import com.brivazo.mwpsdk.request.NetTask;
import com.brivazo.wtpipeline.LabeledFlow;

import java.util.concurrent.atomic.AtomicBoolean;

public class MarsValve extends DispatchLogValve {

    @Override
    public void handle(LabeledFlow pipe) {
        super.handle(pipe);
        NetTask netTask = pipe.getResult();
        NetStatEvent netStat = netTask.getStatistics();
        Request2 req = netTask.getParams();

        // There is no switch check here. A failed executor lookup proceeds to the next valve.
        final NetSender sender;
        try {
            sender = MarsFactory.INSTANCE.getExecutor();
        } catch (Throwable e) {
            failRequest(pipe, -103, e.getMessage()); // 选择Mars网络请求框架不存在
            return;
        }
        // The start mark comes after an executor is found, so a missing executor leaves no Mars
        // timing in the statistics.
        netStat.markMarsStart();
        try {
            sender.execute(req, new MarsCallback(pipe));
        } catch (Exception e) {
            failRequest(pipe, -103, e.getMessage()); // Mars请求发起异常
        }
    }

    private static void completeMars(LabeledFlow pipe) {
        if (pipe != null) {
            NetTask netTask = pipe.getResult();
            NetStatEvent netStat = netTask.getStatistics();
            netStat.setNetStack(NetStack.MARS);
            pipe.resume();
        }
    }

    /**
     * Null pipes are ignored. The code is stored as a string, for example -103 becomes "-103".
     */
    private static void failRequest(LabeledFlow pipe, int errCode, String errMsg) {
        if (pipe != null) {
            NetTask netTask = pipe.getResult();
            NetStatEvent netStat = netTask.getStatistics();
            netStat.setMarsDegrade("" + errCode);
            netStat.setMarsDegradeMsg(errMsg);
            pipe.proceed();
        }
    }

    /**
     * A StatusException supplies its status code value and description. Any other exception, or
     * null, keeps code -1 and a null message.
     */
    private static void failRequest(LabeledFlow pipe, Exception e) {
        int errCode = -1;
        String errMsg = null;
        if (e instanceof StatusException) {
            errCode = ((StatusException) e).getStatus().getCode().value();
            errMsg = ((StatusException) e).getStatus().getDescription();
        }
        failRequest(pipe, errCode, errMsg);
    }

    private static class MarsCallback implements NetCallback {

        /**
         * A repeated onResponse call does nothing, so this callback advances the flow at most
         * once.
         */
        private AtomicBoolean called = new AtomicBoolean(false);
        private LabeledFlow pipe;
        private NetTask netTask;
        private NetStatEvent stat;

        public MarsCallback(LabeledFlow pipe) {
            this.pipe = pipe;
            this.netTask = pipe.getResult();
            this.stat = netTask.getStatistics();
        }

        @Override
        public void onResponse(Response2 response) {
            if (called.compareAndSet(false, true)) {
                stat.markMarsEnd();
                if (response.isSuccessful()) {
                    if (response.getStatusCode() != 200) {
                        // The response is stored on the task even on the fallback path, before
                        // proceed hands the task on.
                        netTask.setResponse(response);
                        failRequest(pipe, -102, "MARSHttpCode=" + response.getStatusCode()); // MarsHttpCode不为200
                    } else {
                        netTask.setResponse(response);
                        completeMars(pipe);
                    }
                } else {
                    netTask.setResponse(response);
                    // getError feeds the exception overload, which maps a StatusException to its
                    // own code and anything else to -1.
                    failRequest(pipe, response.getError());
                }
            }
        }
    }
}
