package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.RemoteImpl;
import com.brivazo.mwpsdk.RemoteManager;
import com.brivazo.mwpsdk.PlatformRegistry;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.RemoteBizDomain;
import com.brivazo.mwpsdk.api.RemoteConfigCenter;
import com.brivazo.mwpsdk.cookie.Cookie;
import com.brivazo.mwpsdk.cookie.CookieStore2;
import com.brivazo.mwpsdk.cookie.CookieUtils;
import com.brivazo.mwpsdk.domain.MWPRequest;
import com.brivazo.mwpsdk.util.StringUtil;
import com.brivazo.wtpipeline.LabeledFlow;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class HeaderValve extends DispatchLogValve {
    @Override
    public void handle(LabeledFlow flow) {
        super.handle(flow);
        RemoteContextImpl remoteContext = flow.getResult();
        MWPRequest request = remoteContext.currentRequest();
        remoteContext.getStatistics().markHeaderStart();
        request.setHeaders(buildHeaders(remoteContext));
        remoteContext.getStatistics().markHeaderEnd();
        flow.proceed();
    }

    private Map<String, String> buildHeaders(RemoteContextImpl remoteContext) {
        final Map<String, String> headers = new HashMap<String, String>();
        RemoteImpl remote = remoteContext.getOwner();
        RemoteManager configManager = remoteContext.getConfigManager();

        putHeader(headers, "mw-appkey", remote.getMState()
                                                                .getAppkey());
        putHeader(headers,
                  "mw-pv",
                  remote.getMState().getProtocolVersion());
        putHeader(headers, "mw-did", remote.getMState()
                .getDeviceId());
        putHeader(headers, "mw-ttid", remote.getMState()
                                                              .getTtid());
        putHeader(headers, "mw-net",
                  remote.getMState().getNetworkType());
        putHeader(headers, "mw-nq",
                  remote.getMState().getNetworkQuality());
        putHeader(headers, "mw-sid", remote.getMState()
                                                             .getSid());

        // mw-lang
        putHeader(headers, "mw-lang", remote.getMState()
                                                              .getLanguage());
        putHeader(headers, "mw-t",
                  String.valueOf(configManager.getServerTime()));
        putHeader(headers, "User-Agent",
                  remote.getMState().getUserAgent());

        putHeader(headers, "mw-did2",
                  remote.getMState().getString("mw-did2"));
        putHeader(headers, "mw-fs",
                  remote.getMState().getString("mw-fs"));
        putHeader(headers, "mw-dinfo",
                remote.getMState().getString("mw-dinfo"));
        putHeader(headers, "mw-cpssource",
                remote.getMState().getString("mw-cpssource"));
        putHeader(headers, "mw-uid",
                remote.getMState().getString("mw-uid"));

        //mw-debug for debugging
        putHeader(headers, "mw-debug",
                remoteContext.getNetworkProperty().getDebugIP());

        //mcmd version
        RemoteConfigCenter mcfg = remoteContext.getOwner().getConfigCenter();
        if(null != mcfg) {
            try {
                putHeader(headers, "mw-cmd-v",
                        mcfg.getMCommandVersion());
            } catch(Exception e){e.printStackTrace();};
        }

        //mw-trace-enable
        if(remoteContext.getNetworkProperty().isRemoteTrace()) {
            putHeader(headers, "mw-trace-enable",
                    "1");
        }

        //Inner mw params
        Map<String,String> remoteMwParams = configManager.getMwParams();
        if(null != remoteMwParams){
            Iterator<Entry<String,String>> remoteMwParamIt = remoteMwParams.entrySet().iterator();
            while(remoteMwParamIt.hasNext()){
                Entry<String, String> temp = remoteMwParamIt.next();
                putHeader(headers, temp.getKey(), temp.getValue());
            }
        }

        // biz domain headers
        RemoteBizDomain bizDomain = remoteContext.getBizDomain();
        if (bizDomain != null) {
            Map<String, String> bizHeaders = bizDomain.getHeaders();
            if (bizHeaders != null) {
                Iterator<Entry<String, String>> entryIt = bizHeaders
                        .entrySet()
                        .iterator();
                while (entryIt.hasNext()) {
                    Entry<String, String> temp = entryIt.next();
                    putHeader(headers, temp.getKey(), temp.getValue());
                }
            }
        }

        // Cache-Control header
        if (!shouldCache(remoteContext)) {
            putHeader(headers, "Cache-Control", "no-cache");
        }
        appendCookies(remoteContext, headers);
        return headers;
    }

    private void appendCookies(RemoteContextImpl remoteContext, Map<String, String> headers) {
        if (!PlatformRegistry.getPlatform().getSwitch().isGlobalCookieSwitchOpen()) {
            return;
        }

        CookieStore2 cookieStore = PlatformRegistry.getPlatform().getCookieStore();
        if (cookieStore == null) {
            return;
        }

        List<Cookie> cookies = null;
        try {
            cookies = cookieStore.loadCookies(new URL(remoteContext.getFullUrl()));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (cookies == null || cookies.isEmpty()) {
            return;
        }

        String key = CookieUtils.cookieKey(remoteContext.
                currentRequest().getApiName(), remoteContext.
                currentRequest().getVersion());
        String value = CookieUtils.joinCookies(cookies);

        putHeader(headers, key, value);
        remoteContext.getStatistics().requestCookie = "true";

    }

    /**
     * Add a key/value pair to the header map. Protect against inserting
     * null/empty headers.
     */
    private void putHeader(Map<String, String> headers, String key, String value) {
        if (headers == null || StringUtil.isEmpty(key) || StringUtil.isEmpty(value)) {
            return;
        }
        //NUL char is not allowed in header value.
        headers.put(key, value.replace("\u0000", ""));
    }

    private boolean shouldCache(IRemoteContext ctx) {
        RemoteContextImpl remoteContext = (RemoteContextImpl) ctx;
        return remoteContext.getNetworkProperty().isNeedCache();
    }
}
