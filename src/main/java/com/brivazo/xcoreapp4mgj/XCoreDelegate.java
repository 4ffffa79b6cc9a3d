/*
 * Declares the operations XCoreAppController needs: initialize the core, load an Xc page, and keep
 * per-URL enabled flags.
 */
package com.brivazo.xcoreapp4mgj;

import com.brivazo.xcore.webView.ParserXcCallBack;
import com.brivazo.xcoreapp4mgj.model.StringPair;

interface XCoreDelegate {
    void initialize();
    void loadXc(String url, StringPair urlPair, ParserXcCallBack back);
    boolean isEnabled(String url);
    void setEnabled(String url, boolean enabled);
    void removeEnabled(String url);
}
