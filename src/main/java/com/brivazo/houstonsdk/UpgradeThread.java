/*
 * Thread that runs the given task under a fixed descriptive name.
 */
package com.brivazo.houstonsdk;

class UpgradeThread extends Thread
{
    public UpgradeThread(Runnable runnable)
    {
        super(runnable);
        setName("Houston-upgrade-thread");
    }
}
