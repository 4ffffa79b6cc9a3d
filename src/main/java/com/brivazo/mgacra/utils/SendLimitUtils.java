/*
 * Decides whether a Java crash report is sent, counting sends of a repeated crash in
 * SharedPreferences so the same stack is sent only a limited number of times. limitSend hashes the
 * crash text and compares it with the stored hash: a new stack is sent at once, while a repeated
 * one is sent only while the stored count is below EACH_DAY_JAVA_SAME_CRASH_COUNT. Outcomes return
 * through CrashSendCallback, where a success deletes the report file and adjusts the count, and
 * the previous exception handler is then called either way. directSendWhenCheckSend sends stored
 * reports synchronously and clears all counters once no report file is left. Every instance method
 * is synchronized, and each preference write is committed synchronously.
 */
package com.brivazo.mgacra.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivazo.mgacra.CrashSendTask;
import com.brivazo.mgacra.collector.CrashReportData;
import com.brivazo.mgacra.sender.CrashSender;

import java.util.Set;

public class SendLimitUtils {
    /**
     * Created lazily by instance(), with a second null check inside the lock.
     */
    private static SendLimitUtils sSendLimitUtils = null;
    /**
     * Preference keys: sends counted for the current stack, the hash of that stack's crash text,
     * and the time the limit first blocked a send.
     */
    public static final String JAVA_CRASH_COUNT = "java_crash_count";
    public static final String JAVA_STACK_MD5 = "java_stack_md5";
    public static final String JAVA_LAST_SEND_TIME = "java_last_send_time";
    public static final String SHAREPREFERENCE_LIMIT_SEND = "limit_send_sp";

    /**
     * Once the stored count reaches this value, limitSend stops sending a repeated stack.
     */
    public static final int EACH_DAY_JAVA_SAME_CRASH_COUNT = 10;

    private SendLimitUtils() {

    }

    public static SendLimitUtils instance() {
        if (sSendLimitUtils == null) {
            synchronized (SendLimitUtils.class) {
                if (sSendLimitUtils == null) {
                    sSendLimitUtils = new SendLimitUtils();
                }
            }
        }
        return sSendLimitUtils;
    }

    public synchronized boolean isDiskFull() {
        long size = AcraUtils.getIntance().getAvailableInternalMemorySize();

        // Compared against 1024 in whatever unit AcraUtils reports for available internal storage.
        return size < 1024L;
    }

    public synchronized boolean isWifi(Context context) {
        boolean isWifi = false;
        int type = AcraUtils.getIntance().getConnectivityType(context);

        // 4 is the wifi value returned by getConnectivityType
        if (type == 4) {
            isWifi = true;
        }
        return isWifi;

    }

    /**
     * True at 10 or more, and also when reading preferences throws, so a read failure blocks
     * further sends of a repeated stack.
     */
    public synchronized boolean isJavaCrashCountExceed(Context context) {
        try {
            int count = getCrashSp(context).getInt(JAVA_CRASH_COUNT, 0);
            if (count >= EACH_DAY_JAVA_SAME_CRASH_COUNT) {
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return true;
        }
        return false;
    }

    public synchronized void increseJavaCrashCount(Context context) {
        try {
            int count = getCrashSp(context).getInt(JAVA_CRASH_COUNT, 0);
            count++;
            SharedPreferences.Editor editor = getCrashSp(context).edit();
            editor.putInt(JAVA_CRASH_COUNT, count);
            editor.commit();
        } catch (Throwable t) {
            // ignore
        }
    }

    public synchronized int getJavaCrashCount(Context context) {
        int count = 0;
        try {
            count = getCrashSp(context).getInt(JAVA_CRASH_COUNT, 0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return count;
    }

    public synchronized void decreseJavaCrashCount(Context context) {
        try {
            int count = getCrashSp(context).getInt(JAVA_CRASH_COUNT, 0);

            SharedPreferences.Editor editor = getCrashSp(context).edit();

            // The count never drops below 0; at 0 nothing is written.
            if (count > 0) {
                count--;
                editor.putInt(JAVA_CRASH_COUNT, count);
                editor.commit();
            }

        } catch (Throwable t) {
            // ignore
        }

    }

    public synchronized void resetJavaCrashCount(Context context) {
        try {
            SharedPreferences.Editor editor = getCrashSp(context).edit();
            editor.putInt(JAVA_CRASH_COUNT, 0);
            editor.commit();
        } catch (Throwable t) {
            // ignore
        }

    }

    public synchronized void resetJavaCrashStack(Context context) {
        try {
            SharedPreferences.Editor editor = getCrashSp(context).edit();
            editor.remove(JAVA_STACK_MD5);
            editor.commit();
        } catch (Throwable t) {
            // ignore
        }
    }

    public synchronized void resetJavaLastSendTime(Context context) {
        try {
            SharedPreferences.Editor editor = getCrashSp(context).edit();
            editor.remove(JAVA_LAST_SEND_TIME);
            editor.commit();
        } catch (Throwable t) {
            // ignore
        }

    }

    public synchronized void saveJavaCrashStr(Context context,
            String crashString) {
        if (TextUtils.isEmpty(crashString)) {
            return;
        }
        try {
            SharedPreferences.Editor editor = getCrashSp(context).edit();
            editor.putString(JAVA_STACK_MD5, crashString);
            editor.commit();
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * limitSend calls this only when no time is stored yet, so it marks the first send the limit
     * blocked.
     */
    public synchronized void saveJavaLastSendTime(Context context) {
        long time = System.currentTimeMillis();
        try {
            SharedPreferences.Editor editor = getCrashSp(context).edit();
            editor.putLong(JAVA_LAST_SEND_TIME, time);
            editor.commit();
        } catch (Throwable t) {
            // ignore
        }
    }

    public synchronized long getJavaLastSendTime(Context context) {
        long time = 0;
        try {
            time = getCrashSp(context).getLong(JAVA_LAST_SEND_TIME, 0);
        } catch (Throwable t) {
            // ignore
        }

        return time;
    }

    /**
     * False when no time is stored or fewer than 86,400,000 ms (24 hours) have passed; true
     * otherwise, and also when the read throws. Example: stored 1,000 and now 90,000,000 gives
     * 89,999,000, which is not below the limit, so true.
     */
    public synchronized boolean isJavaLastExceed24H(Context context) {
        long time = System.currentTimeMillis();
        try {
            long lastTime = getCrashSp(context).getLong(JAVA_LAST_SEND_TIME, 0);
            if (lastTime == 0) {
                return false;
            }
            if (time - lastTime < 24 * 60 * 60 * 1000) {
                return false;
            }
        } catch (Throwable t) {
            // ignore
        }
        return true;
    }

    /**
     * Compared ignoring case; with no stored hash the string "default" is compared instead, and a
     * read error counts as not the same.
     */
    public synchronized boolean sameWithJavaLastStack(Context context,
            String crashString) {
        try {
            String stack = getCrashSp(context).getString(JAVA_STACK_MD5,
                    "default");
            if (stack.equalsIgnoreCase(crashString)) {
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    private synchronized SharedPreferences getCrashSp(Context context) {
        return context.getSharedPreferences(SHAREPREFERENCE_LIMIT_SEND,
                Context.MODE_MULTI_PROCESS);
    }

    /**
     * Builds a new CrashSendTask and uses sendNow when isSync, otherwise sendAsync; the callback
     * receives the outcome.
     */
    private synchronized void startSendingReports(boolean isSync,
            CrashSender crashSender, CrashReportData data,
            final CrashSendCallback callback) {
        CrashSendTask task = new CrashSendTask(crashSender, data, callback);

        if (isSync) {
            task.sendNow();
        } else {
            task.sendAsync();
        }
    }

    /**
     * 
     * @param isSync 是否同步发送
     * 
     */
    public synchronized void limitSend(final Context context,
            CrashSender crashSender, CrashReportData data,
            final String filePath, boolean isSync,
            final Thread.UncaughtExceptionHandler mDfltExceptionHandler,
            final Thread brokenThread, final Throwable unhandledThrowable) {
        // The stored hash belongs to the last counted stack, and the result picks one of three
        // paths: new stack, repeated stack under the limit, or limit reached.
        String md5 = AcraUtils.getIntance().strToMD5(data.getCrash());
        boolean same = instance().sameWithJavaLastStack(context, md5);

        final String stackMd5 = md5;

        // New stack: always sent. On success the count is decremented, and only when it then reads
        // 0 is this hash stored and the count raised to 1. Example: count 0 stays 0, so the hash
        // is saved and the count becomes 1; count 3 becomes 2 and the old hash stays.
        if (!same) {
            startSendingReports(isSync, crashSender, data,
                    new CrashSendCallback() {
                        @Override
                        public void onCrashSendSuccessed() {
                            AcraFinder.getInstance().deleteFile(filePath);
                            instance().decreseJavaCrashCount(context);

                            int count = instance().getJavaCrashCount(context);

                            if (count == 0) {
                                instance().saveJavaCrashStr(context, stackMd5);
                                instance().increseJavaCrashCount(context);
                            }

                            // Called after the send finishes, on success or failure, so the crash
                            // still reaches the previous handler.
                            if (mDfltExceptionHandler != null) {
                                mDfltExceptionHandler.uncaughtException(
                                        brokenThread, unhandledThrowable);
                            }
                        }

                        @Override
                        public void onCrashSendFailed() {
                            if (mDfltExceptionHandler != null) {
                                mDfltExceptionHandler.uncaughtException(
                                        brokenThread, unhandledThrowable);
                            }

                        }
                    });
            return;
        }

        // Repeated stack under the limit: each successful send deletes the file and adds 1 to the
        // count, so counts 1 to 9 still send and 10 stops.
        if (!instance().isJavaCrashCountExceed(context)) {

            startSendingReports(isSync, crashSender, data,
                    new CrashSendCallback() {

                        @Override
                        public void onCrashSendSuccessed() {
                            AcraFinder.getInstance().deleteFile(filePath);
                            instance().increseJavaCrashCount(context);
                            if (mDfltExceptionHandler != null) {
                                mDfltExceptionHandler.uncaughtException(
                                        brokenThread, unhandledThrowable);
                            }

                        }

                        @Override
                        public void onCrashSendFailed() {
                            if (mDfltExceptionHandler != null) {
                                mDfltExceptionHandler.uncaughtException(
                                        brokenThread, unhandledThrowable);
                            }
                        }
                    });
            return;
        }

        // Limit reached: nothing is sent and the report file stays on disk; only the first blocked
        // crash stores the time that isJavaLastExceed24H measures from.
        long lastTime = instance().getJavaLastSendTime(context);
        if (lastTime == 0) {
            instance().saveJavaLastSendTime(context);
        }

        // On this path no callback will run, so the previous handler is called directly.
        if (mDfltExceptionHandler != null) {
            mDfltExceptionHandler.uncaughtException(brokenThread,
                    unhandledThrowable);
        }
    }

    /**
     * Sends asynchronously with no limit check or count change; success deletes the file, and the
     * previous handler runs after either outcome.
     */
    public synchronized void directSend(CrashSender crashSender,
            CrashReportData data, final String filePath,
            final Thread.UncaughtExceptionHandler mDfltExceptionHandler,
            final Thread brokenThread, final Throwable unhandledThrowable) {
        startSendingReports(false, crashSender, data, new CrashSendCallback() {
            @Override
            public void onCrashSendSuccessed() {
                AcraFinder.getInstance().deleteFile(filePath);

                if (mDfltExceptionHandler != null) {
                    mDfltExceptionHandler.uncaughtException(brokenThread,
                            unhandledThrowable);
                }
            }

            @Override
            public void onCrashSendFailed() {
                if (mDfltExceptionHandler != null) {
                    mDfltExceptionHandler.uncaughtException(brokenThread,
                            unhandledThrowable);
                }
            }
        });
    }

    /**
     * Synchronous send with no exception handler to chain. On success the file is deleted and the
     * count decremented; if the ".acra" listing then comes back null or empty, the count, the
     * stored time and the hash are all cleared, so the next crash starts fresh. On failure the
     * file is kept and nothing changes.
     */
    public synchronized void directSendWhenCheckSend(final Context context,
            CrashSender crashSender, CrashReportData data,
            final String filePath) {
        startSendingReports(true, crashSender, data, new CrashSendCallback() {
            @Override
            public void onCrashSendSuccessed() {
                AcraFinder.getInstance().deleteFile(filePath);
                instance().decreseJavaCrashCount(context);

                Set<String> set = AcraFinder.getInstance().getJavaCrashReport(
                        context);
                if (set == null || set.size() == 0) {
                    instance().resetJavaCrashCount(context);
                    instance().resetJavaLastSendTime(context);
                    instance().resetJavaCrashStack(context);
                }
            }

            @Override
            public void onCrashSendFailed() {
            }
        });
    }

    /**
     * Outcome hooks handed to CrashSendTask through startSendingReports.
     */
    public interface CrashSendCallback {
        public void onCrashSendSuccessed();

        public void onCrashSendFailed();
    }
}
