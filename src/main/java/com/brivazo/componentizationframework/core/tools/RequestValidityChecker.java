package com.brivazo.componentizationframework.core.tools;

import android.text.TextUtils;

import com.ixronex.utils.LogUtils;
import com.brivazo.componentizationframework.core.data.TemplateRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * dynamic request rule
 * 1.you should check requests's priority order by the value Reference
 * such as:
 * "request22": {
 * "groupId": "main",
 * "priority": 1,
 * "info": {
 * "api": "mwp.MDetail",
 * "version": "1.0",
 * "dsl_param": [],
 * "param": {
 * "user_id": "${request2:user_id}",
 * "state": "1",
 * "data": "${request2:user_id}"
 * }
 * },
 * "params": {
 * "componentId": "nothing"
 * },
 * "parentId": "nothing"
 * },
 * "request2": {
 * "groupId": "main",
 * "priority": 1,
 * "info": {
 * "api": "mwp.MDetail",
 * "version": "1.0",
 * "dsl_param": [],
 * "param": {
 * "user_id": "1",
 * "state": "${$view:name}",
 * "data": "${$url:data}"
 * }
 * },
 * "params": {
 * "componentId": "nothing"
 * },
 * "parentId": "nothing"
 * }
 * Request22 dependencies with request2, so you'd better check its priority.
 * 2.mDynamicParamPool stores the referenced request ids and their dynamic parameter keys
 * {
 * request_preId1:{
 * key1:"",
 * key2:""
 * },
 * request_preId2:{
 * ...
 * }
 * }
 * */

public class RequestValidityChecker {

    //Record the request of dependency and whether it is referenced

    Map<String, Map<String, Object>> mDynamicParamPool;

    /**
     * Keeps the caller's map. updateDynamicParamKey adds entries to it, so references found during
     * the checks show up in the caller's pool.
     */
    public RequestValidityChecker(Map<String, Map<String, Object>> dynamicParamPool) {
        mDynamicParamPool = dynamicParamPool;
    }

    /**
     * check  validity
     * if: request reference other requests,  those request's priority's  should not be bigger than current's.
     *
     * @param requestList all requests list
     * @param request     the request to be check
     * @return true valid , false invalid
     */
    public boolean checkRequestValidity(List<TemplateRequest> requestList, TemplateRequest request) {

        if (request.info == null) {
            return false;
        }

        // Every string value in dsl_param is also passed through the priority check, which records
        // any referenced request key in the pool.
        if (request.info.dsl_param != null && request.info.dsl_param.size() > 0) {
            for (TemplateRequest.RequestInfo.DslParam dslParam : request.info.dsl_param) {

                if (dslParam.param == null) {
                    continue;
                }
                for (Map.Entry<String, Object> entry : dslParam.param.entrySet()) {
                    if (entry == null || entry.getKey() == null) {
                        continue;
                    }
                    if (entry.getValue() instanceof String) {

                        if (!TextUtils.isEmpty(entry.getKey())) {
                            if (!checkRequestPriorityValidity(request, requestList, entry.getValue() instanceof String ? (String) entry.getValue() : "")) {
                                return false;
                            }
                        }
                    }

                }
            }
        }

        if (request.info.param != null) {
            for (Map.Entry<String, Object> entry : request.info.param.entrySet()) {
                if (entry == null || entry.getKey() == null) {
                    continue;
                }
                if (entry.getValue() instanceof String) {

                    if (!TextUtils.isEmpty(entry.getKey())) {
                        // One bad reference in param makes the whole request invalid.
                        if (!checkRequestPriorityValidity(request, requestList, entry.getValue() instanceof String ? (String) entry.getValue() : "")) {
                            return false;
                        }
                    }
                }

            }
        }
        return true;
    }

    /**
     * if: request reference other requests,  those request's priority's  should not be bigger than current's.
     *
     * @param request     the request to be check
     * @param requestList all requests list
     * @param originVal   such as ${request1:key1}
     */
    private boolean checkRequestPriorityValidity(TemplateRequest request, List<TemplateRequest> requestList, String originVal) {

        if (requestList == null || request == null) {
            return false;
        }
        if (TextUtils.isEmpty(originVal)) {
            return true;
        }
        // Requests with a negative priority are never rejected for their references.
        boolean isNegativePriority = request.priority < 0;
        String dynamicRequestId = ParamsUtil.getRequestDynamicKeyByHalf(originVal, 2);
        String dynamicKey = ParamsUtil.getRequestDynamicKeyByHalf(originVal, 3);
        if (TextUtils.isEmpty(dynamicKey) || TextUtils.isEmpty(dynamicRequestId)) {
            return true;
        }
        // The reference is recorded before the priority check, so it lands in the pool even when
        // the check fails.
        updateDynamicParamKey(dynamicRequestId, dynamicKey);
        for (TemplateRequest requestBean : requestList) {

            if (!TextUtils.isEmpty(requestBean.requestId) && requestBean.requestId.equals(dynamicRequestId)) {
                // The referenced request must not have a higher priority than the current one. For
                // example, request22 at priority 1 referencing request2 at priority 2 is invalid.
                // In debug builds this throws instead of returning false.
                if (!isNegativePriority && requestBean.priority > request.priority) {
                    if (LogUtils.enabled) {
                        throw new RuntimeException(requestBean.requestId + "'s priority error");//debug环境抛出异常
                    }
                    return false;
                }

            }

        }
        return true;
    }

    /**
     * Record dynamic solved parameters
     */
    private void updateDynamicParamKey(String dynamicRequestId, String dynamicKey) {
        if (TextUtils.isEmpty(dynamicRequestId) || TextUtils.isEmpty(dynamicKey)) {
            return;
        }
        // Registers the key with an empty placeholder, e.g. {"request2": {"user_id": ""}}. A key
        // already present keeps its current value.
        Map<String, Object> dynamicParam = mDynamicParamPool.get(dynamicRequestId);
        if (dynamicParam == null) {
            dynamicParam = new HashMap<>();
        }
        if (dynamicParam.get(dynamicKey) == null) {
            dynamicParam.put(dynamicKey, "");
            mDynamicParamPool.put(dynamicRequestId, dynamicParam);
        }
    }
}
