/*
 * Links requests through a shared pool keyed by request id, where each entry maps keys to values.
 * Before a request is sent, its params and DSL params are resolved against the whole pool by
 * ParamsUtil.getParamsHasDynamicElement. After a response arrives, each key listed under that
 * request's id is filled with the element DataIdUtil finds for it in the response data. The pool
 * is the caller's map changed in place, so values written from one response are present when a
 * later request is resolved.
 */
package com.brivazo.componentizationframework.core.network.request;

import com.google.gson.JsonElement;
import com.brivazo.componentizationframework.core.network.api.IDslParam;
import com.brivazo.componentizationframework.core.network.api.IRequest;
import com.brivazo.componentizationframework.core.network.api.IResponse;
import com.brivazo.componentizationframework.core.network.api.NetworkInterceptor;
import com.brivazo.componentizationframework.core.network.util.JsonUtil;
import com.brivazo.componentizationframework.core.tools.DataIdUtil;
import com.brivazo.componentizationframework.core.tools.ParamsUtil;

import java.util.List;
import java.util.Map;

/**
 *
 * Description: intercept dynamic request by reference
 *
 */

public class DynamicParamResponseInterceptor implements NetworkInterceptor {
    /**
     * Held by reference and updated in place, so the caller sees every write.
     */
    private Map<String, Map<String, Object>> mDynamicParamPool;

    public DynamicParamResponseInterceptor(Map<String, Map<String, Object>> dynamicParamPool) {
        mDynamicParamPool = dynamicParamPool;
    }

    @Override
    public void interceptRequest(IRequest request) {
        // A null pool leaves the request unchanged.
        if (mDynamicParamPool == null) {
            return;
        }

        // resolve dynamic params
        request.getRequestInfo().setParam(ParamsUtil.getParamsHasDynamicElement(request.getRequestInfo().getParam(), mDynamicParamPool));

        List<IDslParam> dslParams = request.getRequestInfo().getDslParam();
        if (dslParams == null || dslParams.size() <= 0) {
            return;
        }

        for (IDslParam dslParam : dslParams) {
            if (dslParam == null || dslParam.getParam() == null) {
                continue;
            }

            Map<String, Object> p = dslParam.getParam();
            Map<String, Object> np = ParamsUtil.getParamsHasDynamicElement(p, mDynamicParamPool);
            dslParam.setParam(np);
        }
    }

    @Override
    public void interceptResponse(IRequest request, IResponse response) {
        // Does nothing without a pool, without an entry for this request id, or without response data.
        if (!(mDynamicParamPool == null || mDynamicParamPool.get(request.getRequestId()) == null || response.getData() == null)) {
            Map<String, Object> pool = mDynamicParamPool.get(request.getRequestId());
            for (Map.Entry<String, Object> entry : pool.entrySet()) {
                String key = entry.getKey();
                // Data that is not already a JsonElement is converted with JsonUtil before lookup.
                JsonElement json = (response.getData() instanceof JsonElement) ? ((JsonElement) response.getData()) : JsonUtil.toJsonElement(response.getData());
                Object element = DataIdUtil.getInstance().getElementWith(json, key);
                // The key already exists in the entry, so only its value changes and the set of
                // keys stays the same.
                mDynamicParamPool.get(request.getRequestId()).put(key, element);
            }
        }
    }
}
