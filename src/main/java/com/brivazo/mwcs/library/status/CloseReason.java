/*
 * Maps the integer close codes that the native layer reports to named constants. Any code that has
 * no constant maps to UNKNOWN.
 */
package com.brivazo.mwcs.library.status;

/**
 * Why the native layer closed a session, by the code it reports.
 */
public enum CloseReason {
    DONE(0),
    NOT_ENOUGH_MEM(1),
    NOT_ENOUGH_MEM_2(2),
    CONNECT_ERROR(3),
    CONNECT_TIME_OUT(4),
    TIME_OUT(5),
    NET_CLOSE(6),
    BIND_ERROR(7),
    SEND_ERROR(8),
    CONNECT_REUSE_ERROR(9),
    HANDSHAKE_ERROR(10),
    // reported by the Mars transport
    MARS_FRAME_SEND_ERROR(11),
    MARS_NETWORK_CHANGE(12),
    MARS_RESET(13),
    MARS_TASK_TIMEOUT(14),
    MARS_DECODE_ERROR(15),
    MARS_TIME_CHECK_SUCCESS(16),
    UNKNOWN(-1);

    private final int code;

    CloseReason(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * A linear search over values(). For example, 3 gives CONNECT_ERROR, while 17 or -5 give
     * UNKNOWN. This overloads the built-in valueOf(String) rather than replacing it.
     */
    public static CloseReason valueOf(int code) {
        for (CloseReason value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
