package com.brivazo.mwpsdk.api;

/**
 * Builder of a DSL call: one request whose answer is split by top-level key among observers.
 */
public interface IDslBuild {

    IDslBuild apiAndVersionIs(String api, String version);

    IDslBuild parameterIs(DslParam dslParam);

    IDslBuild parameterIs(Object param);

    IDslBuild needLogin();

    IDslBuild needLogin(boolean needLogin);

    IDslBuild needCache(boolean needCache);

    IDslBuild needStore(boolean needStore);

    IDslBuild needSecurity(boolean needSecurity);

    IDslBuild callbackOn(Scheduler scheduler);

    IDslBuild debugIP(String ip);

    IDslBuild bizDomainOnce(RemoteBizDomain bizDomain);

    IDslBuild remoteTrace(boolean remoteTrace);

    IDslCall newCall();
}
