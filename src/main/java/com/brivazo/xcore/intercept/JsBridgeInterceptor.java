/*
 * Default bridge hook that declines every JavaScript call by returning false.
 */
package com.brivazo.xcore.intercept;

import brivazo.Interface.HDPJSResult;

public class JsBridgeInterceptor {
    public boolean handleJsCall(String name, String cmd, String data, HDPJSResult result) {
        return false;
    }
}
