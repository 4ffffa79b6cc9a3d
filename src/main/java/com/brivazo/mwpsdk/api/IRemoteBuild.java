/*
 * Each option method returns the builder, so a request is set up in one chained expression that
 * ends in newCall, asyncCall or syncCall. MWPRequestManager chains method, apiAndVersionIs,
 * parameterIs and returnClassIs, then calls asyncCall.
 */
package com.brivazo.mwpsdk.api;

import java.lang.reflect.Type;

/**
 * Fluent builder of one gateway request.
 */
public interface IRemoteBuild {

    IRemoteBuild apiAndVersionIs(String api, String version);

    IRemoteBuild method(MethodEnum method);

    IRemoteBuild parameterIs(Object param);

    /**
     * Takes a Type, not a Class, so generic types can be given. MWPRequestManager passes
     * JsonElement.class and parses the data itself.
     */
    IRemoteBuild returnClassIs(Type type);

    IRemoteBuild needLogin();

    IRemoteBuild needLogin(boolean isNeed);

    IRemoteBuild needSecurity(boolean isSecurity);

    IRemoteBuild needCache(boolean isYes);

    IRemoteBuild needStore(boolean isYes);

    IRemoteBuild priority(int priority);

    IRemoteBuild debugIP(String ip);

    IRemoteBuild remoteTrace(boolean isYes);

    IRemoteBuild setCustomHostOnce(String host);

    IRemoteBuild bizDomainKey(String domainKey);

    IRemoteBuild bizDomainOnce(RemoteBizDomain bizDomain);

    IRemoteBuild callbackOn(Scheduler scheduler);

    IRemoteRequest getMWPRequest();

    IRemoteContext getRemoteContext();

    ICall newCall();

    ICall asyncCall(IRemoteCallback callback);

    IRemoteResponse syncCall();
}
