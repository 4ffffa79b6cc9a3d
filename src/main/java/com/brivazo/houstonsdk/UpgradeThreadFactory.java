/*
 * Thread factory that gives ThrottledExecutor workers the named UpgradeThread type.
 */
package com.brivazo.houstonsdk;

import java.util.concurrent.ThreadFactory;

class UpgradeThreadFactory implements ThreadFactory
{
    @Override
    public Thread newThread(Runnable runnable)
    {
        return new UpgradeThread(runnable);
    }
}
