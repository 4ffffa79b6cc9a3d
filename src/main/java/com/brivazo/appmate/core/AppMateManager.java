/*
 * Keeps the registered providers by name and the sampling tasks, and runs those tasks on a timer
 * that fires once a second on the main looper. The first addProvider starts the timer. Each tick
 * counts seconds and runs every task whose interval divides the count. dispatchLogItem gives an
 * item first to its provider, then to a copy of the listeners, then to the WebSocket client, on
 * the caller's thread.
 */
package com.brivazo.appmate.core;

import android.os.Handler;
import android.os.Looper;

import com.brivazo.appmate.data.MGJAppMateLogItem;
import com.brivazo.appmate.listener.LogItemListener;
import com.brivazo.appmate.net.WebSocketClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The hub of the AppMate providers: it keeps the started providers, runs their sampling tasks on
 * a one-second timer on the main thread, and hands each log item to its provider, to the
 * listeners (the overlay) and to the log stream (WebSocketClient). It is enabled from the first
 * provider on.
 */
public class AppMateManager {

    private static final AppMateManager instance = new AppMateManager();

    /**
     * The tick reposts itself only while this is true, so setting it false ends the timer after
     * the tick in progress.
     */
    public boolean enabled;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedHashMap<String, MGJAppMateProvider> providers = new LinkedHashMap<>();
    private final List<TimerTaskProtocol> timerTasks = new ArrayList<>();
    private final List<LogItemListener> listeners = new ArrayList<>();
    /**
     * Counts the ticks since the timer started. Only the tick Runnable touches it, and that runs
     * on the main thread.
     */
    private int seconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            List<TimerTaskProtocol> current;
            synchronized (AppMateManager.this) {
                // The copy lets tasks run outside the lock, and addTimerTask from inside a task
                // cannot disturb the loop.
                current = new ArrayList<>(timerTasks);
            }
            for (TimerTaskProtocol task : current) {
                // A task with timeInterval 5 runs at seconds 5, 10, 15. Math.max turns 0 or a
                // negative interval into 1, which avoids a modulo by zero.
                if (seconds % Math.max(1, task.timeInterval) == 0) {
                    task.execute();
                }
            }
            if (enabled) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private AppMateManager() {
    }

    public static AppMateManager getInstance() {
        return instance;
    }

    public synchronized void addProvider(MGJAppMateProvider provider) {
        // A provider with a name already present replaces the earlier one, and the map keeps
        // insertion order for getProviders.
        providers.put(provider.getName(), provider);
        if (!enabled) {
            enabled = true;
            // Only the switch from disabled to enabled schedules the tick, so later providers do
            // not start a second timer.
            handler.postDelayed(tick, 1000);
        }
    }

    public synchronized MGJAppMateProvider getProvider(String name) {
        return providers.get(name);
    }

    public synchronized List<MGJAppMateProvider> getProviders() {
        return new ArrayList<>(providers.values());
    }

    public synchronized void addTimerTask(TimerTaskProtocol task) {
        // contains uses equals, so registering the same task twice still runs it only once per
        // interval.
        if (!timerTasks.contains(task)) {
            timerTasks.add(task);
        }
    }

    public synchronized void addLogItemListener(LogItemListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeLogItemListener(LogItemListener listener) {
        listeners.remove(listener);
    }

    public void dispatchLogItem(MGJAppMateLogItem item) {
        MGJAppMateProvider provider;
        List<LogItemListener> current;
        synchronized (this) {
            provider = providers.get(item.getProviderName());
            current = new ArrayList<>(listeners);
        }
        if (provider != null) {
            // The provider is updated before the listeners run, so a listener that reads
            // getDashboardValue sees this item already counted.
            provider.onLogItem(item);
        }
        for (LogItemListener listener : current) {
            listener.onLogItem(item);
        }
        WebSocketClient.getInstance().send(item);
    }
}
