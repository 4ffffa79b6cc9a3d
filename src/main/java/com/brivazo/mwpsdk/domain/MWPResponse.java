/*
 * Holds the result of one call. Most IRemoteResponse getters delegate to the Payload, so ret, msg,
 * data, api and v live only there, while the state code, headers, raw bytes, error, cache flags
 * and trace sit beside it. The error methods write client-side failures into ret and msg, and the
 * predicates classify whatever ret holds through ErrorCode, so local and gateway errors are judged
 * by the same rules. newBuilder gives stages a copy to change, but the payload object stays
 * shared.
 */
package com.brivazo.mwpsdk.domain;

import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.util.ErrorCode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The answer of one call: HTTP state code, headers, raw body and the parsed payload. Errors found
 * on the client side are put into the payload's ret and msg as ErrorCode names.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MWPResponse implements IRemoteResponse, Serializable {

    // Starts as an empty Payload so the delegating getters can be called before any answer is
    // parsed; each of them needs this field to be non-null.
    private Payload payload = new Payload();
    private int stateCode;
    private Map<String, String> headers;
    private byte[] rawBytes;
    // The exception behind a failure is kept apart from ret; setting it leaves ret and msg
    // unchanged.
    private Exception error;
    private CacheInfo cacheInfo = new CacheInfo();
    @SuppressWarnings("rawtypes")
    private List<Map> remoteTrace = new LinkedList<Map>();

    // For example, apiAndVersion("a", "1.0") gives a response whose payload has api and v set and
    // ret, msg and data still null.
    public static MWPResponse apiAndVersion(String api, String version) {
        MWPResponse response = new MWPResponse();
        response.payload.setApi(api);
        response.payload.setV(version);
        return response;
    }

    /**
     * Sets ret to the code's name and msg to its text.
     */
    public MWPResponse error(ErrorCode code) {
        return error(code, code.desc());
    }

    // Overwrites any ret and msg already in the payload, including parsed ones. A copy made with
    // newBuilder shares the payload object, so it sees the change too. Returns this so calls can
    // chain, e.g. apiAndVersion(a, v).error(code).
    public MWPResponse error(ErrorCode code, String msg) {
        payload.setRet(code.name());
        payload.setMsg(msg);
        return this;
    }

    @Override
    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    @Override
    public String getRet() {
        return payload.getRet();
    }

    @Override
    public String getMsg() {
        return payload.getMsg();
    }

    @Override
    public Object getData() {
        return payload.getData();
    }

    @Override
    public String getApi() {
        return payload.getApi();
    }

    @Override
    public String getV() {
        return payload.getV();
    }

    @Override
    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public byte[] getRawBytes() {
        return rawBytes;
    }

    public void setRawBytes(byte[] rawBytes) {
        this.rawBytes = rawBytes;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    @Override
    public CacheInfo getCacheInfo() {
        return cacheInfo;
    }

    @SuppressWarnings("rawtypes")
    public List<Map> getRemoteTrace() {
        return remoteTrace;
    }

    @Override
    public boolean isApiSuccess() {
        // Judged only by ret, never by stateCode, so an HTTP 200 whose ret is an error code is not
        // a success.
        return ErrorCode.isSuccess(getRet());
    }

    /**
     * The request did not reach the gateway or got no answer.
     */
    @Override
    public boolean isNetworkError() {
        // Two ErrorCode groups count here: codes it calls network errors and codes it calls
        // no-network.
        return ErrorCode.isNetworkError(getRet()) || ErrorCode.isNoNetwork(getRet());
    }

    /**
     * The gateway answered with a business error code (FAIL_BIZ_*).
     */
    @Override
    public boolean isBusinessError() {
        return ErrorCode.isBizError(getRet());
    }

    @Override
    public boolean isSessionInvalid() {
        return ErrorCode.isSessionInvalid(getRet());
    }

    public boolean isIllegalSign() {
        return ErrorCode.isIllegalSign(getRet());
    }

    public boolean isCacheData() {
        // Reads the flag from cacheInfo, which is also copied into every Builder copy.
        return cacheInfo.isFromLocal();
    }

    public boolean isRequireRemote() {
        return cacheInfo.isRequireRemote();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        // Headers, raw bytes, cache info and trace are left out of the text.
        return "MWPResponse{stateCode=" + stateCode + ", payload=" + payload + ", error=" + error + '}';
    }

    /**
     * Whether an answer came from the local cache, and whether a remote call still follows.
     */
    public static class CacheInfo implements Serializable {
        private boolean fromLocal;
        private boolean requireRemote;

        public boolean isFromLocal() {
            return fromLocal;
        }

        public void setFromLocal(boolean fromLocal) {
            this.fromLocal = fromLocal;
        }

        public boolean isRequireRemote() {
            return requireRemote;
        }

        public void setRequireRemote(boolean requireRemote) {
            this.requireRemote = requireRemote;
        }
    }

    /**
     * Builds a copy; headers are copied, payload and raw bytes shared unless replaced.
     */
    public static class Builder {
        private final MWPResponse response = new MWPResponse();

        public Builder() {
        }

        /**
         * The payload, raw bytes and error are shared with the source. The headers get a new map,
         * cacheInfo keeps its own object with the flags copied, and the trace gets a new list
         * holding the same Map entries.
         */
        Builder(MWPResponse source) {
            response.payload = source.payload;
            response.stateCode = source.stateCode;
            // A null header map stays null, so getHeaders on the copy can return null as well.
            response.headers = source.headers != null ? new HashMap<String, String>(source.headers) : null;
            response.rawBytes = source.rawBytes;
            response.error = source.error;
            response.cacheInfo.fromLocal = source.cacheInfo.fromLocal;
            response.cacheInfo.requireRemote = source.cacheInfo.requireRemote;
            response.remoteTrace.addAll(source.remoteTrace);
        }

        public Builder payload(Payload payload) {
            response.payload = payload;
            return this;
        }

        public Builder rawBytes(byte[] rawBytes) {
            response.rawBytes = rawBytes;
            return this;
        }

        public Builder stateCode(int stateCode) {
            response.stateCode = stateCode;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy. Calling build twice gives the
         * same object, and setters called after build still change it.
         */
        public MWPResponse build() {
            return response;
        }
    }
}
