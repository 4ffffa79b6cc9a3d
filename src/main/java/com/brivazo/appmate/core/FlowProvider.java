/*
 * Reports network traffic as "network" log items, one per timer tick. start sets the dashboard
 * value type, registers the provider and its timer task, initialises FlowHelper and posts a 0
 * value. Each tick divides FlowHelper.getFlow() by 1024 twice, rounds to one decimal, subtracts
 * startFlow and dispatches the result. clearData is overridden with an empty body.
 */
package com.brivazo.appmate.core;

import com.brivazo.appmate.data.MGJAppMateLogItem;
import com.brivazo.appmate.helper.FlowHelper;

import java.util.Locale;

public class FlowProvider extends MGJAppMateProvider{
    private static FlowProvider ourInstance = new FlowProvider();

    private FlowProvider() {
        super("network", "network");
    }

    long startFlow = 0;
    float flow = 0f;
    private FLowimerTask timerTask= new FLowimerTask();

    public static FlowProvider getInstance() {
        return ourInstance;
    }

    public void start(){
        setDashboardValueType(DashboardValueType.IMMEDIATELY_INCREASESELF);
        AppMateManager.getInstance().addProvider(this);
        AppMateManager.getInstance().addTimerTask(timerTask);
        FlowHelper.initNetwork();
        MGJAppMateLogItem logItem = new MGJAppMateLogItem(getName(), 0f);
        AppMateManager.getInstance().dispatchLogItem(logItem);
    }

    @Override
    public String displayTitleFormater(Float v) {
        // Values above 1024 switch to the G suffix, so 2048.0 shows "2.0G" and 512.0 shows
        // "512.0M".
        if(v>1024) return String.format(Locale.US,"%.1f",v/1024)+"G";
        return String.format(Locale.US, "%.1f",v) + "M";
    }

    @Override
    public void clearData() {

    }

    private class FLowimerTask extends TimerTaskProtocol {

        public static final int DELAYED = 1;

        public FLowimerTask() {
            timeInterval = DELAYED;
        }

        @Override
        void execute() {
            flow = FlowHelper.getFlow()/1024f/1024f;
            flow = Math.round(flow * 10)/10f;//显示一位小数
            MGJAppMateLogItem logItem = new MGJAppMateLogItem(getName(), flow-startFlow);
            AppMateManager.getInstance().dispatchLogItem(logItem);
        }
    }
}
