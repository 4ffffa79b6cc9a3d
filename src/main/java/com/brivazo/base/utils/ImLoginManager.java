/*
 * Keeps one shared instance that looks up the IM service through the service locator, registers
 * itself with that service as a connection and message listener, and pushes login and unread state
 * to registered LoginStateListener objects. init and release are reference counted. The first init
 * binds the service and registers with the event bus, and only the release that brings the count
 * back to zero unbinds and unregisters, so each init needs a matching release. On the bus, login
 * and registration events rebind the service, while a logout event notifies the logout listeners
 * and resets every state listener.
 */
package com.brivazo.base.utils;

import android.content.Context;
import android.content.Intent;

import com.ixronex.eventbus.EventBusHolder;
import com.brivazo.base.comservice.api.ImServiceApi;
import com.brivazo.msh.ServiceLocator;
import com.brivazo.user.manager.UserManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the IM connection and unread state for registered listeners.
 */
public class ImLoginManager implements ImServiceApi.ConnectionListener, ImServiceApi.MessageListener {

    /**
     * Created eagerly, so getInstance never returns null, but appContext is set only by init, so
     * listener notification needs init first.
     */
    private static ImLoginManager instance = new ImLoginManager();

    private Context appContext;
    private List<LogoutListener> logoutListeners = new ArrayList<>();
    private List<LoginStateListener> loginStateListeners = new ArrayList<>();
    /**
     * Counts init calls not yet matched by release.
     */
    private static int refCount = 0;
    /**
     * Prevents registering the same object on the event bus twice when init runs more than once.
     */
    private static boolean registered = false;
    private ImServiceApi imService;
    private static final String TAG = "b";

    public static ImLoginManager getInstance() {
        return instance;
    }

    /**
     * Keeps the application context instead of the one passed in, so the singleton does not hold
     * on to a shorter-lived context such as an Activity.
     */
    public void init(Context context) {
        this.appContext = context.getApplicationContext();
        if (refCount == 0) {
            bindImService();
        }
        if (!registered) {
            EventBusHolder.register(this);
            registered = true;
        }
        refCount++;
    }

    /**
     * The new listener gets the current state at once, and so does every listener already
     * registered, because notifyLoginStateListeners walks the whole list.
     */
    public void addLoginStateListener(LoginStateListener loginStateListener) {
        if (loginStateListener == null || loginStateListeners == null) {
            return;
        }
        loginStateListeners.add(loginStateListener);
        notifyLoginStateListeners();
    }

    private void notifyLoginStateListeners() {
        // When the user is logged out, each listener gets onError and then onReset, the same pair
        // that a logout event sends.
        if (!UserManager.getInstance(appContext.getApplicationContext()).isLoggedIn()) {
            if (loginStateListeners != null && loginStateListeners.size() > 0) {
                for (LoginStateListener loginStateListener : loginStateListeners) {
                    if (loginStateListener != null) {
                        loginStateListener.onError();
                        loginStateListener.onReset();
                    }
                }
            }
        } else if (imService != null) {
            if (loginStateListeners != null && loginStateListeners.size() > 0) {
                // The unread count is read once and shared by all listeners. Example: with 3
                // unread, each listener gets onUnreadCount(3); with 0, each gets onError followed
                // by onConnected or onReset, depending on the connection.
                int unreadCount = imService.getUnreadCount();
                for (LoginStateListener loginStateListener : loginStateListeners) {
                    if (loginStateListener != null) {
                        if (unreadCount > 0) {
                            loginStateListener.onUnreadCount(unreadCount);
                        } else {
                            loginStateListener.onError();
                            if (imService.isConnected()) {
                                loginStateListener.onConnected();
                            } else {
                                loginStateListener.onReset();
                            }
                        }
                    }
                }
            }
            // sync runs whenever the user is logged in and the service is bound, even when no
            // listener is registered.
            imService.sync();
        }
    }

    /**
     * List.remove drops one occurrence, so a listener added twice must be removed twice.
     */
    public void removeLoginStateListener(LoginStateListener loginStateListener) {
        if (loginStateListener == null) {
            return;
        }
        loginStateListeners.remove(loginStateListener);
    }

    public interface LoginStateListener {
        void onConnected();
        void onUnreadCount(int count);
        void onError();
        void onReset();
    }

    public interface LogoutListener {
        void onLogout();
    }

    public void bindImService() {
        // The locator may return null, in which case imService stays null and logged-in listeners
        // receive nothing.
        imService = ServiceLocator.getService(ImServiceApi.class, "mgj_com_service_im");
        if (imService != null) {
            imService.addConnectionListener(this);
            imService.addMessageListener(this);
        }
    }

    public void release() {
        refCount--;
        // Cleanup runs only when the count reaches exactly zero, so until then the service and the
        // bus registration stay in place for the other users.
        if (refCount != 0) {
            return;
        }
        if (imService != null) {
            imService.removeConnectionListener(this);
            imService.removeMessageListener(this);
            imService = null;
        }
        if (registered) {
            EventBusHolder.unregister(this);
        }
        registered = false;
        // With the context cleared, adding a state listener must wait for the next init.
        appContext = null;
    }

    /**
     * Receives Intents posted on the event bus and looks only at their action string.
     */
    @Subscribe
    public void onEvent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("event_login_success".equals(action) ||
                "event_regist_success".equals(action)) {
            // Looks the service up again, so a lookup that failed at init can succeed after login.
            bindImService();
        } else if ("event_logout_success".equals(action)) {
            if (logoutListeners != null && logoutListeners.size() > 0) {
                for (LogoutListener logoutListener : logoutListeners) {
                    if (logoutListener != null) {
                        logoutListener.onLogout();
                    }
                }
            }
            // State listeners get onError and then onReset, matching the logged-out branch of
            // notifyLoginStateListeners.
            if (loginStateListeners != null && loginStateListeners.size() > 0) {
                for (LoginStateListener loginStateListener : loginStateListeners) {
                    if (loginStateListener != null) {
                        loginStateListener.onError();
                        loginStateListener.onReset();
                    }
                }
            }
        }
    }

}
