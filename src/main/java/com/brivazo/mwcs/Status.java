/*
 * Each Code pairs a name with a number, each Code has a shared constant with no description or
 * cause, and fromCodeValue maps a number back to a Code by searching all of them. withDescription
 * and withCause copy the status with one field replaced, and asException wraps any status in a
 * StatusException.
 */
package com.brivazo.mwcs;

/**
 * Outcome of a call or a transport: a code, an optional description and an optional cause.
 * Instances are immutable; withDescription and withCause return new ones.
 */
public final class Status {

    /**
     * The numbers are not contiguous: 5, 6, 9 to 12 and 15 to 100 have no code, and fromCodeValue
     * turns them into UNKNOWN.
     */
    public enum Code {
        OK(0),
        CANCELLED(1),
        UNKNOWN(2),
        INVALID_ARGUMENT(3),
        DEADLINE_EXCEEDED(4),
        PERMISSION_DENIED(7),
        RESOURCE_EXHAUSTED(8),
        INTERNAL(13),
        UNAVAILABLE(14),
        NOT_CONNECTED(101),
        NO_NETWORK(102),
        NETWORK_CHANGED(103),
        FAST_FAIL_OVER(104),
        PROTOCOL_UNSUPPORTED(105),
        REFUSED(106);

        private final int value;

        Code(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public Status toStatus() {
            // Each call makes a new instance, so compare statuses by getCode(), not by reference;
            // fromCodeValue(0) is not the same object as Status.OK.
            return new Status(this, null, null);
        }
    }

    /**
     * The shared constants never change; calling withDescription on one returns a copy.
     */
    public static final Status OK = Code.OK.toStatus();
    public static final Status CANCELLED = Code.CANCELLED.toStatus();
    public static final Status UNKNOWN = Code.UNKNOWN.toStatus();
    public static final Status INVALID_ARGUMENT = Code.INVALID_ARGUMENT.toStatus();
    public static final Status DEADLINE_EXCEEDED = Code.DEADLINE_EXCEEDED.toStatus();
    public static final Status PERMISSION_DENIED = Code.PERMISSION_DENIED.toStatus();
    public static final Status RESOURCE_EXHAUSTED = Code.RESOURCE_EXHAUSTED.toStatus();
    public static final Status INTERNAL = Code.INTERNAL.toStatus();
    public static final Status UNAVAILABLE = Code.UNAVAILABLE.toStatus();
    public static final Status NOT_CONNECTED = Code.NOT_CONNECTED.toStatus();
    public static final Status NO_NETWORK = Code.NO_NETWORK.toStatus();
    public static final Status NETWORK_CHANGED = Code.NETWORK_CHANGED.toStatus();
    public static final Status FAST_FAIL_OVER = Code.FAST_FAIL_OVER.toStatus();
    public static final Status PROTOCOL_UNSUPPORTED = Code.PROTOCOL_UNSUPPORTED.toStatus();
    public static final Status REFUSED = Code.REFUSED.toStatus();

    private final Code code;
    private final String description;
    private final Throwable cause;

    private Status(Code code, String description, Throwable cause) {
        this.code = code;
        this.description = description;
        this.cause = cause;
    }

    /**
     * An unknown value gives UNKNOWN with the value in the description.
     */
    public static Status fromCodeValue(int value) {
        // e.g. 14 finds UNAVAILABLE, while 42 matches nothing and gives UNKNOWN described as
        // "Unknown code 42".
        for (Code code : Code.values()) {
            if (code.value() == value) {
                return code.toStatus();
            }
        }
        return UNKNOWN.withDescription("Unknown code " + value);
    }

    public Status withDescription(String description) {
        // Keeps the code and cause and replaces only the description; passing null clears it.
        return new Status(code, description, cause);
    }

    public Status withCause(Throwable cause) {
        return new Status(code, description, cause);
    }

    public Code getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public Throwable getCause() {
        return cause;
    }

    /**
     * The description, or the code's name when there is none.
     */
    public String getMessage() {
        // e.g. NO_NETWORK with no description gives the message "NO_NETWORK".
        return description != null ? description : code.name();
    }

    public int getStatusCode() {
        return code.value();
    }

    public boolean isOk() {
        // Only OK passes, and isSuccess() is the same test, so CANCELLED is not a success.
        return code == Code.OK;
    }

    public boolean isSuccess() {
        return isOk();
    }

    public StatusException asException() {
        return new StatusException(this);
    }

    @Override
    public String toString() {
        return "Status{code=" + code + ", description=" + description + ", cause=" + cause + '}';
    }
}
