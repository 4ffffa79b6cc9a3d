/*
 * HTTP methods a request can use. Only POST sends a form-encoded body.
 */
package com.brivazo.xcore.net;

public enum NetMethod {
    GET,
    POST
}
