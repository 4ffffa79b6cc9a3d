package com.brivazo.commanager;

/**
 * A component's answer to a request: a status and the payload.
 */
public class MGJComResponse extends MGJComMessage {

    public enum ResponseStatus {
        COM_RESPONSE_STATUS_FAIL,
        COM_PESPONSE_STATUS_COM_RUN_ERROR
    }

    ResponseStatus mStatus;
    Object mData;

    public ResponseStatus getStatus() {
        return mStatus;
    }

    public Object getData() {
        return mData;
    }

    public static class Factory {
        public static MGJComResponse getResponse(ResponseStatus status, Object data) {
            MGJComResponse response = new MGJComResponse();
            response.mStatus = status;
            response.mData = data;
            return response;
        }
    }

    /**
     * Handed to the entry with an asynchronous request; the entry answers through
     * MGJComManager.sendResponse with this code.
     */
    public static class ResponsePara {
        long mRequestCode;

        void setRequestCode(long requestCode) {
            mRequestCode = requestCode;
        }

        public long getRequestCode() {
            return mRequestCode;
        }
    }
}
