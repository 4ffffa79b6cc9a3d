package com.ixronex.net;

public final class HttpMethodUtils {

    private HttpMethodUtils() {
    }

    /** True for the methods that may carry a request body: POST, PUT, PATCH and DELETE. */
    public static boolean permitsRequestBody(String method) {
        return method.equals("POST") || method.equals("PUT") || method.equals("PATCH") || method.equals("DELETE");
    }
}
