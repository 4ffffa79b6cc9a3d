/*
 * When a mock callback is registered on the remote singleton and returns text for the request,
 * rewrites the request in place into a call to the mock service API, version 2. The answer is
 * wrapped as apiV in JSON data. Without a callback, or with an empty answer, the request is sent
 * unchanged.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.RemoteImpl;
import com.brivazo.mwpsdk.api.IRemoteApiMockCallback;
import com.brivazo.mwpsdk.domain.MWPRequest;
import com.brivazo.mwpsdk.util.JsonUtil2;
import com.brivazo.mwpsdk.util.StringUtil;
import com.brivazo.wtpipeline.LabeledFlow;

import java.util.HashMap;
import java.util.Map;

/**
 * MockValve for MCom remote call.
 */
public class MockValve extends DispatchLogValve {

    @Override
    public void handle(LabeledFlow flow) {
        super.handle(flow);
        RemoteContextImpl remoteContext = flow.getResult();

        MWPRequest req = remoteContext.currentRequest();
        IRemoteApiMockCallback mockCallback = RemoteImpl.getInstance()
                                                        .getMockCallback();
        if (mockCallback != null) {
            String mockAnswer = mockCallback.onRequest(req);
            if (StringUtil.hasText(mockAnswer)) {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("apiV", mockAnswer);
                req.setData(JsonUtil2.toJson(dataMap));
                req.setApiName("mwp.MWPMockService.apiMock");
                req.setVersion("2");
                // The request object was already changed in place; setting it again keeps the
                // context pointing at that same object.
                remoteContext.setCurrentRequest(req);
            }
        }

        flow.proceed();
    }

}
