/*
 * Sends the task's request through the executor from MwcsFactory, but only when the task's global
 * MWCS switch is open. Each failure, whether a closed switch, a missing executor, an exception
 * from execute, an unsuccessful response or a non-200 status, records a degrade code and message
 * in the statistics and calls proceed so the next valve can try. Only a successful 200 marks the
 * net stack as MWCS and calls resume. Start and end marks surround the send, and a compare-and-set
 * flag limits the callback to its first response.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwcs.StatusException;
import com.brivazo.mwpsdk.api.NetStack;
import com.brivazo.mwpsdk.request.NetCallback;
import com.brivazo.mwpsdk.request.NetSender;
import com.brivazo.mwpsdk.net.MwcsFactory;
import com.brivazo.mwpsdk.request.Request2;
import com.brivazo.mwpsdk.request.Response2;
import com.brivazo.mwpsdk.request.NetStatEvent;
import com.brivazo.mwpsdk.request.NetTask;
import com.brivazo.wtpipeline.LabeledFlow;

import java.util.concurrent.atomic.AtomicBoolean;

public class MwcsValve extends DispatchLogValve {

    @Override
    public void handle(LabeledFlow pipe) {
        super.handle(pipe);
        NetTask netTask = pipe.getResult();
        NetStatEvent netStat = netTask.getStatistics();
        Request2 req = netTask.getParams();

        // With the switch closed, nothing is sent and no MWCS start mark is recorded.
        if (!netTask.getSwitcher().isGlobalMwcsSwitchOpen()) {
            failRequest(pipe, -101, "MWCSSwitchOff"); // 服务端总开关关闭
            return;
        }

        final NetSender.ExecutorFactory factory = MwcsFactory.INSTANCE;
        final NetSender sender;
        try {
            sender = factory.getExecutor();
        } catch (Throwable e) {
            failRequest(pipe, -103, e.getMessage()); // 选择Mwcs网络请求框架不存在
            return;
        }
        // Marked only once an executor exists, so a timing entry always has a send attempt behind
        // it.
        netStat.markMwcsStart();
        try {
            sender.execute(req, new MwcsCallback(pipe));
        } catch (Exception e) {
            failRequest(pipe, -103, e.getMessage()); // Mwcs请求发起异常
        }
    }

    private static void completeMwcs(LabeledFlow pipe) {
        if (pipe != null) {
            NetTask netTask = pipe.getResult();
            NetStatEvent netStat = netTask.getStatistics();
            netStat.setNetStack(NetStack.MWCS);
            pipe.resume();
        }
    }

    /**
     * Degrade fields are written before proceed, so the next valve already sees why MWCS was
     * skipped.
     */
    private static void failRequest(LabeledFlow pipe, int errCode, String errMsg) {
        if (pipe != null) {
            NetTask netTask = pipe.getResult();
            NetStatEvent netStat = netTask.getStatistics();
            netStat.setMwcsDegrade("" + errCode);
            netStat.setMwcsDegradeMsg(errMsg);
            pipe.proceed();
        }
    }

    /**
     * Example: a StatusException whose status code value is 14 records "14" with its description.
     * A non-status error records "-1" and a null message.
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

    private static class MwcsCallback implements NetCallback {

        /**
         * compareAndSet lets exactly one call through, so a late duplicate response cannot resume
         * or proceed the flow a second time.
         */
        private AtomicBoolean called = new AtomicBoolean(false);
        private LabeledFlow pipe;
        private NetTask netTask;
        private NetStatEvent stat;

        public MwcsCallback(LabeledFlow pipe) {
            this.pipe = pipe;
            this.netTask = pipe.getResult();
            this.stat = netTask.getStatistics();
        }

        @Override
        public void onResponse(Response2 response) {
            if (called.compareAndSet(false, true)) {
                stat.markMwcsEnd();
                if (response.isSuccessful()) {
                    if (response.getStatusCode() != 200) {
                        // The non-200 response is kept on the task although the flow falls through
                        // to the next stack.
                        netTask.setResponse(response);
                        failRequest(pipe, -102, "MWCSHttpCode=" + response.getStatusCode()); // MwcsHttpCode不为200
                    } else {
                        netTask.setResponse(response);
                        completeMwcs(pipe);
                    }
                } else {
                    netTask.setResponse(response);
                    failRequest(pipe, response.getError());
                }
            }
        }
    }

}
