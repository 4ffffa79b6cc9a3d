package com.brivazo.xcore.net;

/**
 * What a request's answer is wanted as: text, or a decoded image.
 */
public enum NetWantedType {
    STRING,
    IMAGE
}
