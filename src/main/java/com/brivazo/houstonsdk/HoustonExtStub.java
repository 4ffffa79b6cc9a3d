/*
 * Gets its value in two steps. An inner String stub on the real key receives the raw config
 * string. The producer then turns that string into an entity, and the entity's extData is applied
 * as this stub's value. The outer stub is built with HoustonKey.EMPTY, and getKey reports the
 * inner stub's key instead. For async producers the entity is registered with HoustonEngine, and
 * any extData it already holds is applied at once. Otherwise the producer is submitted as a task
 * and its result is applied on success.
 */
package com.brivazo.houstonsdk;

import android.os.Looper;
import android.text.TextUtils;

import com.ixronex.utils.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class HoustonExtStub <T> extends HoustonStub<T> {

    private static final String TAG = "HoustonExtStub";

    private AtomicBoolean mNeedSync = new AtomicBoolean(false);
    private volatile CacheTask mProducer;
    private volatile HoustonStub<String> mHoustonStub;

    /**
     * A null producer throws IllegalArgumentException. The producer is given the real key before
     * the inner stub exists.
     */
    public HoustonExtStub(HoustonKey key, Class<T> valueType,
                         T fallbackData, ChangeListener<T> listener, CacheTask producer) {
        super(HoustonKey.EMPTY, valueType, fallbackData, listener);
        if (null == producer) {
            throw new IllegalArgumentException("Must accept a producer!");
        }
        producer.setKey(key);
        mProducer = producer;
        // Off the main thread, change notifications that arrive while the inner stub is being
        // built are dropped. The explicit onHoustonNotify after the flag is cleared delivers the
        // current value once instead.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mNeedSync.set(true);
        }
        // Uses "" as the fallback, so an absent remote value reaches onHoustonNotify as an empty
        // string.
        mHoustonStub = new HoustonStub(key, String.class,
                "", new ChangeListener<String>() {

            @Override
            public void onChange(HoustonKey key, String oldData, String newData) {
                onRemoteChanged(key, oldData, newData);
            }

            public void onRemoteChanged(HoustonKey key, String oldData, String newData) {
                if (mNeedSync.get()) {
                    return;
                }
                onHoustonNotify(newData);
            }
        });
        mNeedSync.set(false);
        onHoustonNotify(mHoustonStub.getEntity());

    }

    @Deprecated
    public HoustonExtStub(HoustonKey key, Class<T> valueType,
                          T fallbackData, ChangeListener<T> listener) {
        this(key, valueType, fallbackData, listener, new CdnProducer());
    }


    /**
     * An empty value asks HoustonEngine to sync the inner key and applies the empty string. A
     * non-empty value goes to the producer.
     */
    private void onHoustonNotify(String newData) {
        if (TextUtils.isEmpty(newData)) {
            HoustonEngine.getInstance().sync(mHoustonStub.getKey());
            applyRawData(newData);
        } else {
            onHoustonUpdate(newData);
        }
    }

    /**
     * Stops if the producer builds no entity. An async entity that already has extData is applied
     * without a request. In every other case, a request is submitted.
     */
    private void onHoustonUpdate(String newData) {
        CacheEntity2 e = mProducer.prepareEntity(newData);
        if (null == e) {
            return;
        }
        if (mProducer.isAsync()) {
            HoustonEngine.getInstance().register(e);
            if (!TextUtils.isEmpty(e.extData)) {
                applyRawData(e.extData);
                return;
            }
        }
        requestExtData();
    }

    /**
     * The callback is set on the shared producer, so it replaces any earlier one. The entity is
     * unregistered only when applyRawData returns true. Errors are only logged.
     */
    private void requestExtData() {
        mProducer.setCallback(new CacheTask.TaskCallback() {
            @Override
            public void onSuccess(CacheEntity2 entity) {
                if (applyRawData(entity.extData)) {
                    HoustonEngine.getInstance().unregister(entity);
                }
            }

            @Override
            public void onError(String reason) {
                LogUtils.logTrace(TAG, "with key:" + getKey().getPath() + " request data failed, for " +
                        "reason:" + reason);
            }
        });
        HoustonEngine.getInstance().submitTask(mProducer);
    }

    @Override
    public void detachListener() {
        mHoustonStub.detachListener();
        super.detachListener();
    }

    @Override
    public String generalInfo() {
        return "HustonExtStub@" + super.toString() + " " +
                "with key path [" +
                ((null == mHoustonStub.getKey())? "null" :
                        mHoustonStub.getKey().getPath()) + "]" +
                " in default value <" +
                ((null == getDefault())? "null" :
                        getDefault().toString()) + ">," +
                " in remote value <" +
                ((null == getRawValue())? "null" :
                        getRawValue()) + ">";
    }

    /**
     * Reports the inner stub's key, not the HoustonKey.EMPTY given to the superclass.
     */
    @Override
    public HoustonKey getKey() {
        return mHoustonStub.getKey();
    }


}
