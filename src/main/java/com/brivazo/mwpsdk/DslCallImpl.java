/*
 * Sends a DSL request whose response data is a map of keys to sections, hands each section to the
 * observer registered under the same key, then reports completion to an optional callback. async
 * builds a context that may be served from cache and dispatches it on the task pipeline. Results
 * come back through DslCallback, which shares the live observers map with this call. For each
 * matching key the section is serialized back to JSON, parsed into a Payload of the observer's
 * type and wrapped in a per-key response. Observer and completion calls are posted through the
 * callback's scheduler.
 */
package com.brivazo.mwpsdk;

import com.brivazo.mwpsdk.api.IDslCall;
import com.brivazo.mwpsdk.api.IDslCallback;
import com.brivazo.mwpsdk.api.IDslObserver;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.api.Scheduler;
import com.brivazo.mwpsdk.callback.DispatchingCallback;
import com.brivazo.mwpsdk.callback.ScheduledRemoteCallback;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.mwpsdk.domain.Payload;
import com.brivazo.mwpsdk.util.ErrorCode;
import com.brivazo.mwpsdk.util.IdGenerator;
import com.brivazo.mwpsdk.util.JsonUtil2;
import com.brivazo.mwpsdk.valve.PayloadParseValve;
import com.brivazo.wtpipeline.Execution;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

final class DslCallImpl implements IDslCall {

    protected static final PlatformRegistry.PlatformLogger logger = PlatformRegistry.getPlatform().getLogger();

    private final RemoteBuildImpl request;
    /**
     * Keyed by response data key and concurrent because DslCallback reads it during delivery while
     * callers may add or remove observers. Registering a key again replaces the earlier observer.
     */
    private final Map<String, DslEvent> observers;
    /**
     * Set by each dispatch, so cancel reaches only the latest execution; null before the first
     * async call.
     */
    private Execution currentCall;

    DslCallImpl(DslBuilderImpl builder) {
        this.request = builder.request;
        observers = new ConcurrentHashMap<String, DslEvent>();
    }

    @Override
    public void cancel() {
        if (currentCall != null) {
            currentCall.cancel();
        }
    }

    /**
     *  如何处理 onCached 回调 ?
     */
    @Override
    public void async(IDslCallback callback) {
        RemoteContextImpl context = new RemoteContextImpl(request);
        context.setFromCache(true);
        DslCallback dslCallback = new DslCallback(callback, request.callbackScheduler, observers);
        // The dispatcher is given no scheduler; DslCallback posts observer and completion calls
        // itself through getScheduler, which it received from the request's callback scheduler.
        context.setCallback(new DispatchingCallback<Map<String, Object>>(dslCallback, null));
        dispatch(context);
    }

    @Override
    public IDslCall addObserver(String key, IDslObserver observer) {
        // 不指定类型信息
        addObserver(key, null, observer);
        return this;
    }

    @Override
    public IDslCall addObserver(String key, Type type, IDslObserver observer) {
        // A null type means the type is inferred from the observer's generic declaration at
        // delivery time.
        observers.put(key, new DslEventImpl(key, type, observer));
        return this;
    }

    @Override
    public void removeObserver(String key) {
        // Null keys are ignored here because ConcurrentHashMap rejects null keys.
        if (key != null) {
            observers.remove(key);
        }
    }

    private void dispatch(RemoteContextImpl context) {
        currentCall = PlatformRegistry.getPlatform().getTaskPipeline().newExecution();
        if (logger.isLoggable(Level.FINE)) {
            currentCall.getAttributes().put("_seq_id", IdGenerator.nextId());
        }
        currentCall.setResult(context);
        currentCall.next();
    }

    private static final class DslCallback extends ScheduledRemoteCallback<Map<String, Object>> {

        final Map<String, DslEvent> observers;
        final IDslCallback callback;

        DslCallback(IDslCallback callback,
                    Scheduler scheduler,
                    Map<String, DslEvent> observers) {
            super(scheduler);
            this.observers = observers;
            this.callback = callback;
        }

        @Override
        public void onCached(final IRemoteContext context, IRemoteResponse<Map<String, Object>> response) {
            if (logger.isLoggable(Level.FINE)) {
                logger.logFormatted(Level.FINE, "[DSL] onCached");
            }
            // Cached sections go to observers, but the completion callback runs here only when the
            // cache says no remote refresh is needed; otherwise it waits for onCompleted with the
            // network result.
            boolean require = response.getCacheInfo().isRequireRemote();
            dispatchPayloads(context, response, !require);
        }

        @Override
        public void onCanceled(IRemoteContext context) {

        }

        @Override
        public void onCompleted(IRemoteContext context, IRemoteResponse<Map<String, Object>> response) {
            dispatchPayloads(context, response, true);
        }

        public void dispatchPayloads(final IRemoteContext context,
                                     final IRemoteResponse<Map<String, Object>> response,
                                     boolean callCallback) {
            // Failed calls, missing data or no observers skip per-key delivery; the completion
            // callback still runs with the whole response when callCallback is set.
            if (!response.isApiSuccess() || response.getData() == null ||
                    observers == null || observers.isEmpty()) {
                if (callCallback) {
                    notifyCompleted(context, response);
                }
                return;
            }
            final Map<String, Object> apiData = response.getData();

            for (Map.Entry<String, Object> entry : apiData.entrySet()) {
                // Keys with no registered observer, null values or values that cannot be
                // serialized are skipped silently, and no observer hears about them.
                if (entry == null || entry.getKey() == null) {
                    continue;
                }
                final String key = entry.getKey();
                final DslEvent dslEvent = observers.get(key);
                if (dslEvent == null || dslEvent.getObserver() == null) {
                    continue;
                }
                Object value = entry.getValue();
                if (value == null) {
                    continue;
                }
                String json = JsonUtil2.toJson(value);
                if (json == null) {
                    continue;
                }
                final IDslObserver observer = dslEvent.getObserver();
                if (observer == null) {
                    continue;
                }

                Type type = dslEvent.getType();
                // 未指定类型时, 从观察者的泛型参数推断
                if (type == null) {
                    // The first declared interface is tried, then the superclass. For example, an
                    // anonymous subclass of a generic observer class yields its first type
                    // argument. When neither is parameterized, the cast or index fails and type
                    // stays null for the parser.
                    try {
                        Type[] interfaces = observer.getClass().getGenericInterfaces();
                        type = ((ParameterizedType) interfaces[0]).getActualTypeArguments()[0];
                    } catch (Exception ignored1) {
                        try {
                            Type genericSuperclass = observer.getClass().getGenericSuperclass();
                            type = ((ParameterizedType) genericSuperclass).getActualTypeArguments()[0];
                        } catch (Exception ignored2) {
                        }
                    }
                }
                // A section that fails to parse reaches its observer as an error response carrying
                // only api and version plus the JSON parse error code; the other keys still
                // continue.
                Payload payload = PayloadParseValve.fromJson(json, type);
                if (payload == null) {
                    MWPResponse apiAndVersion = MWPResponse.apiAndVersion(
                            response.getApi(), response.getV());
                    notifyObserver(key, observer, apiAndVersion.error(ErrorCode.FAIL_SDK_JSON_PARSE_ERROR));
                    continue;
                }
                // Fields the section leaves null inherit the api, version, ret and msg of the
                // whole response.
                if (payload.getApi() == null) {
                    payload.setApi(response.getApi());
                }
                if (payload.getV() == null) {
                    payload.setV(response.getV());
                }
                if (payload.getRet() == null) {
                    payload.setRet(response.getRet());
                }
                if (payload.getMsg() == null) {
                    payload.setMsg(response.getMsg());
                }
                // Each observer gets a copy of the response whose raw bytes are the section's JSON
                // and whose payload is the parsed section.
                IRemoteResponse curResponse = response.newBuilder()
                        .rawBytes(json.getBytes())
                        .payload(payload)
                        .build();
                notifyObserver(key, observer, curResponse);
            }

            // Completion is scheduled after all observers have been scheduled, so on a serial
            // scheduler the observers run before the callback.
            if (callCallback) {
                notifyCompleted(context, response);
            }
        }

        private void notifyObserver(final String key, final IDslObserver observer, final IRemoteResponse response) {
            if (logger.isLoggable(Level.FINE)) {
                logger.logFormatted(Level.FINE, "[DSL] Notify Observer key=%s", key);
            }
            if (observer != null) {
                // Observer calls run on the scheduler, not on the delivering thread.
                getScheduler().schedule(new Runnable() {
                    @Override
                    public void run() {
                        observer.call(response);
                    }
                });
            }
        }

        private void notifyCompleted(final IRemoteContext context, final IRemoteResponse response) {
            if (logger.isLoggable(Level.FINE)) {
                logger.logFormatted(Level.FINE, "[DSL] Notify Completed %s", observers != null ? observers.toString() : "");
            }
            if (callback != null) {
                getScheduler().schedule(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(context, response);
                    }
                });
            }
        }
    }

    /**
     * Pairs an observer with its optional target type; name is used only by toString.
     */
    private static class DslEventImpl implements DslEvent {

        String name;
        IDslObserver observer;
        Type type;

        DslEventImpl(String name, Type type, IDslObserver observer) {
            this.name = name;
            this.observer = observer;
            this.type = type;
        }

        @Override
        public IDslObserver getObserver() {
            return observer;
        }

        @Override
        public Type getType() {
            return type;
        }

        @Override
        public String toString() {
            return "DslEventImpl{" +
                    "key='" + name + '\'' + '\n' +
                    ", iDslObserver=" + observer + '\n' +
                    ", type=" + type + '\n' +
                    '}';
        }
    }

}
