/*
 * The two HTTP methods, GET and POST, that a request can use.
 */
package com.brivazo.mwpsdk.api;

public enum MethodEnum {
    GET,
    POST
}
