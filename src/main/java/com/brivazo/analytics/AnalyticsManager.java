/*
 * Entry point of the pipeline. track buffers events in a bounded queue until start has run and the
 * device id is known, then posts them to TaskDispatcher's handler thread. There recordEvent stamps
 * each event with a per-day sequence persisted in SharedPreferences and submits it for routing.
 * Both start and the first track that sees an initialized device id call flushPending, so the
 * buffer is replayed by whichever of the two happens last.
 */
package com.brivazo.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixronex.net.HttpExecutorFactory;
import com.ixronex.utils.ApkChannel;
import com.ixronex.utils.MGInfo;
import com.ixronex.utils.ServerTime;
import com.brivazo.analytics.report.AppConfig;
import com.brivazo.mgacra.MGACRA;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 * 分析入口类
 *
 * @see #recordEvent(AnalyticsEvent)
 */

public class AnalyticsManager {

    /**
     * Next per-day sequence number, restored from prefs in start and reset to 0 when the day
     * changes.
     */
    int sequence;
    /**
     * Day number last seen, counted in whole days since the epoch after an eight-hour shift, used
     * to detect rollover.
     */
    int today;

    EventListener listener;
    Context context;
    SharedPreferences prefs;
    ArrayBlockingQueue<AnalyticsEvent> pendingEvents;

    boolean uploadEnabled = true;
    boolean enabled = true;
    boolean autoIncrease;
    /**
     * Set once MGInfo reports the device id initialized, and never cleared.
     */
    boolean ready = false;
    AtomicBoolean started = new AtomicBoolean(false);

    /**
     * 默认构造函数.
     *
     */
    private AnalyticsManager() {
    }

    /**
     * 获取AnalyticsManager实例方法.
     *
     * @return AnalyticsManager
     */
    public static AnalyticsManager getInstance() {
        return ManagerHolder.INSTANCE;
    }

    /**
     * 记录事件方法，初始化完成前事件会先缓存.
     *
     * @param event 事件类AnalyticsEvent对象
     */
    public void track(AnalyticsEvent event) {

        // Until both flags hold, events are only buffered: up to 500 are kept and later ones are
        // dropped. Readiness is rechecked on each such call, so the first call after the id
        // appears triggers the replay.
        if (!started.get() || !ready) {

            if (pendingEvents == null) {
                pendingEvents = new ArrayBlockingQueue<AnalyticsEvent>(500);
            }
            // The size is checked first because ArrayBlockingQueue.add throws when the queue is
            // full.
            if (pendingEvents.size() < 500) {
                pendingEvents.add(event);
            }
            if (!ready) {
                if (MGInfo.isDidInitialized()) {
                    ready = true;
                    setUserId(MGInfo.getDid());
                    AppConfig.getInstance().setChannel(ApkChannel.getChannelWithPermission());
                    flushPending();
                }
            }
            return;
        }

        // The enabled check applies only after startup; buffered events are accepted regardless of
        // it.
        if (!enabled) {
            Log.w("MGAnalytics", " ==== MGAnalytics is disable ===== ");
            return;
        }

        if (event == null) {
            return;
        }

        if (listener != null) {
            listener.onEvent(event);
        }

        // For type "e" the "eid" extra must be a String or absent, since it is cast before
        // validation.
        if (event.getType().equals("e")) {
            String eventId = (String) event.getExt().get("eid");
            TrackEventValidator.getInstance().validateEvent(eventId);
        }

        AnalyticsStats.getInstance().countEventIn();
        // Recording continues on the dispatcher's handler thread through message 512, which calls
        // recordEvent.
        TaskDispatcher.getInstance().postEvent(event);
    }

    /**
     * Starts the pipeline once, with the application context: the sequence and day saved before,
     * the event database, the validator and the uploader's HTTP client; then events buffered so
     * far are replayed (once the device id is known).
     */
    public void start(Context context) {
        if (started.get()) {
            return;
        }
        // Only the application context is kept, so the singleton does not hold an Activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("mg_analytics", Context.MODE_PRIVATE);
        today = prefs.getInt("today", 0);
        sequence = prefs.getInt("auto_increase_sum", 0);
        EventDatabase.getInstance().open(this.context);
        TrackEventValidator.getInstance().init(this.context);
        // NetworkUploader.upload calls httpClient directly, so it must be assigned here before any
        // batch is sent.
        NetworkUploader.getInstance().httpClient = HttpExecutorFactory.create(this.context, null);
        // started is set only after the database, validator and client are set up, so track does
        // not pass events on before they exist.
        started.set(true);
        flushPending();
    }

    /**
     * Synchronized so replays from start and from track run one at a time. The loop is bounded by
     * the size read up front; each polled event is re-stamped and sent back through track, which
     * now takes the normal path because both flags are true.
     */
    private synchronized void flushPending() {
        if (!started.get() || !ready) {
            return;
        }
        if (pendingEvents != null) {
            try {
                int size = pendingEvents.size();
                for (int i = 0; i < size; i++) {
                    AnalyticsEvent event = pendingEvents.poll();
                    if (event != null) {
                        event.fillDeviceInfo();
                        track(event);
                    }
                }

                // After replay the empty buffer is released 30 seconds later on the main looper;
                // no event can be buffered again once both flags are true.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pendingEvents = null;
                    }
                }, 30000);

            } catch (Throwable e) {
                MGACRA.sendCatchCrash(e);
            }
        }
    }

    public void setUserId(String uid) {
        com.brivazo.analytics.report.AppConfig.getInstance().setAppKey(uid);
        com.brivazo.analytics.report.AppConfig.getInstance().refreshImei();
    }

    /**
     * Runs on the dispatcher's handler thread. Example: with stored sequence 7 on the same day,
     * event.sum becomes 7 and 8 is saved; on a new day sum becomes 0 and 1 is saved.
     */
    void recordEvent(AnalyticsEvent event) {

        sequence = nextSequence(context);
        event.sum = sequence; // 每个事件都关联一个sum
        saveSequence(++sequence);

        // With autoIncrease on, any priority above 5 is lowered to 5, which sends the event to
        // PendingBatchStrategy for immediate upload instead of the database.
        if (autoIncrease && event.priority > 5) {
            event.priority = 5;
        }

        TaskDispatcher.getInstance().submitEvent(event);
    }

    private int nextSequence(Context context) {

        // Adding eight hours before dividing by 86,400,000 ms moves the day boundary to 16:00 UTC,
        // midnight in UTC+8.
        int today = (int) ((ServerTime.getServerTime() + 8 * 60 * 60 * 1000L) / (24 * 60 * 60 * 1000));
        if (this.today != today) {
            this.today = today;
            saveToday(today);
            this.sequence = 0;
        }

        return sequence;
    }

    /**
     * apply writes asynchronously; the in-memory field stays the value used for numbering.
     */
    private void saveSequence(int sequence) {
        prefs.edit().putInt("auto_increase_sum", sequence).apply();
    }

    private void saveToday(int today) {
        prefs.edit().putInt("today", today).apply();
    }

    private static class ManagerHolder {

        private static final AnalyticsManager INSTANCE = new AnalyticsManager();
    }

    public interface EventListener {

        void onEvent(AnalyticsEvent event);
    }
}
