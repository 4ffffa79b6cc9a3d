/*
 * RequestManager keeps template requests keyed by request id, builds IRequest objects from them
 * through a replaceable factory, and hands those requests to a Dispatcher to run. setRawRequests
 * registers the templates and queues the first batch, and sendRequest later rebuilds a single
 * registered request with caller parameters. Before dispatch, setupRequest gives each request an
 * interceptor chain and a callback that routes the response back through the dispatcher into
 * dispatchData. dispatchData passes each response to receivers subscribed by request id and data
 * key, then reports completion to the dispatcher. The biz domain and the factory are read whenever
 * requests are built, so they should be set before setRawRequests or sendRequest.
 */
package com.brivazo.componentizationframework.core.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.ixronex.utils.AppGlobals;
import com.ixronex.utils.LogUtils;
import com.google.gson.JsonElement;
import com.brivazo.componentizationframework.core.data.TemplateRequest;
import com.brivazo.componentizationframework.core.network.api.CachePolicy;
import com.brivazo.componentizationframework.core.network.api.DataRefreshType;
import com.brivazo.componentizationframework.core.network.api.ICallback;
import com.brivazo.componentizationframework.core.network.api.IDataReceiver;
import com.brivazo.componentizationframework.core.network.api.IRequest;
import com.brivazo.componentizationframework.core.network.api.IRequestCompletedCallback;
import com.brivazo.componentizationframework.core.network.api.IRequestFactory;
import com.brivazo.componentizationframework.core.network.api.IRequestManager;
import com.brivazo.componentizationframework.core.network.api.IResponse;
import com.brivazo.componentizationframework.core.network.api.NetworkInterceptor;
import com.brivazo.componentizationframework.core.network.cache.CacheRequest;
import com.brivazo.componentizationframework.core.network.util.JsonUtil;
import com.brivazo.componentizationframework.core.tools.DataIdUtil;
import com.brivazo.componentizationframework.core.tools.Logger;
import com.brivazo.componentizationframework.core.tools.RequestValidityChecker;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class RequestManager implements IRequestManager {
    private final static String LOG_TAG = RequestManager.class.getSimpleName();

    /**
     * Runs queued batches and single requests, and also executes the response delivery task posted
     * from each request's callback.
     */
    private final Dispatcher mDispatcher;

    // 根据数据来源来分发数据
    private final Map<String, Map<String, List<IDataReceiver>>> mSubscribeMap;

    /**
     * Templates keyed by requestId; sendRequest can only send ids stored here by setRawRequests,
     * and a later template with the same id replaces the earlier one.
     */
    private Map<String, TemplateRequest> mRequestMap;

    /**
     * Requests built at registration with NETWORK_ONLY regardless of the policy passed in; they
     * are only returned by getRequestSnapshot and are never dispatched.
     */
    private Map<String, IRequest> mRequestSnapshotMap;

    /**
     * Passed to the factory and to CacheRequest on every build, so a change affects only requests
     * built afterwards.
     */
    private String mBizDomain;

    /**
     * Replaced as a whole with a new unmodifiable map on every change; the key
     * "FOR_ALL_REQUEST_ID" holds interceptors that setupRequest appends to every request that does
     * not opt out.
     */
    private Map<String, List<NetworkInterceptor>> mInterceptors;

    /**
     * Starts as the DefaultRequestFactory singleton; setRequestFactory ignores null, so this field
     * is never null.
     */
    private IRequestFactory mRequestFactory;
    /*
    * 拦截器传递的动态参数池
    * */
    private Map<String, Map<String, Object>> mDynamicParamPool;

    /**
     * Shares the same mDynamicParamPool map that setupRequest passes to each
     * DynamicParamResponseInterceptor, so both see the same dynamic parameters.
     */
    private RequestValidityChecker mRequestValidityChecker;

    /**
     * key:urlTemplate中使用的参数
     */
    private Map<String, String> mUrlParams;

    /**
     * mInterceptors starts as an empty map rather than null, so setupRequest can look up
     * interceptors before any have been set.
     */
    public RequestManager() {
        final PriorityStrategy priorityStrategy = new PriorityStrategy();
        mDispatcher = new Dispatcher(priorityStrategy);
        mSubscribeMap = new ConcurrentHashMap<>();
        mRequestMap = new ConcurrentHashMap<>();
        mRequestSnapshotMap = new ConcurrentHashMap<>();
        mInterceptors = Collections.emptyMap();
        mRequestFactory = DefaultRequestFactory.getInstance();
        mDynamicParamPool = new HashMap<>();
        mRequestValidityChecker = new RequestValidityChecker(mDynamicParamPool);
    }

    @Override
    public void setBizDomain(final String mBizDomain) {
        this.mBizDomain = mBizDomain;
    }

    @Override
    public String getBizDomain() {
        return mBizDomain;
    }

    @Override
    public void setUrlParams(Map<String, String> urlParams) {
        mUrlParams = urlParams;
    }

    @Override
    public void setNetworkInterceptors(Map<String, List<NetworkInterceptor>> interceptors) {
        // Null or empty input resets to no interceptors; entries with a null key, a null list or
        // an empty list are dropped, and each kept list is wrapped as a read-only view.
        if (interceptors != null && interceptors.size() > 0) {
            final Map<String, List<NetworkInterceptor>> newInterceptors = new HashMap<>();
            for (Map.Entry<String, List<NetworkInterceptor>> entry : interceptors.entrySet()) {
                if (entry != null && entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                    List<NetworkInterceptor> values = Collections.unmodifiableList(entry.getValue());
                    newInterceptors.put(entry.getKey(), values);
                }
            }
            mInterceptors = Collections.unmodifiableMap(newInterceptors);
        } else {
            mInterceptors = Collections.emptyMap();
        }

    }

    @Override
    public void addNetworkInterceptor(String requestId, NetworkInterceptor interceptor) {
        // Returns silently on a null id or interceptor; mInterceptors is never null in the shown
        // code, but the check guards the get below.
        if (requestId == null || interceptor == null || mInterceptors == null) {
            return;
        }
        // Copy-on-write, because the current map and lists are unmodifiable: with "a" mapped to
        // [i1], adding i2 for "a" builds a new list [i1, i2] inside a new map.
        List<NetworkInterceptor> list = mInterceptors.get(requestId);
        List<NetworkInterceptor> newList = list == null ? new ArrayList<NetworkInterceptor>() : new ArrayList<>(list);
        newList.add(interceptor);
        newList = Collections.unmodifiableList(newList);
        Map<String, List<NetworkInterceptor>> mapTmp = new HashMap<>(mInterceptors);
        mapTmp.put(requestId, newList);
        mInterceptors = Collections.unmodifiableMap(mapTmp);
    }

    @Override
    public void setRequestFactory(final IRequestFactory requestFactory) {
        if (requestFactory != null) {
            this.mRequestFactory = requestFactory;
        }
    }

    @Override
    public void setRawRequests(List<TemplateRequest> template, CachePolicy policy) {
        // A null list or policy logs an error and registers nothing.
        if (template == null || policy == null) {
            Logger.e(LOG_TAG, "setRawRequests with null TemplateRequestList or null CachePolicy");
            return;
        }
        for (TemplateRequest rawRequest : template) {
            if (rawRequest == null || rawRequest.requestId == null) {
                continue;
            }
            mRequestMap.put(rawRequest.requestId, rawRequest);

            // Null snapshots are skipped, so getRequestSnapshot returns null for that id.
            IRequest snapshot = mRequestFactory.getRequestFrom(mBizDomain, rawRequest, CachePolicy.NETWORK_ONLY);
            if (snapshot != null) {
                mRequestSnapshotMap.put(rawRequest.requestId, snapshot);
            }

            // Recreated lazily with the same shared parameter pool; each template is checked
            // against the whole list being registered.
            if (mRequestValidityChecker == null) {
                mRequestValidityChecker = new RequestValidityChecker(mDynamicParamPool);
            }
            mRequestValidityChecker.checkRequestValidity(template, rawRequest);
        }

        // Every template is turned into requests with the caller's policy and queued with no extra
        // params and PULL_TO_REFRESH refresh type.
        List<IRequest> list = createRequest(mBizDomain, policy, template);
        addRequests(list);
    }

    @Override
    public boolean addRequest(IRequest request) {
        return addRequests(Collections.singletonList(request));
    }

    @Override
    public boolean addRequests(List<IRequest> requests) {
        // Returns true only when at least one non-null request with an id was queued; null entries
        // and requests without an id are dropped.
        if (requests == null || requests.isEmpty()) {
            return false;
        }
        List<IRequest> validRequests = new ArrayList<>();
        for (IRequest request : requests) {
            if (request == null || request.getRequestId() == null) {
                continue;
            }

            setupRequest(request, null, DataRefreshType.PULL_TO_REFRESH);
            validRequests.add(request);
        }
        // Called even when every entry was dropped, with an empty list.
        mDispatcher.addRequests(validRequests);
        return validRequests.size() > 0;
    }

    @Override
    public void startRequesting(final IRequestCompletedCallback completedCallback) {
        mDispatcher.startRequesting(completedCallback);
    }

    @Override
    public void sendRequest(String requestId, Map<String, Object> extParams) {
        // Defaults to NETWORK_ONLY, and the next overload adds DataRefreshType.DEFAULT.
        sendRequest(requestId, extParams, CachePolicy.NETWORK_ONLY);
    }

    @Override
    public void sendRequest(String requestId, Map<String, Object> extParams, CachePolicy cachePolicy) {
        sendRequest(requestId, extParams, cachePolicy, DataRefreshType.DEFAULT);
    }

    @Override
    public void sendRequest(String requestId, Map<String, Object> extParams, CachePolicy cachePolicy, DataRefreshType dataRefreshType) {
        // The id must already be registered through setRawRequests, otherwise this logs and sends
        // nothing.
        if (mRequestMap == null || requestId == null) {
            Logger.e(LOG_TAG, "sendRequest mRequestMap = "
                    + mRequestMap + ", requestId = " + requestId);
            return;
        }
        TemplateRequest tmplRequest = mRequestMap.get(requestId);
        if (tmplRequest == null) {
            Logger.e(LOG_TAG, "sendRequest TemplateRequest is null");
            return;
        }
        List<TemplateRequest> templateRequests = Collections.singletonList(tmplRequest);

        // With CACHE_AND_NETWORK or CACHE_ON_NETWORK_FAILED this yields two requests, the real one
        // and the cache one, and each is set up and sent separately, so each can deliver a
        // response.
        List<IRequest> requestList = createRequest(mBizDomain, cachePolicy, templateRequests);
        if (requestList == null || requestList.isEmpty()) {
            Logger.e(LOG_TAG, "sendRequest empty IRequest list");
            return;
        }
        for (IRequest request : requestList) {
            if (request == null) {
                continue;
            }

            setupRequest(request, extParams, dataRefreshType);
            mDispatcher.sendRequest(request);
        }
    }

    @Override
    public void cancel(String requestId) {
        mDispatcher.cancelRequest(requestId);
    }

    @Override
    public void cancelAll() {
        mDispatcher.cancelAll();
    }

    @Override
    public void reset() {
        // Cancels in-flight work before resetting the dispatcher; afterwards subscriptions,
        // templates and snapshots are cleared, while interceptors, factory, URL params, biz domain
        // and the parameter pool are kept.
        mDispatcher.cancelAll();
        mDispatcher.reset();
        // 清空mSubscribeMap
        for (Entry<String, Map<String, List<IDataReceiver>>> entry : mSubscribeMap.entrySet()) {
            if (entry == null || entry.getValue() == null) {
                continue;
            }
            for (Entry<String, List<IDataReceiver>> innerEntry : entry.getValue().entrySet()) {
                if (innerEntry == null || innerEntry.getValue() == null) {
                    continue;
                }
                innerEntry.getValue().clear();
            }
            entry.getValue().clear();
        }
        mSubscribeMap.clear();
        // 清空mRequestMap
        mRequestMap.clear();
        mRequestSnapshotMap.clear();
    }

    /**
     * Only releases dispatcher resources; registered templates and subscriptions stay in place.
     */
    public void shutdown() {
        // 释放资源
        mDispatcher.shutdown();
    }

    @Override
    public IRequest getRequestSnapshot(String requestId) {
        if (requestId == null) {
            return null;
        }
        return mRequestSnapshotMap.get(requestId);
    }

    @Override
    public void subscribe(String dataId, IDataReceiver receiver) {
        // The dataId is split into requestId and dataKey; a missing dataKey is stored under "",
        // and the same receiver is added at most once per key.
        if (TextUtils.isEmpty(dataId) || receiver == null) {
            return;
        }
        DataIdUtil.DataIdParseResult parseResult
                = DataIdUtil.getInstance().parseDataId(dataId);
        if (parseResult == null || parseResult.requestId == null) {
            return;
        }
        String requestId = parseResult.requestId;
        String dataKey = parseResult.dataKey;
        if (dataKey == null) {
            dataKey = "";
        }
        // Get-or-create, then put back: the first subscribe for a request id creates its inner
        // map, and the first for a key creates a synchronized receiver list.
        Map<String, List<IDataReceiver>> subscribeMap = mSubscribeMap.get(requestId);
        if (subscribeMap == null) {
            subscribeMap = new ConcurrentHashMap<>();
        }
        List<IDataReceiver> receivers = subscribeMap.get(dataKey);
        if (receivers == null) {
            receivers = Collections.synchronizedList(new ArrayList<IDataReceiver>());
        }
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
        subscribeMap.put(dataKey, receivers);
        mSubscribeMap.put(requestId, subscribeMap);
    }

    @Override
    public void unSubscribe(String dataId) {
        // Removes all receivers under that dataKey, not a single receiver, and drops the request
        // id entry once it has no keys left.
        if (TextUtils.isEmpty(dataId)) {
            return;
        }
        DataIdUtil.DataIdParseResult parseResult
                = DataIdUtil.getInstance().parseDataId(dataId);
        if (parseResult == null || parseResult.requestId == null) {
            return;
        }
        String requestId = parseResult.requestId;
        String dataKey = parseResult.dataKey;
        if (dataKey == null) {
            dataKey = "";
        }
        Map<String, List<IDataReceiver>> subscribeMap = mSubscribeMap.get(requestId);
        if (subscribeMap == null) {
            return;
        }
        List<IDataReceiver> removeItem = subscribeMap.remove(dataKey);
        if (removeItem != null) {
            removeItem.clear();
        }
        if (subscribeMap.isEmpty()) {
            mSubscribeMap.remove(requestId);
        }
    }

    /**
     * 按dataKey将响应数据分发给订阅者
     */
    private void dispatchData(IResponse response) {
        // Runs inside the task posted by setupRequest's callback; a missing request, missing id,
        // cancellation or no subscribers skips delivery but still reports completion.
        Object data = response.getData();
        IRequest request = response.getRequest();
        String requestId = request == null ? null : request.getRequestId();
        if (request == null || requestId == null || request.isCancelled()) {
            mDispatcher.networkComplete(response);
            return;
        }
        Map<String, List<IDataReceiver>> subscribeMap = mSubscribeMap.get(requestId);
        if (subscribeMap == null || subscribeMap.isEmpty()) {
            mDispatcher.networkComplete(response);
            return;
        }

        for (Entry<String, List<IDataReceiver>> entry : subscribeMap.entrySet()) {
            if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            String dataKey = entry.getKey();
            List<IDataReceiver> receivers = entry.getValue();
            JsonElement elementData = null;
            // A slice is extracted only when there is no exception, the data is not expired and
            // data is non-null; otherwise receivers still get a response, with null data.
            if (response.isSuccess() && !response.isExpire() && data != null) {
                elementData = DataIdUtil.getInstance().getElementWithPath(data, dataKey);
            }
            // A new wrapper is built per dataKey, so each receiver group sees only its own slice,
            // while the raw content carries the whole payload.
            ComponentResponse componentResponse = new ComponentResponse(response);
            componentResponse.setData(elementData);
            componentResponse.setRequestId(requestId);
            componentResponse.setDataKey(dataKey);
            componentResponse.setRawResponseContent(JsonUtil.toJsonElement(data));

            // Checked again for each key, so a cancellation during the loop stops delivery to the
            // remaining keys.
            if (request.isCancelled()) {
                continue;
            }

            for (IDataReceiver receiver : receivers) {
                if (receiver == null) {
                    continue;
                }
                // A failing receiver is logged and skipped so the remaining receivers still get
                // the response.
                try {
                    receiver.receiveResponse(componentResponse);
                } catch (Exception e) {
                    Logger.d(LOG_TAG, "DataReceiver.onReceive error: ", e);
                }
            }
        }
        // Reached after all keys, so the dispatcher learns the request finished only after
        // delivery.
        mDispatcher.networkComplete(response);
    }

    /**
     * 如果需要从缓存取数据，会返回一个CacheRequest实例
     */
    private List<IRequest> createRequest(String bizDomain, CachePolicy cachePolicy,
                                         List<TemplateRequest> templateRequests) {
        // Returns null for a null or empty list, which sendRequest treats as nothing to send.
        if (templateRequests == null || templateRequests.size() == 0) {
            return null;
        }
        List<IRequest> resultList = new ArrayList<>();
        for (TemplateRequest tmplRequest : templateRequests) {
            if (tmplRequest == null || tmplRequest.requestId == null) {
                continue;
            }
            IRequest request = null;
            // CACHE_ONLY returns only the CacheRequest; the real request is attached to it but is
            // not dispatched on its own.
            if (CachePolicy.CACHE_ONLY == cachePolicy) {
                request = new CacheRequest(bizDomain, tmplRequest, cachePolicy);
                IRequest realRequest = mRequestFactory.getRequestFrom(bizDomain, tmplRequest, cachePolicy);
                ((CacheRequest) request).setRealRequest(realRequest);
            } else if (CachePolicy.CACHE_AND_NETWORK == cachePolicy
                    || CachePolicy.CACHE_ON_NETWORK_FAILED == cachePolicy) {
                // Both are returned, the real request first and then the cache request; a null
                // real request is left out of the list.
                request = new CacheRequest(bizDomain, tmplRequest, cachePolicy);
                IRequest realRequest = mRequestFactory.getRequestFrom(bizDomain, tmplRequest, cachePolicy);
                ((CacheRequest) request).setRealRequest(realRequest);
                if (realRequest != null) {
                    resultList.add(realRequest);
                }
            } else {
                // Any other policy uses the factory result alone; a null result is still added,
                // and both callers skip null entries.
                request = mRequestFactory.getRequestFrom(bizDomain, tmplRequest, cachePolicy);
            }
            resultList.add(request);
        }
        return resultList;
    }

    private void setupRequest(IRequest request, Map<String, Object> extParams,
                              DataRefreshType refreshType) {
        // Example of the resulting order: per-request [A, B] and global [G] give [dynamic params,
        // A, B, response param collector, G], plus the debug toast interceptor when enabled.
        String requestId = request.getRequestId();
        List<NetworkInterceptor> interceptors = mInterceptors.get(requestId);
        List<NetworkInterceptor> theInterceptors =  interceptors == null ?
                new ArrayList<NetworkInterceptor>() : new ArrayList<>(interceptors);
        //动态参数拦截器应该添加在第一个位置
        DynamicParamInterceptor dynamicParamInterceptor = new DynamicParamInterceptor(
                mUrlParams, extParams);
        // Placed first so URL and extra parameters are applied before any other interceptor runs.
        theInterceptors.add(0, dynamicParamInterceptor);
        // Collects dynamic parameters into the shared pool read by the validity checker.
        theInterceptors.add(new DynamicParamResponseInterceptor(mDynamicParamPool));
        //if request ignore global interceptors,Don't add global interceptors
        if (request.getRequestInfo() == null ||
                request.getRequestInfo().ignoreGlobalInterceptor() == false) {
            List<NetworkInterceptor> globalInterceptors = mInterceptors.get("FOR_ALL_REQUEST_ID");
            if (globalInterceptors != null && globalInterceptors.size() > 0) {
                theInterceptors.addAll(globalInterceptors);
            }
        }
        //在拦截器最后添加调试用的toast拦截器
        addToastInterceptorForDebug(theInterceptors);
        // The request gets its own copy, so later changes to mInterceptors do not affect requests
        // already set up.
        request.setNetworkInterceptors(Collections.unmodifiableList(theInterceptors));
        request.setDataRefreshType(refreshType);
        // Completion is posted through the dispatcher instead of calling dispatchData directly, so
        // delivery runs where the dispatcher chooses.
        request.setCallback(new ICallback() {
            @Override
            public void onCompleted(final IResponse response) {
                mDispatcher.dispatchData(new Runnable() {
                    @Override
                    public void run() {
                        dispatchData(response);
                    }
                });
            }
        });
    }


    private void addToastInterceptorForDebug(List<NetworkInterceptor> interceptors){
        // Added only when logging is enabled; the class is loaded by reflection, and if it is
        // absent or cannot be built the stack trace is printed and the chain is left unchanged.
        if (!LogUtils.enabled){
            return;
        }
        try {
            Class<?> toastMsgResponseInterceptor = Class.forName("com.brivazo.lego.ext.interceptor.ToastMsgResponseInterceptor");
            Constructor<?> constructor = toastMsgResponseInterceptor.getConstructor(Context.class);
            if (constructor != null){
                Context applicationContext = AppGlobals.getContext();
                constructor.setAccessible(true);
                NetworkInterceptor interceptor = (NetworkInterceptor)constructor.newInstance(applicationContext);
                if (interceptor != null) {
                    interceptors.add(interceptor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
