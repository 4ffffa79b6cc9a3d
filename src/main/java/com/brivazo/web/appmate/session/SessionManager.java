package com.brivazo.web.appmate.session;

/**
 * The debug panel's web session: the URL of the web page last in front, which the switch page
 * opens again. clear() drops it.
 */
public class SessionManager {

    private static SessionManager instance;

    private String lastUrl;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public static synchronized void clear() {
        instance = null;
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public void setLastUrl(String lastUrl) {
        this.lastUrl = lastUrl;
    }
}
