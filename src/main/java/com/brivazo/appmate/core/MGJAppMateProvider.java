package com.brivazo.appmate.core;

import com.brivazo.appmate.data.MGJAppMateLogItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A source of AppMate log items (cpu, memory, fps, network, error, warn). AppMateManager hands it
 * the items dispatched under its name; it keeps them for the detail list and keeps the value its
 * dashboard shows.
 */
public abstract class MGJAppMateProvider {

    /** How the dashboard value follows the items. */
    public enum DashboardValueType {
        /** the value of the latest item */
        IMMEDIATELY,
        /** the number of items so far */
        INCREASE,
        /** the value of the latest item, which itself adds up (such as the traffic since start) */
        IMMEDIATELY_INCREASESELF
    }

    /** How the items are shown in detail: as a chart of values or as a table of messages. */
    public enum DetailDisplayType {
        CHART,
        TABLE
    }

    /** The range of the chart's y axis. */
    protected float yMax = 100;
    protected float yMin = 0;

    private final String name;
    private final String title;
    private DashboardValueType dashboardValueType = DashboardValueType.IMMEDIATELY;
    private DetailDisplayType detailDisplayType = DetailDisplayType.CHART;
    private final List<MGJAppMateLogItem> logItems = new ArrayList<>();
    private float dashboardValue;

    protected MGJAppMateProvider(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void setDashboardValueType(DashboardValueType dashboardValueType) {
        this.dashboardValueType = dashboardValueType;
    }

    public void setDetailDisplayType(DetailDisplayType detailDisplayType) {
        this.detailDisplayType = detailDisplayType;
    }

    public DetailDisplayType getDetailDisplayType() {
        return detailDisplayType;
    }

    /** The dashboard's text for a value. */
    public String displayTitleFormater(Float v) {
        return String.valueOf(v);
    }

    synchronized void onLogItem(MGJAppMateLogItem item) {
        logItems.add(item);
        dashboardValue = dashboardValueType == DashboardValueType.INCREASE ? dashboardValue + 1 : item.getValue();
    }

    public synchronized float getDashboardValue() {
        return dashboardValue;
    }

    /** The items so far, oldest first (a copy). */
    public synchronized ArrayList<MGJAppMateLogItem> getLogItems() {
        return new ArrayList<>(logItems);
    }

    public synchronized void clearData() {
        logItems.clear();
        dashboardValue = 0;
    }
}
