/*
 * Supplies the single MarsExecutor, which sends SDK requests through the mwcs client set to the
 * MARS net stack and reports results through NetCallback. sendRequest converts a Request2 into the
 * library request, applies the current switch settings to the client, enqueues a new Call and
 * returns it as the handle that cancel later accepts. MarsCallback gathers headers and body into
 * one Response2 and hands it over once the call completes.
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

public class MarsFactory extends NetSender.ExecutorFactory {

    public static final MarsFactory INSTANCE = new MarsFactory();

    private MarsFactory() {

    }

    @Override
    public NetSender getExecutor() {
        return MarsExecutor.INSTANCE;
    }

    private static class MarsExecutor implements NetSender {

        public static final MarsExecutor INSTANCE = new MarsExecutor();

        /**
         * Obtained once when the executor is created; every request reconfigures this same object
         * before creating its call.
         */
        private final ClientConfig client = ClientFactory.getClient();

        @Override
        public Object execute(Request2 request, NetCallback callback) {
            return sendRequest(request, callback);
        }

        @Override
        public boolean cancel(Object handle) {
            // A handle that is not a Call makes the cast throw ClassCastException; null reaches
            // the overload below and returns false.
            return cancel((Call) handle);
        }

        public MarsExecutor() {
        }
        
        public Call sendRequest(Request2 request, NetCallback callback) {
            // Form parameters always become the body as a UTF-8 query string, whatever the HTTP
            // method.
            String body = UrlUtil.buildQueryString(request.getFormParams(), "utf-8");
            com.brivazo.mwcs.library.Request2 req = new com.brivazo.mwcs.library.Request2.Builder().url(request.getUrl())
                    .method(request.getMethod().name()).headers(request.getHeaders())
                    .body(body.getBytes()).build();
            // The stack and MLS version are written on each request, so a switch flipped between
            // requests takes effect on the next one.
            if (!NetStack.MARS.equals(client.getNetStack())) {
                client.setNetStack(NetStack.MARS);
            }
            boolean enableNewMLS = SwitchConfig.getInstance().isGlobalNewMlsSwitchOpen();
            client.setMlsVersion(enableNewMLS ? MLSVersion.V1_1 : MLSVersion.V1_0);

            boolean fastFailover = SwitchConfig.getInstance().isMwcsFastFailoverOpen();
            Call.CallOptions callOptions = new Call.CallOptions().setFastFailover(fastFailover);
            Call mwcsClient = client.newClient(callOptions);
            mwcsClient.enqueue(req, new MarsCallback(callback));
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
         * One instance per request, so the headers and body of different calls never mix.
         */
        private static final class MarsCallback implements Call.Callback<byte[]> {
            private NetCallback callback;
            private Response2 response;

            public MarsCallback(NetCallback callback) {
                this.callback = callback;
                this.response = new Response2();
            }

            @Override
            public void onHeaders(Map headers) {
                this.response.setHeaders(headers);
            }

            @Override
            public void onData(byte[] data) {
                if (data != null) {
                    this.response.setBody(data);
                }
            }

            @Override
            public void onComplete(Call client, Status status, com.brivazo.mwcs.library.Response2 complete) {
                if (null != this.callback) {
                    // An error already set on the response also counts as failure; in either case
                    // the status's exception replaces it.
                    if (!status.isSuccess() || this.response.getError() != null) {
                        this.response.setSuccessful(false);
                        this.response.setError(status.asException());
                    } else {
                        this.response.setSuccessful(true);
                        // On success the status code stays unset when the library passes no
                        // response object.
                        if (complete != null) {
                            this.response.setStatusCode(complete.getStatusCode());
                        }
                    }
                    this.callback.onResponse(this.response);
                }
            }
        }

    }

}
