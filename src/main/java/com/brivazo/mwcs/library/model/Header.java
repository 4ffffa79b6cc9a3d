package com.brivazo.mwcs.library.model;

/**
 * One request header as handed to the native layer.
 */
public class Header {
    public byte[] name;
    public int name_len;
    public byte[] value;
    public int value_len;
    public boolean disable_hpack;
}
