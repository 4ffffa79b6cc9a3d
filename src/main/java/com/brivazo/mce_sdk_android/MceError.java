/*
 * Carries a request failure message and a numeric code, which stays 10000 unless the two-argument
 * constructor sets it.
 */
package com.brivazo.mce_sdk_android;

public class MceError {
    int code = 10000;
    String message;

    public MceError(String message) {
        this.message = message;
    }

    public MceError(int code,String message) {
        this.code = code;
        this.message = message;
    }
    public String getMessage() {
        return message;
    }

}
