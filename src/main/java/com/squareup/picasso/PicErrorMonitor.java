/*
 * Watches image loading for stalls by sampling two counters on a fixed interval: requests entering
 * the queue and successful requests. After init, a handler on its own HandlerThread wakes every
 * intervalSeconds, snapshots and zeroes both counters into the tick fields, and hands control to
 * the current state object. That object switches between NormalState and ErrorState and notifies
 * the MonitorListener on each switch. While in error it inspects the Dispatcher's executors
 * through reflection, judges from ThreadTimeTracker's start times whether workers are blocked, and
 * can pass a thread dump and queue statistics to the ErrorReporter. No tick runs until init starts
 * the thread, and the counters can be fed from any thread.
 */
package com.squareup.picasso;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ixronex.image.ImageConfig;
import com.ixronex.utils.Reflector;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public class PicErrorMonitor {

    /**
     * Created eagerly, so getInstance never returns null; the lock on getInstance guards only the
     * read.
     */
    private static PicErrorMonitor instance = new PicErrorMonitor();

    /**
     * This counter and reqSuccCount are taken and zeroed at the start of every tick, so a tick sees
     * only the interval that just ended.
     */
    private AtomicInteger intoCount = new AtomicInteger();

    private AtomicInteger reqSuccCount = new AtomicInteger();

    /**
     * Written only by the monitor thread at the start of each tick and read by the state objects
     * during that same tick.
     */
    private int tickIntoCount = 0;

    private int tickSuccCount = 0;

    private int intervalSeconds = 5;

    private ErrorState errorState = new ErrorState();

    private NormalState normalState = new NormalState();

    /**
     * Starts in the normal state; only the two tick methods change it, and both run on the monitor
     * thread.
     */
    private StatusState currentState = normalState;

    private MonitorListener listener;

    Context context;

    private boolean enabled = false;

    private boolean started = true;

    private Handler handler;

    private Handler cacheHandler;

    private MonitorThread monitorThread = new MonitorThread();

    private Dispatcher dispatcher;

    /**
     * Set by detectBlockedThreads once every cache worker looks blocked; this class never clears
     * it, and later detections are skipped while it is true.
     */
    private boolean hasError = false;

    ErrorReporter reporter;

    /**
     * Sum of queued requests over the ticks since the last normal tick or recovery; the stage-6
     * report is sent only when it exceeds 20.
     */
    int reqNumWhenError = 0;

    ThreadTimeTracker threadTimeTracker = new ThreadTimeTracker();

    private PicErrorMonitor() {

    }

    public synchronized static PicErrorMonitor getInstance() {
        return instance;
    }

    /**
     * Rejects a non-positive interval or any null argument. init can succeed only once, since
     * starting the same HandlerThread a second time throws IllegalThreadStateException.
     */
    public void init(int intervalSecs, Dispatcher dispatcher, Context context, MonitorListener callback) {
        if (intervalSecs <= 0 || dispatcher == null || context == null || callback == null) {
            throw new RuntimeException("PicErrorMonitor init param is error");
        }
        this.enabled = true;

        intervalSeconds = intervalSecs;
        monitorThread.start();
        // getLooper blocks until the freshly started thread has prepared its looper, so the
        // handler is bound to the monitor thread.
        handler = new MonitorHandler(monitorThread.getLooper());
        this.dispatcher = dispatcher;

        // The first tick fires one full interval after init, e.g. 5000 ms for an interval of 5.
        handler.sendEmptyMessageDelayed(0, intervalSeconds * 1000);
        cacheHandler = new Handler(monitorThread.getLooper());
        this.context = context;

        listener = callback;
    }

    public void setReporter(ErrorReporter reporter) {
        this.reporter = reporter;
    }

    public void recordMemError() {
        // Locks on the tracker, the same monitor recordStart and getBlockTime use, so increments
        // from different threads are not lost.
        synchronized (threadTimeTracker) {
            threadTimeTracker.basePoolMemErrNum++;
        }
    }

    void recordDispatchError() {
        synchronized (threadTimeTracker) {
            threadTimeTracker.dispatchErrorNum++;
        }
    }

    void recordThreadTime(Thread thread, long time) {
        threadTimeTracker.recordStart(thread, time);
    }

    /**
     * Called once per request entering the queue; the atomic counter lets any thread add while a
     * tick is taking the value.
     */
    public void onIntoQueue() {
        intoCount.addAndGet(1);
    }

    public void onRequestSuccess() {
        reqSuccCount.addAndGet(1);
    }

    public boolean hasError() {
        return hasError;
    }

    class MonitorHandler extends Handler {

        public MonitorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The counts are taken and zeroed in one step each, so tick sees the interval's counts.
            tickIntoCount = intoCount.getAndSet(0);
            tickSuccCount = reqSuccCount.getAndSet(0);
            currentState.tick();

            Log.i("PicErrorMonitor", "current status count intoCnt:" + tickIntoCount + "reqSuccCnt:" + tickSuccCount);
            Log.i("PicErrorMonitor", "current status count "  + currentState);
            // Rescheduling at the end keeps ticks going for the life of the thread. A tick that
            // throws stops the chain, because the next message is never posted.
            sendEmptyMessageDelayed(0, intervalSeconds * 1000);
        }
    }

    interface StatusState {
        void tick();
    }

    static class MonitorThread extends HandlerThread {
        MonitorThread() {
            super("Picasso-MonitorThread", 10);
        }
    }

    class ErrorState implements StatusState {

        /**
         * Counts ticks spent in error since entering it. Only a recovery resets it, while started,
         * reached3, reported6 and reported12 keep their values across episodes.
         */
        int stageCount = 0;

        boolean started = false;

        boolean reached3 = false;
        boolean reported6 = false;
        boolean reported12 = false;
        @Override
        public void tick() {
            if (hasRecovered()) {
                currentState = normalState;
                if (listener != null) {
                    listener.onRecover();
                }

                stageCount = 0;
                reqNumWhenError = 0;
            } else {
                // Trace with an interval of 5: the first error tick only sets started, and
                // stageCount goes from 0 to 1. stageCount is 3 on the fourth error tick, about 20
                // s in, when blocked-thread detection first runs, and 6 on the seventh.
                if (!started) {
                    started = true;
                } else if (stageCount == 3 && !reached3) {
                    reached3 = true;
                    //检查线程是否卡住了
                    detectBlockedThreads();
                    // hasError may already be true from an earlier episode, in which case
                    // detection is skipped and logging is turned on at once.
                    if (hasError) {
                        //第一次发现服务异常,打开日志
                        ImageConfig.loggingEnabled = true;
                    }
                } else if (stageCount == 6 && !reported6) {
                    //异常持续到6个周期了
                    detectBlockedThreads();
                    // Unlike reached3, reported6 is set only when an error was found, but
                    // stageCount passes 6 just once per episode, so this branch cannot match again
                    // until a recovery resets the count.
                    if (hasError) {
                        reported6 = true;
                        if (reqNumWhenError > 20) {
                            reportStatus("_3rd");
                            //发现异常先打开日志
                            ImageConfig.loggingEnabled = true;
                        }

                    }
                } else if (stageCount == 12 && !reported12) {
                    //异常持续到12个周期
                    reported12 = true;

                }
                stageCount++;
                // Queued requests keep accumulating while in error; e.g. three ticks that each
                // queue 8 give 24, which passes the stage-6 threshold of 20.
                reqNumWhenError += tickIntoCount;
            }
        }

        /**
         * Reads ThreadPoolExecutor's private workers set and each worker's thread field through
         * Reflector. hasBlocked starts true and is cleared by the first worker whose thread is
         * null or blocked 5000 ms or less, so an empty worker set also sets hasError. Any failure,
         * including a failed cast, is swallowed and leaves hasError unchanged.
         */
        void detectBlockedThreads() {
            try {
                if (!hasError) {
                    // every worker of serviceForCache blocked for more than 5s counts as an error
                    HashSet workerSet = (HashSet) Reflector.getInstance().getFieldValue(dispatcher.serviceForCache, "workers");
                    if (workerSet != null) {
                        boolean hasBlocked = true;
                        for (Iterator it = workerSet.iterator(); it.hasNext();) {
                            Object worker = it.next();
                            Thread thread = (Thread) Reflector.getInstance().getFieldValue(worker, "thread");
                            if (thread == null || threadTimeTracker.getBlockTime(thread) <= 5000L) {
                                hasBlocked = false;
                                break;
                            } else {
                                Log.i("PicErrorMonitor", "thread block time is :" + threadTimeTracker.getBlockTime(thread));
                            }

                        }
                        if (hasBlocked) {
                            hasError = true;
                        }
                    }
                }

            } catch (Throwable e) {

            }
        }

        /**
         * Recovery needs only a non-zero success count, whatever the queue count: into 0 with succ
         * 3 recovers, into 5 with succ 0 does not. Both true branches reduce to succNum != 0.
         */
        private boolean hasRecovered() {
            int intoNum = tickIntoCount;
            int succNum = tickSuccCount;
            if (intoNum != 0 && succNum != 0) {
                return true;
            } else if (intoNum == 0 && succNum != 0) {
                // success>0, into为0, 也认为恢复了
                return true;
            }
            return false;


        }

        /**
         * Builds a text dump of both executors' workers and of the dispatcher thread. It also
         * builds a map of queue sizes, error counters, reflected collection sizes and network
         * state, then hands both to the reporter if one is set. Any exception is logged and
         * dropped, so a failed report never escapes into the tick.
         */
        void reportStatus(String source) {
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("service thread stack is \r\n");
                builder.append(dumpThreads(dispatcher.service));

                builder.append("serviceForCache thread stack is \r\n");
                builder.append(dumpThreads(dispatcher.serviceForCache));

                if (dispatcher.dispatcherThread != null) {
                    // The dispatcher thread's block time is written bare, without the __time__
                    // label that dumpThreads uses.
                    builder.append(threadTimeTracker.getBlockTime(dispatcher.dispatcherThread) + "\r\n");
                    builder.append(formatStack(dispatcher.dispatcherThread.getStackTrace()));
                }

                Log.e("PicErrorMonitor", "current status thread stack send " + source);

                Map dataMap = new HashMap();
                dataMap.put("service_quque_num", queueSize(dispatcher.service));
                dataMap.put("serviceForCache_quque_num", queueSize(dispatcher.serviceForCache));

                dataMap.put("dispatch_error", threadTimeTracker.dispatchErrorNum);
                dataMap.put("basePool_MemErrNum", threadTimeTracker.basePoolMemErrNum);
                dataMap.put("dispatch_pausedActions", countField(dispatcher, "pausedActions"));
                dataMap.put("dispatch_hunterMap", countField(dispatcher, "hunterMap"));
                dataMap.put("dispatch_failedActions", countField(dispatcher, "failedActions"));
                dataMap.put("picasso_targetToAction", countField(Picasso.with(context), "targetToAction"));
                dataMap.put("network_status", getNetworkState());
                dataMap.put("reqNumWhenError", reqNumWhenError);

                Log.i("PicErrorMonitor",dataMap.toString());
                if (reporter != null) {
                    reporter.report(builder.toString(), source, dataMap);

                }
            } catch (Throwable e) {
                Log.e("PicErrorMonitor", "current status thread stack error *******" + e.getMessage());
                e.printStackTrace();
            }
        }

        /**
         * Returns the detailed state name for a connected network, "no network" when none is
         * active or it is not connected, and an empty string if the lookup throws.
         */
        String getNetworkState() {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork == null) {
                    Log.d("PicErrorMonitor", "no internet connection");
                    return "no network";
                } else if (activeNetwork.isConnected()) {
                    NetworkInfo.DetailedState ds = activeNetwork.getDetailedState();
                    /*
                      AUTHENTICATING, BLOCKED, CONNECTED, CONNECTING,DISCONNECTED, DISCONNECTING, FAILED, IDLE, OBTAINING_IPADDR, SCANNING, SUSPENDED,VERIFYING_POOR_LINK
                      */
                    Log.d("PicErrorMonitor", " internet connection available..." + ds.toString());
                    return ds.toString();

                } else {
                    Log.d("PicErrorMonitor", " noninternet connection");
                    return "no network";
                }
            } catch (Throwable e) {
                Log.d("PicErrorMonitor", "get network error");
            }
            return "";
        }

        /**
         * Returns the size of a Map-typed field read by name through Reflector, and 0 when the
         * field is null, not a Map, or reading throws.
         */
        int countField(Object obj, String name ) {
            try {
                Object fieldValue = Reflector.getInstance().getFieldValue(obj, name);
                if (fieldValue instanceof Map) {
                    Log.i("PicErrorMonitor", "getNumFromDispatch for " + name + ":" + ((Map)fieldValue).size());
                    return ((Map)fieldValue).size();
                }
            } catch (Throwable e) {

            }
            return 0;
        }

        /**
         * Reads the executor's private workQueue and calls size on it reflectively; any failure
         * yields 0.
         */
        int queueSize(ExecutorService executor) {
            try {
                BlockingQueue workQueue = (BlockingQueue) Reflector.getInstance().getFieldValue(executor, "workQueue");
                if (workQueue != null) {
                    return (Integer) Reflector.getInstance().invokeMethod("size", workQueue, new Class[0], new Object[0]);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return 0;
        }
        /**
         * For each worker it writes "at" plus the thread, its block time under "__time__:", and
         * its stack. A worker with no thread adds just a blank line.
         */
        String dumpThreads(ExecutorService executor) {
            StringBuilder builder = new StringBuilder();
            try {
                //获取线程池的worker集合
                HashSet workerSet = (HashSet) Reflector.getInstance().getFieldValue(executor, "workers");
                if (workerSet != null) {
                    for (Iterator it = workerSet.iterator(); it.hasNext();) {
                        Object worker = it.next();
                        Thread thread = (Thread) Reflector.getInstance().getFieldValue(worker, "thread");
                        if (thread != null) {
                            builder.append("at " + thread + "\r\n");
                            builder.append("__time__:" + threadTimeTracker.getBlockTime(thread) + "\r\n");
                            Log.i("PicErrorMonitor", "thread time is:" + threadTimeTracker.getBlockTime(thread));
                            builder.append(formatStack(thread.getStackTrace()));
                        }
                        builder.append("\r\n");
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return builder.toString();
        }

        String formatStack(StackTraceElement[] elements) {
            StringBuilder builder = new StringBuilder();
            if (elements != null) {
                for (int i = 0, size = elements.length; i < size; i++) {
                    builder.append(elements[i].toString() + "\r\n");
                }
            }
            return builder.toString();
        }

        @Override
        public String toString() {
            return "--------------------------------- current status is error state";
        }
    }

    class NormalState implements StatusState {

        int abnormalCount = 0;

        @Override
        public void tick() {
            // A normal tick clears the streak. Two abnormal ticks in a row switch to error.
            // abnormalCount is not reset on the switch, so after a recovery one abnormal tick with
            // no normal tick in between switches back at once.
            if (isNormal()) {
                abnormalCount = 0;
                // The queued-request total restarts at each normal tick.
                reqNumWhenError = 0;
            } else {
                abnormalCount++;
                if (abnormalCount >= 2) {
                    currentState = errorState;
                    if (listener != null) {
                        listener.onError();
                    }
                }
                // Added after the possible switch, so the tick that triggers error state is
                // already counted when ErrorState takes over.
                reqNumWhenError += tickIntoCount;

            }

        }

        /**
         * Only a tick that queued requests but completed none is abnormal; e.g. into 7 with succ 0
         * returns false, while into 0 with succ 0 returns true.
         */
        private boolean isNormal() {
            int intoNum = tickIntoCount;
            int succNum = tickSuccCount;
            // case 1
            //    current status is 正常, success and into all 0  --> ok
            if (intoNum == 0 && succNum == 0) {
                return true;
            } else if (intoNum != 0 && succNum != 0) {
                // case 4:
                //   current status is 正常, success > 0, into > 0 --> ok
                return true;
            } else if (intoNum == 0 && succNum != 0) {
                // case 8:
                //   current status is 正常, success>0, into为0, 也认为没问题
                return true;
            }
            // case 3:
            //   current status is 正常, success = 0, into>0 --> unknown.
            return false;

        }

        @Override
        public String toString() {
            return "++++++++++++++++++++++++++current status  is normal state";
        }
    }

    /**
     * Keeps, per thread, the time its current task started, keyed by the thread's hashCode, so two
     * threads with equal hash codes share one entry. getBlockTime turns that into elapsed ms; e.g.
     * a start 7000 ms ago gives 7000, which passes the 5000 ms blocked threshold.
     */
    class ThreadTimeTracker {

        /**
         * key: threadHashCode
         * value: blockStartTime
         *
         */
        Map<Integer, Long> threadStartTimes = new ConcurrentHashMap();

        int basePoolMemErrNum = 0;

        int dispatchErrorNum = 0;

        // System.currentTimeMillis()
        void recordStart(Thread thread, long threadStartTime) {
            if (thread == null) return;
            synchronized (this) {
                threadStartTimes.put(thread.hashCode(), threadStartTime);
            }
        }

        long getBlockTime(Thread thread) {
            if (thread == null) return 0;
            synchronized (this) {
                Long startTime = threadStartTimes.get(thread.hashCode());
                if (startTime == null) return 0;
                // A stored start of 0 reads as not running, so recording 0 resets a thread's block
                // time. A thread that was never recorded also reads 0.
                if (startTime == 0) {
                    return 0;
                } else {
                    return System.currentTimeMillis() - startTime;
                }
            }
        }
    }

    public interface ErrorReporter {
        void report(String stack, String source, Map map);
    }

    /**
     * onError fires on each switch from normal to error and onRecover on each switch back, both on
     * the monitor thread.
     */
    public interface MonitorListener {
        void onError();
        void onRecover();
    }
}
