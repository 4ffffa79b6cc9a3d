/*
 * Fluent builder for DSL calls that forwards every setting to a single RemoteBuildImpl and returns
 * itself so settings can be chained. newCall hands this builder to DslCallImpl, which keeps a
 * reference to the same RemoteBuildImpl instance. Settings changed on the builder after newCall
 * are therefore seen by calls already created.
 */
package com.brivazo.mwpsdk;

import com.brivazo.mwpsdk.api.DslParam;
import com.brivazo.mwpsdk.api.IDslBuild;
import com.brivazo.mwpsdk.api.IDslCall;
import com.brivazo.mwpsdk.api.RemoteBizDomain;
import com.brivazo.mwpsdk.api.Scheduler;

final class DslBuilderImpl implements IDslBuild {

    /**
     * Package-visible so DslCallImpl can read it directly; created once per builder from the api
     * name and manager.
     */
    final RemoteBuildImpl request;

    DslBuilderImpl(String apiName, RemoteImpl manager) {
        this.request = new RemoteBuildImpl(apiName, manager);
    }

    @Override
    public IDslBuild apiAndVersionIs(String api, String version) {
        request.setApiAndVersion(api, version);
        return this;
    }

    @Override
    public IDslBuild parameterIs(DslParam dslParam) {
        // Only the DslParam body is sent as the parameter; nothing else from the DslParam is used
        // here.
        request.setParameter(dslParam.getBody());
        return this;
    }

    @Override
    public IDslBuild parameterIs(Object param) {
        request.setParameter(param);
        return this;
    }

    @Override
    public IDslBuild needLogin() {
        request.needLogin();
        return this;
    }

    @Override
    public IDslBuild needLogin(boolean needLogin) {
        request.needLogin(needLogin);
        return this;
    }

    @Override
    public IDslBuild needCache(boolean needCache) {
        request.needCache(needCache);
        return this;
    }

    @Override
    public IDslBuild needStore(boolean needStore) {
        request.needStore(needStore);
        return this;
    }

    @Override
    public IDslBuild needSecurity(boolean needSecurity) {
        request.needSecurity(needSecurity);
        return this;
    }

    @Override
    public IDslBuild callbackOn(Scheduler scheduler) {
        request.setCallbackScheduler(scheduler);
        return this;
    }

    @Override
    public IDslCall newCall() {
        return new DslCallImpl(this);
    }

    @Override
    public IDslBuild debugIP(String ip) {
        request.debugIP(ip);
        return this;
    }

    @Override
    public IDslBuild bizDomainOnce(RemoteBizDomain bizDomain) {
        request.bizDomainOnce(bizDomain);
        return this;
    }

    @Override
    public IDslBuild remoteTrace(boolean remoteTrace) {
        request.remoteTrace(remoteTrace);
        return this;
    }
}
