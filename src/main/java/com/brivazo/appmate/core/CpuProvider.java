/*
 * Samples CPU usage on each timer tick and posts each sample as a "cpu" log item. start registers
 * the provider and its timer task with AppMateManager and dispatches an initial 0 value. On every
 * third tick the task averages the last three samples; if GradeEvaluator judges the average above
 * the standard, it reports an error, then resets the sums.
 */
package com.brivazo.appmate.core;

import com.ixronex.utils.LogUtils;
import com.brivazo.appmate.data.MGJAppMateLogItem;
import com.brivazo.appmate.helper.CpuInfo;

import java.util.Locale;

public class CpuProvider extends MGJAppMateProvider {

    private static CpuProvider ourInstance = new CpuProvider();

    private CpuInfo cpuInfo = new CpuInfo();
    private CPUTimerTask timerTask = new CPUTimerTask();
    public static CpuProvider getInstance() {
        return ourInstance;
    }

    private CpuProvider() {
        super("cpu", "cpu");

        yMax = 90;
        yMin = 0;
    }

    public void start() {
        AppMateManager.getInstance().addProvider(this);
        AppMateManager.getInstance().addTimerTask(timerTask);
        MGJAppMateLogItem logItem = new MGJAppMateLogItem(getName(), 0f);
        AppMateManager.getInstance().dispatchLogItem(logItem);
    }

    @Override
    public String displayTitleFormater(Float v) {
        // Formats to one decimal with a percent sign, so 12.345 gives "12.3%"; Locale.US keeps the
        // dot as the separator.
        return String.format(Locale.US,"%.1f",v)+"%";
    }

    private class CPUTimerTask extends TimerTaskProtocol {

        public static final int DELAYED = 1;
        int timeSlice = 0;
        float cpuTotal = 0;

        public CPUTimerTask() {
            timeInterval = DELAYED;
        }

        @Override
        void execute() {
            Float cpuRatio = cpuInfo.getCpuUsageRatio();
            cpuTotal += cpuRatio;
            timeSlice++;
            // Example: samples 10, 20 and 30 make timeSlice 3 and ratio 20.
            if (timeSlice > 2) {
                float ratio = cpuTotal /timeSlice;
                if (!GradeEvaluator.getInstance().isCpuWithin(ratio)) {
                    // Rounds to two decimals, so 45.678 becomes 45.68.
                    double value = (long)Math.round(ratio * 100)/100.0;
                    LogUtils.reportError("cpu使用过高","cpu在三秒内超过了标准值"+GradeEvaluator.getInstance().getCpuStandard()* 100 +"%，目前为"+value+"%");
                }
                cpuTotal = 0;
                timeSlice = 0;
            }
            MGJAppMateLogItem logItem = new MGJAppMateLogItem(getName(), cpuRatio);
            AppMateManager.getInstance().dispatchLogItem(logItem);
        }
    }
}
