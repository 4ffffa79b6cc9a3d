/*
 * Sends a blocking POST request for the config groups and reports the decoded GroupContainer, or a
 * failure, through a ResultCallback on the calling thread.
 */
package com.brivazo.houstonsdk;

import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.api.MethodEnum;

import java.util.HashMap;
import java.util.Map;

public class ConfigFetcher {

    /**
     * No request is made when callback is null, and the callback has already run by the time fetch
     * returns.
     */
    public static void fetch(Map<HoustonKey, String> groups, ResultCallback<GroupContainer> callback) {
        if (null == callback) {
            return;
        }

        Map<String, String> paramMap = new HashMap<String, String>(groups.size());

        for (Map.Entry<HoustonKey, String> entry : groups.entrySet()) {
            // Each key is sent by its path, so two keys that share a path collapse into one entry.
            paramMap.put(entry.getKey().getPath(), entry.getValue());
        }

        ConfigSyncer.GroupsRequest request = new ConfigSyncer.GroupsRequest(paramMap);

        IRemoteResponse rsp = EasyRemote.getRemote()
                .method(MethodEnum.POST)
                .apiAndVersionIs("mwp.HoustonCore.getConfig", "2")
                .needSecurity(true)
                .parameterIs(request)
                .returnClassIs(GroupContainer.class)
                .syncCall();

        if (null != rsp && rsp.isApiSuccess()) {
            callback.onSuccess((GroupContainer) rsp.getData());
        } else {
            // A null response and an API-level failure are both reported as code 404.
            callback.onError(404, "failed");
        }
    }

}
