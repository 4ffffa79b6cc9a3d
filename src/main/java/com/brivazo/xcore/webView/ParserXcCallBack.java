package com.brivazo.xcore.webView;

import com.brivazo.xcore.xc.IndexXc;

/**
 * The outcome of fetching a page's .xc index, on the main thread.
 */
public interface ParserXcCallBack {
    void onSuccess(IndexXc indexXc);

    /** indexXc is what was read, or null when nothing could be. */
    void onFailed(IndexXc indexXc, String errorMsg);
}
