package com.brivazo.download.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.brivazo.android.dispatchqueue.Queue2;
import com.brivazo.android.dispatchqueue.Queues;
import com.brivazo.android.dispatchqueue.queue.GlobalQueuePriority;
import com.brivazo.download.worker.DownloadWorker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * maintain a list of tasks which will be executed soon
 */
public class TaskQueue {

    /**
     * At most two workers are in runningQueue at once; dispatchPending stops filling at this
     * count.
     */
    private static final int MAX_TASKS_COUNT = 2;
    /**
     * A task name may be re-enqueued after its first and second failure. On the third failure the
     * count would reach 3 > 2, so it is dropped.
     */
    private static final int MAX_RETRY_COUNT = 2;

    private DownloadEngine engine;
    private Context context;

    /**
     * waitingQueue holds wifi-only tasks parked while wifi is down; readyQueue holds tasks allowed
     * to run; runningQueue holds tasks handed to the executor.
     */
    private PriorityBlockingQueue<DownloadWorker> waitingQueue = new PriorityBlockingQueue<DownloadWorker>();// task not begin
    private PriorityBlockingQueue<DownloadWorker> readyQueue = new PriorityBlockingQueue<DownloadWorker>();
    private PriorityBlockingQueue<DownloadWorker> runningQueue = new PriorityBlockingQueue<DownloadWorker>();
    private Queue2 executor;
    /**
     * Keyed by task name and never cleared, so the retry budget is shared across later enqueues of
     * the same name.
     */
    private HashMap<String, Integer> failCounts = new HashMap<>();

    public TaskQueue(DownloadEngine e) {
        engine = e;
        context = engine.getContext();
    }

    /**
     * add download task into list,this list may need sync operation<br/>
     * any change to this list are done in calling thread
     */
    public void enqueue(DownloadWorker task) {
        // Duplicates are checked before the wifi test, so a task already parked in waitingQueue is
        // not added again.
        if (task != null) {
            if (isDuplicate(task)) {// bypass duplicate task
                return;
            }
            // A wifi-only task with no wifi is parked and not marked active. promoteWaiting brings
            // it back.
            if ((!isWifiConnected()) && task.isWifiOnly() && !waitingQueue.contains(task)) {// no wifi, task wont run now
                waitingQueue.add(task);
                return;
            }
            task.markActive();
            if (!readyQueue.contains(task)) {
                readyQueue.add(task);
            }
            dispatchPending();
        }
    }

    /**
     * move tasks from the ready queue into the running queue until the running limit is reached
     */
    public void dispatchPending() {
        // bypass if ongoing task execeeds max
        if (runningQueue.size() >= MAX_TASKS_COUNT) {
            return;
        }
        // continue add tasks into running queue until reach max
        while (readyQueue.size() > 0) {
            DownloadWorker e = readyQueue.poll();
            if (e == null) {
                return;
            } else if ((!isWifiConnected()) && e.isWifiOnly()) {// task wont be run now, enlist into waiting queue
                waitingQueue.add(e);
            } else {// task could be executed
                e.markActive();
                runningQueue.add(e);
                // Each worker is also added to runningQueue before submission, so onTaskFinished
                // and onTaskFailed can remove it.
                getExecutor().async(e);
            }
            if (runningQueue.size() >= MAX_TASKS_COUNT) {
                return;
            }
        }
        // else, queue is empty
    }

    /**
     * The background executor is created lazily on first dispatch and then reused.
     */
    Queue2 getExecutor() {
        if (executor == null) {
            executor = Queues.globalQueue(GlobalQueuePriority.BACK_GROUND);
        }
        return executor;
    }

    /**
     * task has been executed through executor
     */
    public void onTaskFinished(DownloadWorker task) {
        // Freeing a slot lets dispatchPending start the next ready task.
        runningQueue.remove(task);// task is remove forever unless it has fail to run
        dispatchPending();
        // Idle is reported even if waitingQueue still holds parked wifi-only tasks.
        if (readyQueue.size() == 0 && runningQueue.size() == 0 && engine != null) {
            engine.onIdle();
        }
    }

    /**
     * return true if task need to run later
     */
    public boolean onTaskFailed(DownloadWorker task) {
        // Locks runningQueue, matching requeueWifiTasks, so a failure and a wifi loss do not
        // iterate and remove concurrently.
        synchronized (runningQueue) {
            if (runningQueue.contains(task)) {
                runningQueue.remove(task);
            }
            dispatchPending();
            // Worked count: fail 1 stores 1 and retries, fail 2 stores 2 and retries, fail 3 gives
            // 3 and returns false without storing.
            if (failCounts.containsKey(task.getInfo().getName())) {
                int old = failCounts.get(task.getInfo().getName());
                old++;
                if (old > MAX_RETRY_COUNT) {
                    Log.i("djdjdj", "failTask " + task.getInfo().getMd5() + " will not retry");
                    if (readyQueue.size() == 0 && runningQueue.size() == 0 && engine != null) {
                        engine.onIdle();
                    }
                    return false;
                } else {
                    failCounts.put(task.getInfo().getName(), old);
                    // The retried task goes through enqueue, so duplicate and wifi checks apply
                    // again.
                    enqueue(task);
                }
            } else {
                failCounts.put(task.getInfo().getName(), 1);
                enqueue(task);
            }
            if (readyQueue.size() == 0 && runningQueue.size() == 0 && engine != null) {
                engine.onIdle();
            }
            return true;
        }
    }

    /**
     * when service goes offline suddenly, set all waiting tasks into pending state<br>
     * move all tasks demanding wifi in ready queue into waiting queue
     */
    public void requeueWifiTasks() {
        // ready queue
        DownloadWorker tmp;
        // The iterator of PriorityBlockingQueue supports remove and follows no priority order.
        Iterator<DownloadWorker> iterator = readyQueue.iterator();
        while (iterator.hasNext()) {
            tmp = iterator.next();
            if (tmp != null && tmp.isWifiOnly()) {
                iterator.remove();// clean
                tmp.markPending();// 准备投入waiting队列
                if (!waitingQueue.contains(tmp)) {
                    waitingQueue.add(tmp);
                }
            }
        }
        // running queue
        synchronized (runningQueue) {
            if (runningQueue.size() > 0) {
                iterator = runningQueue.iterator();
                while (iterator.hasNext()) {
                    tmp = iterator.next();
                    // Wifi-only tasks leave runningQueue and are marked pending here. Stopping the
                    // work already given to the executor is left to markPending and the worker.
                    if (tmp != null && tmp.isWifiOnly()) {
                        iterator.remove();// clean
                        tmp.markPending();// 准备投入waiting队列
                        if (!waitingQueue.contains(tmp)) {
                            waitingQueue.add(tmp);
                        }
                    }
                }
            }
        }
    }

    /**
     * transfer all tasks in waiting queue into ready queue and clean waiting queue
     */
    public void promoteWaiting() {
        if (waitingQueue != null && waitingQueue.size() > 0) {
            // Every waiting task is moved back, and dispatchPending re-parks wifi-only ones if
            // wifi is still down.
            readyQueue.addAll(waitingQueue);
            waitingQueue.clear();
            dispatchPending();
        }
    }

    private boolean isWifiConnected() {
        try {
            // Any exception while querying connectivity is treated as not connected.
            ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                //noinspection deprecation
                if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI & info.isConnected()) {
                    return true;
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }

    /**
     * check whether an identical task is already queued
     */
    private boolean isDuplicate(DownloadWorker task) {
        if (containsTask(task, waitingQueue)) {
            return true;
        }
        if (containsTask(task, readyQueue)) {
            return true;
        }
        if (containsTask(task, runningQueue)) {
            return true;
        }
        return false;
    }

    /**
     * Duplicates are matched on the md5 value from getInfo; a task with an empty value never
     * counts as a duplicate.
     */
    private boolean containsTask(DownloadWorker newTask, PriorityBlockingQueue<DownloadWorker> tasks) {
        if (newTask != null && tasks != null) {
            String newMd5 = "";
            if (newTask.getInfo() != null) {
                newMd5 = newTask.getInfo().getMd5();
            }
            if (TextUtils.isEmpty(newMd5)) {
                return false;
            }
            for (DownloadWorker task : tasks) {
                if (task != null && task.getInfo() != null) {
                    String md5 = task.getInfo().getMd5();
                    if (md5 != null && newMd5.equals(md5)) {
                        return true;// duplicated task
                    }
                }
            }
        }
        return false;
    }
}
