package com.brivazo.mwpsdk.adapter;

import android.content.Context;

import com.bellano.api.ApiCallback;
import com.bellano.api.RequestConfig;
import com.brivazo.mwpsdk.api.CallbackList;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.api.MethodEnum;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Lets BaseApi send its requests through the MWP gateway instead of the legacy HTTP API. It is off
 * until enableMWP(true); then every API goes to MWP (as api name, version "1", its params as the
 * call's parameter) unless the degrade config holds true for it, which keeps it on the legacy path.
 */
public class MWPRequestManager {

    private static final String VERSION = "1";

    private final Gson gson = new Gson();
    private volatile boolean enabled;
    private volatile Map<String, Boolean> degradeConfig = Collections.emptyMap();

    public MWPRequestManager(Context context) {
    }

    public void enableMWP(boolean enable) {
        enabled = enable;
    }

    public void setMwpDegradeConfig(Map<String, Boolean> config) {
        degradeConfig = config == null ? Collections.<String, Boolean>emptyMap() : new HashMap<String, Boolean>(config);
    }

    public boolean allowRouteToMWP(RequestConfig config) {
        return enabled && !Boolean.TRUE.equals(degradeConfig.get(config.getApiName()));
    }

    /**
     * The answer's data goes to the config's listener: parsed into its response class for a model
     * listener, as JSON text for a string listener; a failed call reports its HTTP status and msg.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void mwpRequest(final RequestConfig config) {
        final ApiCallback listener = config.getCategory() == 0 ? config.getListener() : config.getRequestInterceptor();
        EasyRemote.getRemote()
                .method(config.getMethod() == 1 ? MethodEnum.POST : MethodEnum.GET)
                .apiAndVersionIs(config.getApiName(), VERSION)
                .parameterIs(config.getParams())
                .returnClassIs(JsonElement.class)
                .asyncCall(new CallbackList.IRemoteCompletedCallback<JsonElement>() {
                    @Override
                    public void onCompleted(IRemoteContext context, IRemoteResponse<JsonElement> response) {
                        if (listener == null) {
                            return;
                        }
                        if (!response.isApiSuccess()) {
                            listener.onFailure(response.getStateCode(), response.getMsg());
                        } else if (config.getCategory() == 0) {
                            listener.onSuccess(gson.fromJson(response.getData(), config.getResponseClass()));
                        } else {
                            listener.onSuccess(String.valueOf(response.getData()));
                        }
                    }
                });
    }
}
