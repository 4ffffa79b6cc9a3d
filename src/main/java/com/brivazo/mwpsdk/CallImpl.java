/*
 * Runs one request built by RemoteBuildImpl through the platform task pipeline, either
 * asynchronously with a caller callback or synchronously by blocking until the pipeline finishes.
 * Each call creates a fresh RemoteContextImpl and sets whether a cache lookup is allowed and which
 * callback receives the result. dispatch then seeds a new Execution with that context and starts
 * it. The latest Execution is kept in handle, which cancel and the handle getters read, and each
 * dispatch replaces it.
 */
package com.brivazo.mwpsdk;

import com.brivazo.mwpsdk.api.CallbackList;
import com.brivazo.mwpsdk.api.ICall;
import com.brivazo.mwpsdk.api.IRemoteCallback;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.callback.DispatchingCallback;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.mwpsdk.util.ErrorCode;
import com.brivazo.mwpsdk.util.IdGenerator;
import com.brivazo.wtpipeline.Execution;

import java.util.logging.Level;

final class CallImpl implements ICall {

    private final RemoteBuildImpl request;
    /**
     * Null until the first sync or async call and replaced on every dispatch, so cancel only
     * reaches the most recent execution.
     */
    private Execution handle;

    CallImpl(RemoteBuildImpl request) {
        this.request = request;
    }

    @Override
    public Object getPipelineInvocationHandle() {
        return getHandle();
    }

    @Override
    public IRemoteResponse sync() {
        return executeSync();
    }

    @Override
    public IRemoteContext syncContext() {
        return executeSyncContext();
    }

    public Execution getHandle() {
        return handle;
    }

    @Override
    public void cancel() {
        if (handle != null) {
            handle.cancel();
        }
    }

    @Override
    public void async(IRemoteCallback callback) {
        // Async calls allow a cache lookup, and the caller's callback is wrapped in a
        // DispatchingCallback together with the request's callback scheduler.
        RemoteContextImpl context = new RemoteContextImpl(request);
        context.setFromCache(true);
        context.setCallback(new DispatchingCallback<>(callback, request.callbackScheduler));
        dispatch(context, true);
    }

    public MWPResponse executeSync() {
        return executeSyncContext().currentResponse();
    }

    public RemoteContextImpl executeSyncContext() {
        RemoteContextImpl context = new RemoteContextImpl(request);
        // 同步请求不查询缓存, 直接进入网络请求流程.
        context.setFromCache(false);
        // The completed callback only copies the response into the context, which is what the code
        // below reads after the wait.
        context.setCallback(new DispatchingCallback<MWPResponse>(
                new ResponseCompletedCallback(), request.callbackScheduler));
        dispatch(context, false);
        // Blocks the calling thread until the pipeline execution ends; getHandle is non-null here
        // because dispatch has just assigned it.
        getHandle().awaitFinish();
        if (context.currentResponse() == null) { // 处理 Timeout
            MWPResponse response = MWPResponse.apiAndVersion(
                    context.currentRequest().getApiName(), context.currentRequest().getVersion());
            response.error(ErrorCode.FAIL_SDK_TIMEOUT_ERROR);
            context.setCurrentResponse(response);
        }

        return context;
    }

    private static final class ResponseCompletedCallback
            implements CallbackList.IRemoteCompletedCallback {
        @Override
        public void onCompleted(IRemoteContext context, IRemoteResponse response) {
            context.setResponse(response);
        }
    }

    private void dispatch(RemoteContextImpl context, boolean async) {
        handle = PlatformRegistry.getPlatform().getTaskPipeline().newExecution();
        if (PlatformRegistry.getPlatform().getLogger().isLoggable(Level.FINE)) {
            handle.getAttributes().put("_seq_id", IdGenerator.nextId());
        }
        // The context becomes the execution's initial result, so pipeline stages work on it; next
        // then starts the execution.
        handle.setResult(context);
        handle.next();
    }
}
