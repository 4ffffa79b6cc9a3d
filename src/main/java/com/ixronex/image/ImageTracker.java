/*
 * Collects timestamped log entries grouped by an id while tracking is enabled, then on a
 * background handler thread flushes them either to logcat or as one uploaded text file. start
 * resets state, starts a new HandlerThread and schedules the first flush intervalSeconds later.
 * Each handled message decrements remainingRounds and either schedules the next flush or turns
 * tracking off and quits the thread; it then flushes. startUpload runs a single round with upload
 * turned on. All state is static, and the logs map, shared by addLog callers and the flush thread,
 * is the only structure guarded by a lock.
 */
package com.ixronex.image;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.brivazo.mgacra.MGACRA;
import com.brivazo.uploader.CDNUploader;
import com.brivazo.uploader.UploadCallback;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 记录图片请求的工作流(采用异步方式，只是简单的追加字符到队列，不影响请求本身的效率)
 * @see start 可以设置间隔多久输出一次,以及输出的轮数，作为调试使用
 * @see startUpload 可以设置间隔多久上传一次（只能上传一次），作为线上代码使用
 */
public class ImageTracker {
    //每多少秒输出一次
    private static int intervalSeconds = 20;
    //打印的次数
    private static int remainingRounds = 1;
    /**
     * Maps each id to its entries in arrival order; each entry is a two-key map holding the
     * namespace (the type argument) and the timestamped message.
     */
    private static HashMap<String, ArrayList<HashMap<String, String>>> logs = new HashMap<String, ArrayList<HashMap<String, String>>>();
    private static Boolean enabled = false;
    private static TrackerHandler trackerHandler;
    private static TrackerThread trackerThread;
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.S");
    static class TrackerThread extends HandlerThread {

        TrackerThread() {
            super("Picasso-TrackerThread", Process.THREAD_PRIORITY_BACKGROUND);
        }

    }

    static class TrackerHandler extends Handler {
        TrackerHandler(Looper looper) {
            super(looper);
        }

        @Override public void handleMessage(final Message msg) {
            // Runs on the tracker thread. With rounds = 3, the first two messages schedule another
            // flush and the third stops the tracker; flushLogs runs after stop as well, so the
            // last round's entries are still emitted.
            remainingRounds--;
            if(remainingRounds <=0){
                enabled = false;
                stop();
            } else {
                sendEmptyMessageDelayed(0, intervalSeconds * 1000);
            }
            flushLogs();
        }

    }

    public static void addLog(final String id, final String type, final String msg) {
        // While tracking is off, entries are dropped, not buffered.
        if (!enabled) {
            return;
        }

        HashMap<String, String> item = new HashMap<String, String>();
        item.put("namespace", type);
        item.put("message", "[" + timeFormat.format(new Date()) + "] " + msg);
        // The lookup and the append share one lock, so a flush on the tracker thread cannot clear
        // the map between them.
        synchronized (logs) {
            if(!logs.containsKey(id)) {
                ArrayList<HashMap<String, String>> logGroup = new ArrayList<HashMap<String, String>>();
                logGroup.add(item);
                logs.put(id, logGroup);
            } else {
                ArrayList<HashMap<String, String>> logGroup = logs.get(id);
                logGroup.add(item);
            }
        }
    }

    private static Boolean uploadEnabled = false;
    public static void flushLogs() {
        HashMap<String, ArrayList<HashMap<String, String>>> logMap;
        // Clearing when the snapshot is taken makes each round report only the entries added since
        // the previous flush.
        synchronized (logs) {
            logMap = new HashMap<String, ArrayList<HashMap<String, String>>>(logs);
            logs.clear();
        }
        // Despite its name, this list holds output lines: for each id, the id itself, one indented
        // line per entry, then a dashed separator. Ids appear in HashMap order.
        List<String > fileNames = new ArrayList<String>();
        for (Iterator<String> iterator = logMap.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            ArrayList<HashMap<String, String>> logGroup = logMap.get(key);
            ArrayList<String> typeList = new ArrayList<String>();
            fileNames.add(key);
            for(HashMap<String, String> log : logGroup){
                String type = log.get("namespace");
                String msg = log.get("message");
                if(!typeList.contains(type)){
                    typeList.add(type);
                }
                // The indent records the order in which namespaces first appear under this id: the
                // first type gets 4 spaces, the second 8, and a type that comes back keeps its
                // first depth.
                int typeIndex = typeList.indexOf(type) +1;

                String spaces = new String(new char[4 * typeIndex]).replace("\0", " ");
                String line = spaces + type + ": " + msg;
                fileNames.add(line);
            }
            fileNames.add("--------------------");
        }
        outputLines("ImageTracker", fileNames);
    }

    private static void outputLines(String fileName,List<String> lines){
        if (lines.size() == 0) {
            return;
        }
        // Without upload, each line goes to logcat at debug level under the given tag. With
        // upload, the lines become one byte array; on success the callback logs the full CDN URL
        // and passes it under cdnPath to MGACRA.sendCatchCrash, and on failure it logs the
        // message.
        if (!uploadEnabled) {
            for (String line : lines) {
                Log.d(fileName, line);
            }
        }else{
            CDNUploader.uploadFile2CDN(encodeLines(lines), new UploadCallback(){
                @Override
                public void onSuccess(String url, String path) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    String cdnUrl = "https://s10.cdnhost.example" + path;
                    data.put("cdnPath", cdnUrl);
                    String tag = "ImageWorkflow";
                    Log.i(tag, cdnUrl);
                    MGACRA.sendCatchCrash(new Throwable("ImageWorkflowTracker"), data);
                }

                @Override
                public void onFailure(String code, String message) {
                    String tag = "ImageWorkflow";
                    Log.e(tag, message);
                }
            });
        }

    }

    public static void start(final int interval, final int rounds) {
        // stop comes first so that a second start replaces the earlier tracker instead of running
        // alongside it. Entries still buffered from the earlier run come out at the new run's
        // first flush.
        stop();
        enabled = true;
        intervalSeconds = interval;
        remainingRounds = rounds;
        uploadEnabled = false;
        trackerThread = new TrackerThread();
        trackerThread.start();//在这个线程中 开启轮询的handler
        // getLooper waits until the started thread has made its looper, so the thread must be
        // started before the handler is built.
        trackerHandler = new TrackerHandler(trackerThread.getLooper());
        trackerHandler.sendEmptyMessageDelayed(0, intervalSeconds * 1000); //间隔intervalSeconds秒后输出
    }

    public static void startUpload(final int interval){
        start(interval,1);
        // This is set after start because start resets it to false.
        uploadEnabled = true;
    }

    public static void stop() {
        // Removing the pending message cancels the next flush, so entries already buffered stay in
        // logs until a later flush.
        enabled = false;
        if (trackerHandler != null) {
            trackerHandler.removeMessages(0);
        }
        if (trackerThread != null) {
            trackerThread.quit();
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static byte[] encodeLines(List<String> lines){
        String endLine = System.getProperty("line.separator");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // result starts as an empty array, so it is what comes back if writing throws before the
        // loop ends.
        byte[] result = baos.toByteArray();
         try{
            for (String line : lines) {
                dos.writeBytes(line);
                dos.writeBytes(endLine);
            }
            result = baos.toByteArray();
         }catch (Exception e){
             e.printStackTrace();
         }
        return result;
    }
}
