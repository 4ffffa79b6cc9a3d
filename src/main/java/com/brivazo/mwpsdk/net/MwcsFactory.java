/*
 * Provides the single MwcsExecutor, which sends SDK requests through the mwcs client on the MWCS
 * net stack and delivers one Response2 per request to a NetCallback. Each sendRequest call encodes
 * form parameters, builds the library request, writes the stack and MLS settings onto the client,
 * enqueues a fresh Call and returns it so cancel can stop it later. The MwcsCallback created for
 * that call collects headers and body and reports once on completion.
 */
package com.brivazo.mwpsdk.net;

import com.brivazo.mwcs.Call;
import com.brivazo.mwcs.ClientConfig;
import com.brivazo.mwcs.MLSVersion;
import com.brivazo.mwcs.Status;
import com.brivazo.mwpsdk.api.NetStack;
import com.brivazo.mwpsdk.callback.SwitchConfig;
import com.brivazo.mwpsdk.request.ClientFactory;
import com.brivazo.mwpsdk.request.NetCallback;
import com.brivazo.mwpsdk.request.NetSender;
import com.brivazo.mwpsdk.request.Request2;
import com.brivazo.mwpsdk.request.Response2;
import com.brivazo.mwpsdk.util.UrlUtil;

import java.util.Map;

/**
 * mwcs网络栈Factory类
 */
public class MwcsFactory extends NetSender.ExecutorFactory {

    public static final MwcsFactory INSTANCE = new MwcsFactory();

    private MwcsFactory() {

    }

    @Override
    public NetSender getExecutor() {
        return MwcsExecutor.INSTANCE;
    }

    private static class MwcsExecutor implements NetSender {

        private static final MwcsExecutor INSTANCE = new MwcsExecutor();
        /**
         * Fetched from ClientFactory when the executor is created, then reconfigured on each
         * request.
         */
        private final ClientConfig client = ClientFactory.getClient();

        @Override
        public Object execute(Request2 request, NetCallback callback) {
            return sendRequest(request, callback);
        }

        @Override
        public boolean cancel(Object handle) {
            // The handle must be the Call returned by execute; any other type throws
            // ClassCastException, and null yields false.
            return cancel((Call) handle);
        }

        public Call sendRequest(Request2 request, NetCallback callback) {
            String body = UrlUtil.buildQueryString(request.getFormParams(), "utf-8");
            com.brivazo.mwcs.library.Request2 req = new com.brivazo.mwcs.library.Request2.Builder().url(request.getUrl())
                    .method(request.getMethod().name()).headers(request.getHeaders())
                    .body(body.getBytes()).build();
            // The stack is switched only when it differs; the MLS version and fast-failover flag
            // below are read from SwitchConfig on each call.
            if (!NetStack.MWCS.equals(client.getNetStack())) {
                client.setNetStack(NetStack.MWCS);
            }
            boolean enableNewMLS = SwitchConfig.getInstance().isGlobalNewMlsSwitchOpen();
            client.setMlsVersion(enableNewMLS ? MLSVersion.V1_1 : MLSVersion.V1_0);

            boolean fastFailover = SwitchConfig.getInstance().isMwcsFastFailoverOpen();
            Call.CallOptions callOptions = new Call.CallOptions().setFastFailover(fastFailover);
            // This Call is the handle that execute hands back to the caller.
            Call mwcsClient = client.newClient(callOptions);
            mwcsClient.enqueue(req, new MwcsCallback(callback));
            return mwcsClient;
        }

        public boolean cancel(Call handle) {
            if (handle != null) {
                handle.cancel();
                return true;
            }
            return false;
        }

        /**
         * Uses the raw Callback type, so data arrives as Object and is checked before use.
         */
        private static class MwcsCallback implements Call.Callback {
            private NetCallback callback;
            private Response2 response;

            public MwcsCallback(NetCallback callback) {
                this.callback = callback;
                this.response = new Response2();
            }

            @Override
            public void onHeaders(Map headers) {
                this.response.setHeaders(headers);
            }

            @Override
            public void onData(Object data) {
                // Null data and data that is not a byte array are ignored, leaving the body as it
                // was.
                if (data != null && data instanceof byte[]) {
                    this.response.setBody((byte[]) data);
                }
            }

            @Override
            public void onComplete(Call client, Status status, com.brivazo.mwcs.library.Response2 complete) {
                if (null != this.callback) {
                    // Failure is reported if the status is not successful or an error is already
                    // set; the status exception then becomes the error.
                    if (!status.isSuccess() || this.response.getError() != null) {
                        this.response.setSuccessful(false);
                        this.response.setError(status.asException());
                    } else {
                        this.response.setSuccessful(true);
                        if (complete != null) {
                            this.response.setStatusCode(complete.getStatusCode());
                        }
                    }
                    // With a null NetCallback the result is dropped without notice.
                    this.callback.onResponse(this.response);
                }
            }
        }

    }

}
