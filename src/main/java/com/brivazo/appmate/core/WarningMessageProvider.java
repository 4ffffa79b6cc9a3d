/*
 * Singleton provider named "warn" that shows its details as a table with an increasing dashboard
 * value. start registers it with AppMateManager and has WarningHelper register a broadcast. stop
 * only unregisters that broadcast and makes no call on AppMateManager. Titles show the integer
 * part of the value.
 */
package com.brivazo.appmate.core;

import com.brivazo.appmate.helper.WarningHelper;

public class WarningMessageProvider extends MGJAppMateProvider {

    private static WarningMessageProvider ourInstance = new WarningMessageProvider();

    public static WarningMessageProvider getInstance() {
        return ourInstance;
    }

    private final WarningHelper warningHelper = new WarningHelper();

    private WarningMessageProvider() {
        super("warn", "warn");
    }

    public void start(){
        setDetailDisplayType(MGJAppMateProvider.DetailDisplayType.TABLE);
        setDashboardValueType(MGJAppMateProvider.DashboardValueType.INCREASE);
        AppMateManager.getInstance().addProvider(this);
        warningHelper.registerBroadcast();
    }

    public void stop(){
        warningHelper.unregisterBroadcast();
    }

    @Override
    public String displayTitleFormater(Float v) {
        return String.valueOf(v.intValue());
    }

}
