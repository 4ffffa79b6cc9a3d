/*
 * Passes a script string to a MITWebView for injection, printing and swallowing any Throwable so
 * callers never see a failure.
 */
package com.brivazo.web;

import com.brivazo.hdp.plugins.mitengine.MITWebView;

public class ScriptInjector {
    public static void injectScript(MITWebView view , String js) {
        try {
            view.injectScriptContent(js);
        } catch (Throwable x) {
            x.printStackTrace();
        }
    }
}
