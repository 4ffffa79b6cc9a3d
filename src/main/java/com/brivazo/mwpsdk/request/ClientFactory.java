/*
 * Builds the single shared ClientConfig for the connection library and adapts the library's
 * callbacks to this SDK's DNS, crash, statistics and login hooks. ClientHolder creates the config
 * lazily on the first getClient() call, taking its environment from EasyRemote and its address
 * lookup from RequestInterceptor. Transport status events are kept per host in connectionStats and
 * also reported as statistics events, and metadata events are reported directly. Each finished
 * stream is converted into OkHttp request and response snapshots inside a NetworkRecord.
 */
package com.brivazo.mwpsdk.request;

import com.brivazo.mwcs.AnalysisCallback;
import com.brivazo.mwcs.ClientConfig;
import com.brivazo.mwcs.Connection;
import com.brivazo.mwcs.ConnectivityCallback;
import com.brivazo.mwcs.ConnectivityState;
import com.brivazo.mwcs.Env;
import com.brivazo.mwcs.MwcsTrack;
import com.brivazo.mwcs.ServerInfo;
import com.brivazo.mwcs.StatsTraceTransport;
import com.brivazo.mwcs.Status;
import com.brivazo.mwcs.library.Request2;
import com.brivazo.mwcs.library.Response2;
import com.brivazo.mwpsdk.PlatformRegistry;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.RemoteEnv;
import com.brivazo.mwpsdk.api.RemoteLogin;
import com.brivazo.mwpsdk.statistics.NetworkRecord;
import com.brivazo.mwpsdk.statistics.NetworkRecorder;
import com.brivazo.mwpsdk.statistics.StatisticsReporter;
import com.brivazo.mwpsdk.util.ContextHolder;
import com.brivazo.mwpsdk.util.CrashReporter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ClientFactory {

    private static final PlatformRegistry.PlatformLogger LOGGER = PlatformRegistry.getPlatform().getLogger();

    private static final MediaType FORM_CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");

    /**
     * Maps each host to the latest status and transport object from onTransportStatus. A later
     * event for the same host replaces the value but keeps the entry's original insertion
     * position. The getter returns this live map, not a copy.
     */
    private static Map<String, Map<String, Object>> connectionStats = new LinkedHashMap<String, Map<String, Object>>();

    /**
     * The first call triggers ClientHolder's class initialization, which builds the client once;
     * later calls return the same instance.
     */
    public static ClientConfig getClient() {
        return ClientHolder.CLIENT;
    }

    public static Map<String, Map<String, Object>> getConnectionStats() {
        return connectionStats;
    }

    /**
     * Calls getClient() first, so if no client exists yet it is built with EasyRemote's
     * environment and then switched to env.
     */
    public static void setEnvironment(RemoteEnv env) {
        getClient().setEnv(toMwcsEnv(env));
    }

    /**
     * Any constant not listed falls back to PRE_RELEASE; a null env throws NullPointerException at
     * the switch.
     */
    private static Env toMwcsEnv(RemoteEnv env) {
        Env mwcsEnv = Env.PRE_RELEASE;
        switch (env) {
            case Release:
                mwcsEnv = Env.RELEASE;
                break;
            case PreRelease:
                mwcsEnv = Env.PRE_RELEASE;
                break;
            case Daily:
                mwcsEnv = Env.DAILY;
                break;
        }
        return mwcsEnv;
    }

    private static class ClientHolder {

        /**
         * The JVM initializes this when ClientHolder is first touched, which only getClient()
         * does, so ContextHolder's context and EasyRemote's environment are read at that moment.
         */
        private static final ClientConfig CLIENT = new ClientConfig.Builder()
                .env(toMwcsEnv(EasyRemote.getEnv()))
                .serverInfo(new DnsAdapter())
                .context(ContextHolder.getContext())
                .analysisCallback(new StatsListener())
                .connectivityCallback(new ConnectivityListener())
                .env(toMwcsEnv(EasyRemote.getEnv()))
                .build();

    }

    /**
     * Lets the library resolve hosts through RequestInterceptor, which tries test mappings, then
     * the HTTP DNS provider, then the system resolver.
     */
    private static class DnsAdapter implements ServerInfo {

        private final RequestInterceptor resolver = new RequestInterceptor();

        @Override
        public List<InetAddress> lookup(String s) throws UnknownHostException {
            return resolver.lookup(s);
        }
    }

    private static class StatsListener implements AnalysisCallback {

        @Override
        public void onException(Throwable ex) {
            // Prints the stack trace locally and forwards the throwable to the crash reporter.
            ex.printStackTrace();
            CrashReporter.getInstance().reportCrash(ex);
        }

        @Override
        public void onTransportStatus(StatsTraceTransport statsTraceTransport, Status status) {
            // An event missing either argument is dropped before anything is stored or reported.
            if (statsTraceTransport == null || status == null) {
                return;
            }

            Map<String, Object> item = new HashMap<String, Object>();
            item.put("status", status);
            item.put("statsTraceTransport", statsTraceTransport);
            ClientFactory.connectionStats.put(statsTraceTransport.getHost(), item);

            // The reported payload copies scalar fields out of the transport and the status and
            // nests them under "mwcs_detail".
            Map<String, Object> mwcsDetail = new HashMap<String, Object>();
            mwcsDetail.put("code", status.getCode().value());
            mwcsDetail.put("desc", status.getDescription());
            mwcsDetail.put("host", statsTraceTransport.getHost());
            mwcsDetail.put("ip", statsTraceTransport.getIp());
            mwcsDetail.put("port", statsTraceTransport.getPort());
            mwcsDetail.put("mlsVersion", statsTraceTransport.getMlsVersion());
            mwcsDetail.put("netstack", statsTraceTransport.getNetStack());

            Map<String, Object> data = new HashMap<String, Object>();
            data.put("mwcs_detail", mwcsDetail);
            StatisticsReporter.reportEvent("017010004", data);
        }

        @Override
        public void onMetadata(int id,
                               int ts,
                               Map<Integer, String> metadata,
                               int flag, int dataLength, byte[] data) {
            // Insertion order puts "v" and "dl" first, followed by each metadata entry with its
            // integer key turned into a string, e.g. key 7 becomes "7"; the data bytes themselves
            // are not reported.
            Map<String, Object> mwcsDetail = new LinkedHashMap<String, Object>();
            mwcsDetail.put("v", id);
            mwcsDetail.put("dl", dataLength);
            for (Map.Entry<Integer, String> entry : metadata.entrySet()) {
                mwcsDetail.put(entry.getKey() + "", entry.getValue());
            }
            Map<String, Object> eventData = new HashMap<String, Object>();
            eventData.put("mwcs_detail", mwcsDetail);
            StatisticsReporter.reportEvent("017010003", eventData);
        }

        @Override
        public void onStreamComplete(Connection connection, MwcsTrack mwcsTrack, Status status) {
            if (connection == null || mwcsTrack == null || status == null) {
                return;
            }

            // Fast-fail-over completions produce no record, and neither do streams that lack a
            // request or a response.
            if (status.getCode() == Status.Code.FAST_FAIL_OVER) {
                return;
            }

            Request2 request = mwcsTrack.getRequest();
            if (request == null) {
                return;
            }
            Response2 response = mwcsTrack.getResponse();
            if (response == null) {
                return;
            }

            NetworkRecord record = new NetworkRecord();

            // request
            Request.Builder requestBuilder = new Request.Builder();
            // OkHttp's Request.Builder.url throws IllegalArgumentException for a string that is
            // not an http or https URL.
            requestBuilder.url(request.getUrlString());
            if (request.getHeaders() != null && !request.getHeaders().isEmpty()) {
                requestBuilder.headers(Headers.of(request.getHeaders()));
            }
            // A request with a body is recorded as a POST of that body labelled form-urlencoded;
            // without a body the builder's default GET is kept.
            if (request.getBody() != null) {
                requestBuilder.post(RequestBody.create(FORM_CONTENT_TYPE, request.getBody()));
            }
            Request requestSnapshot = requestBuilder.build();
            record.setRequest(requestSnapshot);

            // response
            Response.Builder responseBuilder = new Response.Builder();
            // OkHttp's Response.Builder needs a code, protocol, message and request before
            // build(), so HTTP/2 and an empty message are filled in as constants rather than taken
            // from the stream.
            responseBuilder.code(response.getStatusCode()).protocol(Protocol.HTTP_2).message("");
            responseBuilder.request(requestSnapshot);
            if (response.getHeaders() != null && !response.getHeaders().isEmpty()) {
                responseBuilder.headers(Headers.of(response.getHeaders()));
            }
            if (response.getBody() != null) {
                responseBuilder.body(ResponseBody.create(FORM_CONTENT_TYPE, response.getBody()));
            }
            Response responseSnapshot = responseBuilder.build();
            record.setResponse(responseSnapshot);

            record.setHost(mwcsTrack.getHost());
            record.setUrl(mwcsTrack.getUrl());
            record.setStatusCode(status.getStatusCode());
            // Duration is the track's end minus its start, e.g. start 1000 and end 1250 give 250
            // ms.
            record.setDurationMs(mwcsTrack.getEndMs() - mwcsTrack.getStartMs());
            record.setStartMs(mwcsTrack.getStartMs());
            record.setDnsStartMs(mwcsTrack.getDnsStartMs());
            record.setDnsEndMs(mwcsTrack.getDnsEndMs());
            record.setRequestStartMs(mwcsTrack.getRequestStartMs());
            record.setResponseEndMs(mwcsTrack.getResponseEndMs());
            record.setRequestEndMs(mwcsTrack.getRequestEndMs());
            record.setResponseStartMs(mwcsTrack.getResponseStartMs());
            record.setConnectStartMs(mwcsTrack.getConnectStartMs());
            record.setConnectEndMs(mwcsTrack.getConnectEndMs());
            record.setTlsStartMs(mwcsTrack.getTlsStartMs());
            record.setTlsEndMs(mwcsTrack.getTlsEndMs());
            record.setEndMs(mwcsTrack.getEndMs());
            record.setSentBytes(mwcsTrack.getSentBytes());
            record.setReceivedBytes(mwcsTrack.getReceivedBytes());

            long streamId = mwcsTrack.getStreamId();

            Map<String, Object> mwcsDetail = new LinkedHashMap<String, Object>();
            mwcsDetail.put("streamId", streamId);
            mwcsDetail.put("ip", mwcsTrack.getIp());
            mwcsDetail.put("port", mwcsTrack.getPort());
            mwcsDetail.put("desc", status.getDescription());
            mwcsDetail.put("mlsVersion", mwcsTrack.getMlsVersion());
            mwcsDetail.put("netstack", mwcsTrack.getNetStack());

            // Connection details that have no NetworkRecord field travel in the record's extras
            // under "mwcs_detail".
            record.getExtras().put("mwcs_detail", mwcsDetail);

            NetworkRecorder.getInstance().record(record);
        }
    }

    /**
     * MWCS登陆监听器
     */
    private static class ConnectivityListener implements ConnectivityCallback {

        @Override
        public boolean isLogin() {
            // True only when a RemoteLogin instance exists, a login listener is registered and
            // that listener reports a login; any missing piece reads as logged out.
            return RemoteLogin.get() != null
                    && RemoteLogin.getRemoteLoginListener() != null
                    && RemoteLogin.getRemoteLoginListener().isLogin();
        }

        @Override
        public void onReportConnectStatus(ConnectivityState state) {
            // Each state change is logged by name; the switch below takes no action for any state.
            LOGGER.logFormatted(Level.INFO, "[%s] onReportConnectStatus connectivityState=%s",
                    "MWCSClientGetter", state.name());
            switch (state) {
                default:
                    break;
            }
        }
    }
}
