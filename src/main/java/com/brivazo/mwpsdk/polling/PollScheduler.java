package com.brivazo.mwpsdk.polling;

import com.brivazo.mwpsdk.api.CallbackList;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.polling.callback.PollCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs the polls a gateway answer asks for: after the control's interval it calls the control's
 * api with the control's data. That call goes through the whole pipeline again, so an answer that
 * says go on is polled anew, and the callback hears only the answer that said stop (its data
 * parsed untyped) or the error of a failed poll.
 */
public class PollScheduler {

    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "mwp-poll");
            thread.setDaemon(true);
            return thread;
        }
    });

    public void poll(final PollControl control, final PollCallback callback) {
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                EasyRemote.getRemote()
                        .apiAndVersionIs(control.getApi(), control.getVersion())
                        .parameterIs(control.getData())
                        .asyncCall(new CallbackList.IRemoteCompletedCallback() {
                            @Override
                            public void onCompleted(IRemoteContext context, IRemoteResponse response) {
                                if (response.isApiSuccess()) {
                                    callback.onResponse(response);
                                } else {
                                    callback.onError(response.getRet(), response.getMsg());
                                }
                            }
                        });
            }
        }, control.getInterval(), TimeUnit.MILLISECONDS);
    }
}
