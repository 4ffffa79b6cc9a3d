/*
 * Process-wide singleton, built when the class loads, that routes CacheEntity2 registration and
 * key syncing to an ExtDiskCache and queues CacheTask work on an already started
 * ExtProducerThread.
 */
package com.brivazo.houstonsdk;

import android.app.Application;

import com.ixronex.utils.ApplicationContextGetter;

class HoustonEngine
{

    private static final HoustonEngine instance = new HoustonEngine();

    static HoustonEngine getInstance()
    {
        return instance;
    }

    private ReceiverRegistry receiverRegistry;
    private ExtProducerThread producerThread;

    private HoustonEngine()
    {
        // The registry and producer thread are created once here and shared by every caller
        // through getInstance.
        Application context = ApplicationContextGetter.instance().get();
        receiverRegistry = new ExtDiskCache(context);

        producerThread = new ExtProducerThread();
        producerThread.start();
    }

    void register(CacheEntity2 entity)
    {
        receiverRegistry.register(entity);
    }

    void unregister(CacheEntity2 entity)
    {
        receiverRegistry.unregister(entity);
    }

    void submitTask(CacheTask task)
    {
        producerThread.enqueue(task);
    }

    void sync(HoustonKey key)
    {
        receiverRegistry.syncKey(key);
    }
}
