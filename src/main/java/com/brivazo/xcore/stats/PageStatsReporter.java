/*
 * Contract for page and V8 timing, memory and error reporting. Each start method pairs with the
 * end method of the same name and, where one is taken, the same url; each report method sends one
 * event.
 */
package com.brivazo.xcore.stats;

public interface PageStatsReporter {
    void startV8Memory();

    void startPageLoadTimer(String pageUrl);

    void reportException(String msg, String des);

    void reportLoadError(String startUrl, int errorCode, String description);

    void endV8Memory();

    void endPageLoadTimer(String pageUrl);

    void reportException2(String msg, String des);

    void reportRenderError(String pageUrl, int errorCode, String description);

    void startV8InitTimer();

    void startPageMemory(String url);

    void reportWarning(String msg, int errorCode, String des);

    void endV8InitTimer();

    void endPageMemory(String url);

    void reportResourceError(String msg, int errorCode, String des);

    void startXcFileLoadTimer(String url);

    void endXcFileLoadTimer(String url);

}
