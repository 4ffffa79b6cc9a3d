/*
 * Publishes memory usage as "memory" log items on each timer tick. start registers the provider
 * and its timer task and posts an initial 0. The task divides MemoryHelper.getMemUsage() by 1024
 * twice and dispatches the result. Titles show one decimal with an "M" suffix, so 150.26 shows
 * "150.3M".
 */
package com.brivazo.appmate.core;

import com.brivazo.appmate.data.MGJAppMateLogItem;
import com.brivazo.appmate.helper.MemoryHelper;

import java.util.Locale;

public class MemoryProvider extends MGJAppMateProvider {

    private static MemoryProvider ourInstance = new MemoryProvider();

    private MemoryHelper memoryHelper = new MemoryHelper();
    private MemoryTimerTask timerTask = new MemoryTimerTask();
    public static MemoryProvider getInstance() {
        return ourInstance;
    }

    private MemoryProvider() {
        super("memory", "memory");
    }

    public void start(){
        AppMateManager.getInstance().addProvider(this);
        AppMateManager.getInstance().addTimerTask(timerTask);
        MGJAppMateLogItem logItem = new MGJAppMateLogItem(getName(), 0f);
        AppMateManager.getInstance().dispatchLogItem(logItem);
    }

    @Override
    public String displayTitleFormater(Float v) {
        return String.format(Locale.US,"%.1f",v)+"M";
    }

    private class MemoryTimerTask extends TimerTaskProtocol {

        public static final int DELAYED = 1;

        public MemoryTimerTask() {
            timeInterval = DELAYED;
        }

        @Override
        void execute() {
            //将byte转成M
            float ratio = memoryHelper.getMemUsage() / 1024L / 1024L;
            MGJAppMateLogItem logItem = new MGJAppMateLogItem(getName(), ratio);
            AppMateManager.getInstance().dispatchLogItem(logItem);
        }
    }
}
