package com.brivazo.entity;

import java.util.ArrayList;

/**
 * A script injected into the pages whose key matches a whiteRegURL pattern and none of the
 * blackRegURL ones (Gson), at load start or load finish.
 */
public class InjectJSConfig {
    public ArrayList<String> whiteRegURL;
    public ArrayList<String> blackRegURL;
    public JsConfig jsConfig;

    public static class JsConfig {
        public String content;
        /** "loadstart" or "loadfinish". */
        public String hook;
        /** Injected only while the enable_debug_js preference is on. */
        public boolean isDebug;
    }
}
