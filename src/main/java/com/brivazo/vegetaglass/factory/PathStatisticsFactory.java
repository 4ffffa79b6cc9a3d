/*
 * Registers under "path_statistics" by default and returns PathStatistics.getInstance(); the
 * one-argument constructor registers it under another id.
 */
package com.brivazo.vegetaglass.factory;

import com.brivazo.commanager.service.MGService;
import com.brivazo.commanager.service.MGServiceFactory;
import com.brivazo.report.PathStatistics;

public class PathStatisticsFactory extends MGServiceFactory {

    public PathStatisticsFactory() {
        this("path_statistics");
    }

    public PathStatisticsFactory(String factoryId) {
        super(factoryId);
    }

    @Override
    public MGService obtainServiceImpl() {
        return PathStatistics.getInstance();
    }
}
