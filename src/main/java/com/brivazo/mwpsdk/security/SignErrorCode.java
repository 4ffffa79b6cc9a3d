/*
 * Codes attached to signing failures. GeneralSignException holds them as decimal strings, such as
 * "1002" for a missing secret.
 */
package com.brivazo.mwpsdk.security;

public enum SignErrorCode {
    SEC_ERROR_SIGNATRUE_INVALID_QUERY(1001),
    SEC_ERROR_SIGNATRUE_INVALID_SECRET(1002),
    SEC_ERROR_SIGNATRUE_INVALID_RESULT(1003);

    private final int code;

    SignErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
