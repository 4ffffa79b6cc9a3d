package com.brivazo.mwpsdk.security;

/**
 * Signing failed; the code is a SignErrorCode value.
 */
public class GeneralSignException extends Exception {

    private final String code;

    public GeneralSignException(String message, String code) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
