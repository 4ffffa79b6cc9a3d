/*
 * Static entry point that forwards each stats call unchanged to one reporter instance, created
 * when the class loads, so all callers share its stored start values. It also holds an enabled
 * flag behind a getter and setter.
 */
package com.brivazo.xcore.stats;

public class StatsFacade {
    /**
     * Shared by every caller; the start and end calls of a pair must use the same url to meet in
     * its map.
     */
    private static PageStatsReporter reporter = new PageStatsReporterImpl();
    /**
     * Plain static field, not volatile. The forwarding methods below don't read it, so every call
     * reaches the reporter whatever its value.
     */
    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        StatsFacade.enabled = enabled;
    }

    public static void startV8Memory() {
        reporter.startV8Memory();
    }

    public static void endV8Memory() {
        reporter.endV8Memory();
    }

    public static void startV8InitTimer() {
        reporter.startV8InitTimer();
    }

    public static void endV8InitTimer() {
        reporter.endV8InitTimer();
    }

    public static void startPageLoadTimer(String url) {
        reporter.startPageLoadTimer(url);
    }

    public static void endPageLoadTimer(String url) {
        reporter.endPageLoadTimer(url);
    }

    public static void startPageMemory(String url) {
        reporter.startPageMemory(url);
    }

    public static void endPageMemory(String url) {
        reporter.endPageMemory(url);
    }

    public static void startXcFileLoadTimer(String url) {
        reporter.startXcFileLoadTimer(url);
    }

    public static void endXcFileLoadTimer(String url) {
        reporter.endXcFileLoadTimer(url);
    }

    public static void reportLoadError(String url, int errorCode, String desc) {
        reporter.reportLoadError(url,errorCode,desc);
    }

    public static void reportRenderError(String url, int errorCode, String desc) {
        reporter.reportRenderError(url,errorCode,desc);
    }

    /**
     * reportException and reportException2 both reach the reporter's exception event; the second
     * is marked deprecated there.
     */
    public static void reportException(String url, String msg) {
        reporter.reportException(url, msg);
    }

    public static void reportException2(String url, String msg){
        reporter.reportException2(url,msg);
    }

    public static void reportWarning(String url, int errorCode, String msg) {
        reporter.reportWarning(url,errorCode,msg);
    }

    public static void reportResourceError(String url, int errorCode, String desc) {
        reporter.reportResourceError(url, errorCode, desc);
    }
}
