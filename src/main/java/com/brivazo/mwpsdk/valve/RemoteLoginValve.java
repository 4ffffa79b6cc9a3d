/*
 * Handles responses whose session is invalid by starting a sign refresh. A retry is counted first.
 * The flow proceeds once the retry limit is reached, when no login or listener is registered, or
 * when the listener reports not logged in. Otherwise the flow is recorded with SessionRecorder and
 * callSignRefresh runs later on the dispatcher's queue. This branch neither proceeds nor resumes
 * the flow itself.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.PlatformRegistry;
import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.api.RemoteLogin;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.mwpsdk.session.SessionRecorder;
import com.brivazo.wtpipeline.LabeledFlow;

/**
 * @fullname: com.brivazo.mwpsdk.valve.RemoteLoginValve
 */
public class RemoteLoginValve extends DispatchLogValve {

    @Override
    public void handle(final LabeledFlow flow) {
        super.handle(flow);
        final RemoteContextImpl context = flow.getResult();

        MWPResponse response = context.currentResponse();
        if (response.isSessionInvalid()) {
            // 登录重试次数判断
            if (context.getRetryEntity().isLimitedRetryTime()) {
                flow.proceed();
                return;
            } else {
                // The retry is counted before the listener checks, so it is used up even when no
                // refresh can start.
                context.getRetryEntity().addRetryTime();
            }

            if (RemoteLogin.get() == null || RemoteLogin.getRemoteLoginListener() == null) {
                flow.proceed();
                return;
            }

            final RemoteLogin.IRemoteLoginListener loginListener = RemoteLogin.getRemoteLoginListener();
            if (!loginListener.isLogin()) {
                flow.proceed();
                return;
            }

            SessionRecorder.record(flow);

            // 拼call任务
            PlatformRegistry.getPlatform().getDispatcher().getQueue().async(new Runnable() {
                @Override
                public void run() {
                    // 登录
                    loginListener.callSignRefresh();
                }
            });
        } else {
            flow.proceed();
        }
    }

    /**
     * The tag is passed to SessionRecorder rather than kept on this valve, and the method returns
     * this for chaining.
     */
    public RemoteLoginValve setTag(String tag) {
        SessionRecorder.setTag(tag);
        return this;
    }
}
