/*
 * Keeps a ConfigStore in step with the server. On construction it initializes the store and
 * fetches. It fetches again on refresh() or when a server push carries a differing version. Store
 * calls and fetches run on one ThrottledExecutor; with the default pool size of one, tasks run in
 * submission order, so initialize completes before the first fetch. Fetched groups pass
 * GroupContainer.copyValid before store.update. It also installs a RemoteConfigCenter that answers
 * lookups through HoustonCenter.
 */
package com.brivazo.houstonsdk;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.MCommand;
import com.brivazo.mwpsdk.api.MCommandEvent;
import com.brivazo.mwpsdk.api.RemoteConfigCenter;

import java.util.Map;

import org.json.JSONObject;

public class ConfigSyncer {

    String version = "";

    /**
     * Shared by init, refresh and schedule; its throttle state decides whether a push-triggered
     * fetch is dropped.
     */
    ThrottledExecutor executor = new ThrottledExecutor();

    ConfigStore store = null;

    public ConfigSyncer(ConfigStore store) {
        this.store = store;

        init();
    }


    public void init() {
        executor.submit(new Runnable() {
            @Override
            public void run() {

                store.initialize();
                // Runs on the worker after initialize, so getGroups reads the store only once it
                // has been initialized.
                schedule(0);
            }
        });

        // 注册到remote
        EasyRemote.setRemoteConfigCenter(new RemoteConfigCenter() {
            @Override
            public String getStringByKey(String s) {
                return HoustonCenter.instance().getRawValue(s, "");
            }

            @Override
            public String getMCommandVersion() {
                return store.getVersion();
            }
        });

        // 添加响应服务端主动推送事件listener
        MCommand.MCommandListener mCmdListener = new MCommand.MCommandListener() {
            @Override
            public void onEvent(MCommandEvent mCommandEvent) {
                if (TextUtils.isEmpty(mCommandEvent.getValue())) {
                    return;
                }
                String serverVersion = null;
                try {
                    serverVersion = (new JSONObject(mCommandEvent.getValue())).getString("v");
                } catch (Exception e) {
                    return;
                }
                final String currentVersion = store.getVersion();
                // Fetches when the pushed version differs from the local one or the local one is
                // "0"; the 60 s throttle drops the request if a fetch was accepted less than a
                // minute ago.
                if (!TextUtils.equals(serverVersion, currentVersion) || TextUtils.equals(currentVersion, "0")) {
                    schedule(60 * 1000);
                }
            }
        };
        EasyRemote.getMCommand().addListener(mCmdListener);
    }

    void refresh() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                schedule(0);
            }
        });
    }


    private void schedule(final long delay) {
        // Groups are captured at scheduling time, not when the queued fetch runs.
        final Map<HoustonKey, String> groups = store.getGroups();

        executor.submitThrottled(new Runnable() {
            @Override
            public void run() {
                ConfigFetcher.fetch(groups, new ResultCallback<GroupContainer>() {
                    @Override
                    public void onSuccess(GroupContainer result) {
                        applyConfig(result);
                    }

                    @Override
                    public void onError(int code, String msg) {
                    }
                });
            }
        }, delay);
    }

    private void applyConfig(GroupContainer config) {
        GroupContainer validConfig = GroupContainer.copyValid(config);
        if (null != validConfig) {
            store.update(validConfig);
        }
    }


    static class GroupsRequest {
        @SerializedName("groups")
        private Map<String, String> groups;

        GroupsRequest(Map<String, String> groups) {
            this.groups = groups;
        }
    }

}
