package com.brivazo.mwcs.library.status;

/**
 * How a request on a session ended: the HTTP/2 error codes as the native layer reports them,
 * plus the cases the Java side decides before the native layer is reached.
 */
public enum CompleteCode {
    NO_ERROR(0),
    PROTOCOL_ERROR(1),
    INTERNAL_ERROR(2),
    FLOW_CONTROL_ERROR(3),
    SETTINGS_TIMEOUT(4),
    STREAM_CLOSED(5),
    FRAME_SIZE_ERROR(6),
    REFUSED_STREAM(7),
    CANCEL(8),
    COMPRESSION_ERROR(9),
    CONNECT_ERROR(10),
    ENHANCE_YOUR_CALM(11),
    INADEQUATE_SECURITY(12),
    HTTP_1_1_REQUIRED(13),
    NO_SESSION(-1),
    NOT_CONNECTED(-2),
    PRELOAD_CLASSES_ERROR(-3),
    UNKNOWN(-100);

    private final int code;

    CompleteCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static CompleteCode valueOf(int code) {
        for (CompleteCode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
