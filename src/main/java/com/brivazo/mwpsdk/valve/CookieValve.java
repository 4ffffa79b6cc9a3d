/*
 * Passes each response to an optional static monitor callback. When the global cookie switch is
 * on, it parses cookies from a 200 response's headers using the full URL, API name and version,
 * and saves them to the platform cookie store. A non-empty parse sets the response-cookie
 * statistic, while the save is attempted whatever the parse returned. Any failure while building
 * the URL or handling cookies is printed and swallowed, so the flow still proceeds.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.PlatformRegistry;
import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.cookie.Cookie;
import com.brivazo.mwpsdk.domain.MWPRequest;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.wtpipeline.LabeledFlow;

import java.net.URL;
import java.util.List;

/*
 *  1. receive cookies from server set to cookieStore
 *  2. provide interface : onResponse(MWPResponse) for cookie monitor
 * */
public class CookieValve extends DispatchLogValve {
    /**
     * Static, so one monitor serves every instance. When null, the monitor step is skipped, and
     * when set it also receives null responses.
     */
    private static ResponseCallback responseCallback;

    @Override
    public void handle(LabeledFlow flow) {
        super.handle(flow);
        RemoteContextImpl remoteContext = flow.getResult();
        remoteContext.getOwner();
        MWPRequest request = remoteContext.currentRequest();
        MWPResponse response = remoteContext.currentResponse();

        //provide interface : onResponse(MWPResponse) for cookie monitor
        if(responseCallback != null) {
            responseCallback.onResponse(response);
        }

        //1. receive cookies from server set to cookieStore
        if (PlatformRegistry.getPlatform().getSwitch().isGlobalCookieSwitchOpen()
                && response != null && response.getStateCode() == 200 &&
                response.getHeaders() != null &&
                request.getApiName() != null &&
                request.getVersion() != null) {
            try {
                URL url = new URL(remoteContext.getFullUrl());
                List<Cookie> cookies = Cookie.parseCookies(url,
                        response.getHeaders(), request.getApiName(),
                        request.getVersion());
                if (null != cookies && !cookies.isEmpty()) {
                    remoteContext.getStatistics().responseCookie = "true";
                }

                PlatformRegistry.getPlatform().getCookieStore().saveCookies(url, cookies);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        flow.proceed();
    }

    public interface ResponseCallback {
        void onResponse(MWPResponse response);
    }
}
