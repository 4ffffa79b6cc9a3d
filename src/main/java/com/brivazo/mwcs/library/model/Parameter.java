package com.brivazo.mwcs.library.model;

/**
 * One request as handed to the native layer.
 */
public class Parameter {
    public String url;
    public String method;
    public Header[] headers;
    public int header_len;
    public byte[] data;
    public int data_len;
    /** What the caller hands along with the request (the invocation it belongs to). */
    public Object user_data;
}
