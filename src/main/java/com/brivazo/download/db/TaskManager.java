/*
 * Decides which download tasks still need fetching by checking each one against its stored row.
 * syncTasks asks checkStatus for each url's state, records tasks not seen before, and reopens
 * finished ones whose file has vanished, returning all of these as the work list. All database
 * access goes through the TaskDatabase singleton, using the context given when this manager was
 * first built.
 */
package com.brivazo.download.db;

import android.content.Context;
import android.text.TextUtils;

import com.brivazo.download.manager.DownloadTask;

import java.io.File;
import java.util.ArrayList;

public class TaskManager {
    private static TaskManager instance;
    private Context context;

    /**
     * The first caller's context is kept for all later database calls.
     */
    public static TaskManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager(context);
                }
            }
        }
        return instance;
    }

    private TaskManager(Context context) {
        this.context = context;
    }


    /**
     * 任务同步
     * @param oldTasks 删选出本地需要下载的最新的任务，对比之前的任务列表。
     * @return 需要下载的任务
     */
    public ArrayList<DownloadTask> syncTasks(ArrayList<DownloadTask> oldTasks) {
        // A null list returns null and an empty list returns an empty one; null tasks and tasks
        // with no name are dropped.
        if (oldTasks != null) {
            ArrayList<DownloadTask> newTasks = new ArrayList<DownloadTask>();
            for (DownloadTask task: oldTasks) {
                if (null == task) {
                    continue;
                }
                String url = task.getName();
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                // Example: a url recorded with isFinish 1 whose file still exists gives status 1
                // and is left out; status -1 cannot arise here because empty urls were already
                // skipped.
                int status = checkStatus(url);
                if (0 == status) {
                    // recorded but not finished, download it again
                    newTasks.add(task);
                } else if (2 == status) {
                    // not recorded yet
                    insertTask(task);
                    // Newly recorded tasks are returned as well, so they are downloaded on this
                    // pass.
                    newTasks.add(task);
                } else if (1 == status) {
                    // recorded as finished
                    File file = new File(task.getSavePath());
                    if (!file.exists()) {
                        // the file is gone, download it again
                        TaskDatabase.getInstance(context).markUnfinished(url);
                        newTasks.add(task);
                    }
                }
            }
            return newTasks;
        }
        return null;
    }

    /**
     * @return -1:errors 0:not finished   1:finish   2:not found
     */
    private int checkStatus(String url) {
        int status = -1;
        if (TextUtils.isEmpty(url)) {
            return status;
        }
        DownloadTask downloadTask = TaskDatabase.getInstance(context).queryTask(url);
        if (downloadTask == null) {
            // not found
            status = 2;
        } else {
            // Any value other than 1 counts as unfinished.
            if (1 == downloadTask.getPriority()) {
                // download completed
                status = 1;
            } else {
                // not finish
                status = 0;
            }
        }
        return status;
    }

    private void insertTask(DownloadTask task) {
        if (task != null) {
            TaskDatabase.getInstance(context).insertTask(task);
        }
    }
}
