package com.brivazo.jscore.adapter;

import com.brivazo.jscore.core.JSFunction;

/**
 * Loads scripts for a page.
 */
public interface ILoader {

    interface LoadUrlCallBack {
        void onSuccess(String script);

        void onFailed(String msg);
    }

    /**
     * Fetches the script at url. With a callback the text is handed to it; without one the
     * script is run as soon as it arrives.
     */
    void script(String url, LoadUrlCallBack callback);

    /** Like script(url, callback); a script run on arrival then calls onload, if given. */
    void script(String url, LoadUrlCallBack callback, JSFunction onload);
}
