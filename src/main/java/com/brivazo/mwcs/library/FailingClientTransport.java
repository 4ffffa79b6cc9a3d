/*
 * A transport that can only fail. Each stream it creates completes with the non-OK status given at
 * construction as soon as a listener is set. Pings fail with that status's cause, and shutdown
 * does nothing. NoopClientStream ignores every call and is the base class of the failing stream.
 */
package com.brivazo.mwcs.library;

import com.brivazo.mwcs.Call;
import com.brivazo.mwcs.CallContext;
import com.brivazo.mwcs.Status;
import com.brivazo.mwcs.util.Preconditions;

import java.util.Collections;

public class FailingClientTransport implements ClientTransport {

    private final Status status;

    public FailingClientTransport(Status error) {
        Preconditions.checkArgument(!error.isOk(), "error must not be OK");
        this.status = error;
    }

    @Override
    public ClientStream newStream(Request2 request, Call.CallOptions options, CallContext context) {
        return new FailingClientStream(status);
    }

    @Override
    public void ping(PingCallback callback) {
        // A null callback is ignored.
        if (callback != null) {
            callback.onPingFailure(status.getCause());
        }
    }

    @Override
    public String getLogId() {
        return Utils.identityString(this);
    }

    @Override
    public long getIdleTime() {
        return 0;
    }

    @Override
    public void shutdown(Status status) {

    }

    public static class FailingClientStream extends NoopClientStream {
        final Status error;

        public FailingClientStream(Status error) {
            Preconditions.checkArgument(!error.isOk(), "error must not be OK");
            this.error = error;
        }

        /**
         * Makes completion happen once: only the first setListener reports the error. If that
         * first call passes null, no listener is ever told.
         */
        boolean completed = false;
        @Override
        public void setListener(Listener listener) {
            if (!completed) {
                completed = true;

                if (listener != null) {
                    listener.onComplete(error, null, Collections.EMPTY_MAP);
                }
            }
        }

        @Override
        public void cancel(Status status) {
        }
    }


    static class NoopClientStream implements ClientStream {

        /**
         * A shared instance with no state, used where a stream must exist but should do nothing.
         */
        public static NoopClientStream INSTANCE = new NoopClientStream();

        @Override
        public void cancel(Status status) {
        }

        @Override
        public void setListener(Listener listener) {
        }
    }

}
