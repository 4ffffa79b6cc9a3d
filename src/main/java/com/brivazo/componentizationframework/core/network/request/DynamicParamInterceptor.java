/*
 * Rewrites a request's params before sending by combining them, through
 * ParamsUtil.generateParamsWith, with two maps fixed at construction. The same rewrite is applied
 * to each DSL param block. Responses pass through untouched.
 */
package com.brivazo.componentizationframework.core.network.request;

import com.brivazo.componentizationframework.core.network.api.IDslParam;
import com.brivazo.componentizationframework.core.network.api.IRequest;
import com.brivazo.componentizationframework.core.network.api.IResponse;
import com.brivazo.componentizationframework.core.network.api.NetworkInterceptor;
import com.brivazo.componentizationframework.core.tools.ParamsUtil;

import java.util.List;
import java.util.Map;

/**
 * Description: intercept request with params support dynamic ref
 */

final class DynamicParamInterceptor implements NetworkInterceptor {

    private final Map<String, Object> params;
    private final Map<String, String> urlParams;

    public DynamicParamInterceptor(Map<String, String> urlParams, Map<String, Object> params) {
        this.urlParams = urlParams;
        this.params = params;
    }

    @Override
    public void interceptRequest(IRequest request) {
        // add url param
        Map<String, Object> newParams = ParamsUtil.generateParamsWith(request.getRequestInfo().getParam(), params, urlParams);
        // The request's param map is replaced with the new map returned by the helper rather than
        // edited; each DSL block below is handled the same way.
        request.getRequestInfo().setParam(newParams);

        List<IDslParam> dslParams = request.getRequestInfo().getDslParam();
        // With no DSL params, only the top-level params are rewritten.
        if (dslParams == null || dslParams.size() <= 0) {
            return;
        }

        for (IDslParam dslParam : dslParams) {
            // Null blocks and blocks with null params are left as they are.
            if (dslParam == null || dslParam.getParam() == null) {
                continue;
            }

            Map<String, Object> p = dslParam.getParam();
            Map<String, Object> np = ParamsUtil.generateParamsWith(p, params, urlParams);
            dslParam.setParam(np);
        }
    }

    @Override
    public void interceptResponse(IRequest request, IResponse response) {
        // do nothing
    }
}
