/*
 * Turns analytics events into upload work on a shared executor. A lazily built singleton keeps the
 * first context plus session and device records. onEvent merges environment extras into each
 * event, may hand it to AnalyticsCollector, then queues a task that stamps it and routes it by
 * type to crash, web-crash, page or network uploads. Page and network events upload at once or
 * pass through an EventBatch, the report cache and a deferred upload, and getSnum and setSnum
 * persist a counter.
 */
package com.brivazo.vegetaglass;

import android.content.Context;

import com.ixronex.utils.LogUtils;
import com.ixronex.utils.MGInfo;
import com.brivazo.utils.AnalyticsCollector;
import com.brivazo.utils.AppEnvironment;
import com.brivazo.utils.CrashReportConfig;

import java.util.HashMap;
import java.util.Map;

public class EventManager {
    /**
     * Taken from the first getInstance call; contexts passed later are ignored.
     */
    private Context context;
    private static EventManager instance;

    /**
     * Built once in the constructor; queued tasks read it for the device id, timestamp and the
     * values sent under channel and version.
     */
    private TrackInfo sessionInfo;
    private DeviceInfo deviceInfo;

    /**
     * Staging batches for page and network events: each add is followed in the same task by saving
     * the batch text to the report cache and clearing it.
     */
    private EventBatch pageBuffer;
    private EventBatch netBuffer;

    public static synchronized EventManager getInstance(Context context) {
        if (instance == null) {
            instance = new EventManager(context);
        }
        return instance;
    }

    private EventManager(Context context) {
        this.context = context;
        pageBuffer = new EventBatch();
        netBuffer = new EventBatch();
        String channel = AppEnvironment.getInstance().getChannel();
        // Drops the last three characters, and a channel of three characters or fewer becomes
        // empty: "abcxyz" gives "abc", "xyz" gives "".
        if (channel.length() < 3) {
            channel = "";
        } else {
            channel = channel.substring(0, channel.length() - 3) ;
        }
        sessionInfo = TrackInfo.create(this.context,channel, AppEnvironment.getInstance().getVersionName());
        deviceInfo = DeviceInfo.create(this.context,sessionInfo);
        // With network type 2 an upload of type 0 is queued at startup unless the executor is shut
        // down; that early return also skips installing the log listener.
        if(DeviceInfo.getNetworkType(this.context) == 2){
            if (ExecutorHolder.getExecutor().isShutdown()) {
                return;
            }
            ExecutorHolder.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    com.brivazo.report.ReportUploader.getInstance(context).upload(0);
                }
            });
        }
        LogUtils.setLogListener(new LogUtils.LogListener() {
        });
    }
    public void onEvent(final BaseEvent2 event) {
        if (ExecutorHolder.getExecutor().isShutdown()) {
            return;
        }
        //add Env params
        final Map<String, Object> envParams = AppEnvironment.getInstance().getExtras();
        // Extras are merged into the event's existing common params, replacing same-named keys, or
        // installed as its params when it has none.
        if (envParams != null) {
            Map<String, Object> params = event.getCommonParams();
            if (params == null) {
                event.setParams(envParams);
            } else {
                params.putAll(envParams);
            }
        }
        // Read once on the calling thread; when true, page and network events are forced onto the
        // immediate upload path.
        final boolean filter = CrashReportConfig.getInstance().isInitialized();
        int pageNum = AnalyticsCollector.getInstance().getPageCount();
        // A page count of 0 sends the event only to AnalyticsCollector; 2 sends it there and still
        // queues the upload task; any other count only queues it.
        if (pageNum == 0) {
            AnalyticsCollector.getInstance().dispatch(event);
            return;
        }
        if (pageNum == 2) {
            AnalyticsCollector.getInstance().dispatch(event);
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (sessionInfo == null) {
                    return;
                }
                event.setName(sessionInfo.getDeviceId())
                        .setTime(sessionInfo.timestamp)
                        .setLabel(AppEnvironment.getInstance().getUid());
                // For a NetworkEvent this adds the next snum to params and advances the stored
                // counter.
                event.init(context);
                if (event.getEventType() == EventType.Crash) {
                    // Only PathRecord crash events with sent set are reported; other crash events
                    // are dropped.
                    if (event instanceof PathRecord && ((PathRecord) event).sent == true) {
                        // One tab-separated line of the event text, session fields and device
                        // fields, ending in a newline.
                        StringBuilder builder = new StringBuilder();
                        builder.append(event.toString()).append("\t");
                        builder.append(sessionInfo.getUrl()).append("\t");
                        builder.append(sessionInfo.getReferUrl()).append("\t");
                        builder.append(deviceInfo.model).append("\t");
                        builder.append(deviceInfo.sdkVersion).append("\t");
                        builder.append(deviceInfo.rooted).append("\t");
                        builder.append(deviceInfo.getScreenSize()).append("\t");
                        builder.append(deviceInfo.getModel()).append("\t");
                        builder.append(deviceInfo.networkType).append("\n");
                        VegetaLog.log(builder.toString());
                        // At most two attempts: the first failure makes count 1 and retries, the
                        // second makes it 2 and gives up silently.
                        int count = 0;
                        while (true) {
                            try {
                                com.brivazo.report.ReportUploader.getInstance(context).uploadCrash(builder.toString());
                                break;
                            } catch (Throwable e) {
                                if (++count < 2) {
                                    continue;
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                } else if (event.getEventType() == EventType.WebCrash) {
                    // Every WebCrash event is taken to be a TransferRecord; any other type throws
                    // ClassCastException inside the task.
                    TransferRecord record = (TransferRecord) event;
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("open_time", sessionInfo.timestamp);
                    params.put("did", record.getName());
                    params.put("uid", record.getLabel());
                    params.put("client_time", record.getTimestamp());
                    params.put("server_time", record.getDuration());
                    params.put("channel", sessionInfo.getUrl());
                    params.put("version", sessionInfo.getReferUrl());
                    params.put("device_type", deviceInfo.model);
                    params.put("os_version", deviceInfo.sdkVersion);
                    params.put("is_root", deviceInfo.rooted);
                    params.put("size", deviceInfo.getScreenSize());
                    params.put("servers", deviceInfo.getModel());
                    params.put("network", deviceInfo.networkType);
                    com.brivazo.report.ReportUploader.getInstance(context).uploadWebCrash(record.key, params, record.body, record.head);
                } else if (event.getEventType() == EventType.Page || event.getEventType() == EventType.Custom) {
                    VegetaLog.log(event.toString());
                    Map<String, Object> params = event.getCommonParams();
                    params.put("_channel", sessionInfo.getUrl());
                    // active is 1 when MGInfo reports the app in the foreground at send time, else
                    // 0; the device map uses the short keys d, s, r and c.
                    params.put("active", MGInfo.isAppInForeground() ? 1 : 0);
                    Map<String, Object> device = new HashMap<String, Object>();
                    device.put("d", deviceInfo.model);
                    device.put("s", String.valueOf(deviceInfo.sdkVersion));
                    device.put("r", deviceInfo.rooted);
                    device.put("c", deviceInfo.getModel());
                    params.put("_device", device);
                    if (filter) {
                        event.sampled = true;
                    }
                    // Type 1 selects the page channel in the uploader and cache; sampled events
                    // skip the batch and cache.
                    if (event.sampled) {
                        com.brivazo.report.ReportUploader.getInstance(context).uploadNow(1, event.toString(), filter);
                    } else {
                        pageBuffer.add(event);
                        com.brivazo.report.ReportCache.getInstance(context).save(1, pageBuffer.toString());
                        pageBuffer.clear();
                        com.brivazo.report.ReportUploader.getInstance(context).upload(1);
                    }
                } else if (event.getEventType() == EventType.NetWork || event.getEventType() == EventType.SocketNet) {
                    VegetaLog.log(event.toString());
                    if (filter) {
                        event.sampled = true;
                    }
                    // Same flow as page events under type 2, without the channel and device
                    // fields.
                    if (event.sampled) {
                        com.brivazo.report.ReportUploader.getInstance(context).uploadNow(2, event.toString(), filter);
                    } else {
                        netBuffer.add(event);
                        com.brivazo.report.ReportCache.getInstance(context).save(2, netBuffer.toString());
                        netBuffer.clear();
                        com.brivazo.report.ReportUploader.getInstance(context).upload(2);
                    }
                }
            }
        };
        // Only IllegalMonitorStateException is swallowed; any other exception from execute reaches
        // the caller.
        try {
            ExecutorHolder.getExecutor().execute(runnable);
        } catch (IllegalMonitorStateException e) {
        }
    }

    /**
     * Counter kept in the app_preference file, 0 when absent.
     */
    public long getSnum() {
        return context.getSharedPreferences("app_preference", 0).getLong("vegetaglass_snum", 0);
    }

    public void setSnum(long snum) {
        // commit writes synchronously, so the next getSnum sees the new value.
        context.getSharedPreferences("app_preference", 0).edit().putLong("vegetaglass_snum", snum).commit();
    }
}
