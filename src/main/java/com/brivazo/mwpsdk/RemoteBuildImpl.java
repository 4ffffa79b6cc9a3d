/*
 * Collects the settings for one remote call in a fluent builder and turns them into calls and
 * contexts. Each setter writes into the MWPRequest, the NetWorkProperty or a builder field, then
 * returns the same builder. The IRemoteBuild methods near the end only forward to these setters.
 * createCall, asyncCall and executeSync each make a new CallImpl from this builder, and getContext
 * makes a new RemoteContextImpl that reads the builder's current state.
 */
package com.brivazo.mwpsdk;

import com.brivazo.mwpsdk.api.ICall;
import com.brivazo.mwpsdk.api.IRemoteBuild;
import com.brivazo.mwpsdk.api.IRemoteCallback;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteRequest;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.api.MethodEnum;
import com.brivazo.mwpsdk.api.RemoteBizDomain;
import com.brivazo.mwpsdk.api.Scheduler;
import com.brivazo.mwpsdk.domain.MWPRequest;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.mwpsdk.domain.NetWorkProperty;
import com.brivazo.mwpsdk.domain.ProtocolEnum;
import com.brivazo.mwpsdk.scheduler.SchedulersImpl;
import com.brivazo.mwpsdk.util.JsonUtil2;

import java.lang.reflect.Type;

final class RemoteBuildImpl implements IRemoteBuild {

    /**
     * One request object per builder; contexts created from this builder hold this same instance.
     */
    final MWPRequest request = new MWPRequest();

    final NetWorkProperty networkProperty = new NetWorkProperty();


    final RemoteImpl owner;
    final RemoteManager configManager;

    String customHost; //自定义host

    String customUrl; //自定义API uri, 最优先

    RemoteBizDomain bizDomain;

    String domainKey;

    Scheduler callbackScheduler;

    RemoteBuildImpl(String domainKey, RemoteImpl owner) {
        this.owner = owner;
        this.domainKey = domainKey;
        this.configManager = owner.getConfigManager();

        // Host and URL are read from the config manager once, here. Later changes in the manager
        // do not reach a builder that already exists, while setCustomHost overrides the host for
        // this builder only.
        this.customHost = configManager.getCustomHost();
        this.customUrl = configManager.getCustomUrl();

        // Callbacks go to the main-thread scheduler unless callbackOn replaces it.
        this.callbackScheduler = SchedulersImpl.INSTANCE.mainThread();
    }

    public RemoteBuildImpl setApiAndVersion(String api, String version) {
        MWPRequest request = getRequest();
        request.setApiName(api);
        request.setVersion(version);
        return this;
    }

    public RemoteBuildImpl setMethod(MethodEnum method) {
        networkProperty.setMethod(method);
        return this;
    }

    @Override
    public RemoteBuildImpl needLogin() {
        getRequest().setNeedSession(true);
        return this;
    }

    @Override
    public RemoteBuildImpl needLogin(boolean isNeed) {
        getRequest().setNeedSession(isNeed);
        return this;
    }

    public RemoteBuildImpl setParameter(Object param) {
        // A null parameter leaves any data set earlier untouched; otherwise the object is
        // serialized to JSON and replaces it.
        if (param != null) {
            getRequest().setData(JsonUtil2.toJson(param));
        }
        return this;
    }

    public RemoteBuildImpl setPriority(int priority) {
        networkProperty.setPriority(priority);
        return this;
    }

    @Override
    public RemoteBuildImpl debugIP(String ip) {
        networkProperty.setDebugIP(ip);
        return this;
    }

    public RemoteBuildImpl setCustomHost(String host) {
        this.customHost = host;
        return this;
    }

    @Override
    public RemoteBuildImpl remoteTrace(boolean isYes) {
        networkProperty.setRemoteTrace(isYes);
        return this;
    }

    public RemoteBuildImpl setBizDomainKey(String domainKey) {
        this.domainKey = domainKey;
        return this;
    }

    @Override
    public RemoteBuildImpl bizDomainOnce(RemoteBizDomain localDomain) {
        // Stored here and merged after the global domain for domainKey when a context is created,
        // so a host set in it replaces the global host.
        this.bizDomain = localDomain;
        return this;
    }

    @Override
    public RemoteBuildImpl needSecurity(boolean isSecurity) {
        // true selects HTTPSECURE and false plain HTTP.
        networkProperty.setProtocol(isSecurity ? ProtocolEnum.HTTPSECURE : ProtocolEnum.HTTP);
        return this;
    }

    public IRemoteBuild setCallbackScheduler(Scheduler scheduler) {
        this.callbackScheduler = scheduler;
        return this;
    }

    public RemoteBuildImpl setReturnClass2(Type type){
        // A null type is ignored, keeping any return type set before.
        if (type != null) {
            getRequest().setReturnClass(type);
        }
        return this;
    }

    public MWPRequest getRequest() {
        return request;
    }

    @Override
    public RemoteBuildImpl needCache(boolean isYes) {
        networkProperty.setNeedCache(isYes);
        return this;
    }

    @Override
    public RemoteBuildImpl needStore(boolean isYes) {
        networkProperty.setNeedStore(isYes);
        return this;
    }


    public RemoteContextImpl getContext() {
        // Each call builds a new context. It copies host, URL and domain values as they are at
        // that moment, but shares the request and network property objects with this builder.
        return new RemoteContextImpl(this);
    }

    public CallImpl createCall() {
        return new CallImpl(this);
    }

    @Override
    public ICall asyncCall(IRemoteCallback callback) {
        // A new call per invocation, so calling asyncCall twice starts two separate calls.
        CallImpl call = createCall();
        call.async(callback);
        return call;
    }

    public MWPResponse executeSync() {
        CallImpl call = createCall();
        return call.executeSync();
    }

    /**
     * The interface methods from here on forward to the setters and factories above and add no
     * behavior of their own.
     */
    @Override
    public IRemoteBuild apiAndVersionIs(String api, String version) {
        return setApiAndVersion(api, version);
    }

    @Override
    public IRemoteBuild bizDomainKey(String domainKey) {
        return setBizDomainKey(domainKey);
    }

    @Override
    public IRemoteBuild callbackOn(Scheduler scheduler) {
        return setCallbackScheduler(scheduler);
    }

    @Override
    public IRemoteRequest getMWPRequest() {
        return getRequest();
    }

    @Override
    public IRemoteContext getRemoteContext() {
        return getContext();
    }

    @Override
    public IRemoteBuild method(MethodEnum method) {
        return setMethod(method);
    }

    @Override
    public ICall newCall() {
        return createCall();
    }

    @Override
    public IRemoteBuild parameterIs(Object param) {
        return setParameter(param);
    }

    @Override
    public IRemoteBuild priority(int priority) {
        return setPriority(priority);
    }

    @Override
    public IRemoteBuild returnClassIs(Type type) {
        return setReturnClass2(type);
    }

    @Override
    public IRemoteBuild setCustomHostOnce(String host) {
        return setCustomHost(host);
    }

    @Override
    public IRemoteResponse syncCall() {
        return executeSync();
    }

}
