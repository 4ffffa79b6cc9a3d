/*
 * Singleton provider named "error". Its start sets table detail display and an increasing
 * dashboard value, then registers it with AppMateManager; it adds no timer task and posts no
 * initial log item. Titles show the value truncated to an integer.
 */
package com.brivazo.appmate.core;

public class ErrorProvider extends MGJAppMateProvider{
    private static ErrorProvider ourInstance = new ErrorProvider();

    public static ErrorProvider getInstance() {
        return ourInstance;
    }

    private ErrorProvider() {
        super("error", "error");
    }

    public void start(){
        setDetailDisplayType(MGJAppMateProvider.DetailDisplayType.TABLE);
        setDashboardValueType(MGJAppMateProvider.DashboardValueType.INCREASE);
        AppMateManager.getInstance().addProvider(this);
    }

    @Override
    public String displayTitleFormater(Float v) {
        return String.valueOf(v.intValue());
    }
}
