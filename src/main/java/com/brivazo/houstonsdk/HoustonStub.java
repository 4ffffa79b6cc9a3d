/*
 * Holds one typed config value bound to a key. It converts the raw string for that key into T and
 * falls back to the default when the string is empty or cannot be converted. The constructor reads
 * the current raw value from HoustonCenter and registers the stub there, after which new strings
 * arrive through applyRawData. Changed values reach the ChangeListener on the main thread. Fields
 * are volatile, so values written by applyRawData are visible to readers on other threads.
 */
package com.brivazo.houstonsdk;

import android.text.TextUtils;
import android.util.Log;

import com.ixronex.utils.AppGlobals;
import com.google.gson.internal.Primitives;
import com.brivazo.tracking.service.EventCollectionManager;

import java.util.HashMap;

public class HoustonStub<T>
{
    private volatile HoustonKey mKey;
    private volatile T mEntity;
    private volatile String mRaw = "";
    private volatile Class mEntityClazz;
    private volatile T mEntityDefault;
    private volatile ChangeListener<T> mListener;

    public HoustonStub(HoustonKey key, Class<T> clazz, T defaultValue, ChangeListener<T> changeListener)
    {
        // A null class is logged but accepted; every later conversion then returns the default.
        if (clazz == null)
        {

            HashMap<String, Object> extra = new HashMap<String, Object>(1);
            extra.put("key", key.getPath());
            EventCollectionManager.getInstance().logEventWithParams("024000004", extra);
            Log.w(getClass().getName(), "Create HustonStub receive empty serialize class");
        }

        // A null key becomes HoustonKey.EMPTY, which skips the lookup and receiver registration
        // below.
        if (key == null)
        {

            Log.w(getClass().getName(), "Create HustonStub receive empty key, change it to global key");
            key = HoustonKey.EMPTY;
            HashMap<String, Object> extra = new HashMap<String, Object>(1);
            extra.put("defaultValue", defaultValue);
            EventCollectionManager.getInstance().logSimpleEvent("024000005");
        }

        if (defaultValue == null)
        {

            Log.w(getClass().getName(), "Create HustonStub receive empty default value");
        }

        mEntityClazz = clazz;
        mEntityDefault = defaultValue;
        // The listener is set before the first applyRawData, so a non-null initial value reaches
        // it as a change from null.
        mListener = changeListener;
        mKey = key;

        if (mKey != HoustonKey.EMPTY)
        {
            long start = System.currentTimeMillis();
            String raw = HoustonCenter.instance().getRawValue(key, "");

            long total = System.currentTimeMillis()-start;
            Log.e("houston", key.getPath() + " total==>" + total);

            applyRawData(raw);
            HoustonCenter.instance().addDataReceiver(key, this);
        }
        else
        {
            // The empty key has no lookup; passing null makes the entity the default.
            applyRawData(null);
        }
    }

    public HoustonStub(String rootKey, String subKey, Class<T> clazz, T defaultValue, ChangeListener<T> changeListener)
    {
        this(HoustonKey.of(rootKey, subKey), clazz, defaultValue, changeListener);
    }

    public HoustonStub(String rootKey, String subKey, Class<T> clazz, T defaultValue)
    {
        this(HoustonKey.of(rootKey, subKey), clazz, defaultValue, null);
    }

    /**
     * Returns true exactly when the converted entity differs from the previous one; the raw string
     * is stored even when the entity turns out equal.
     */
    boolean applyRawData(String rawData)
    {
        // check whether raw data changed
        if (!TextUtils.isEmpty(mRaw) && TextUtils.equals(mRaw, rawData))
        {
            return false;
        }
        mRaw = rawData;
        T entity = convertRawToEntity(rawData);
        final T oldEntity = mEntity;
        final T newEntity = entity;
        mEntity = entity;

        // check whether converted entity changed
        if (oldEntity == newEntity)
        {
            return false;
        }
        if (newEntity != null && newEntity.equals(oldEntity))
        {
            return false;
        }

        notifyListener(oldEntity, newEntity);
        return true;
    }

    private T convertRawToEntity(String rawData)
    {
        T defaultValue = mEntityDefault;
        if (TextUtils.isEmpty(rawData))
        {
            return defaultValue;
        }

        if (mEntityClazz == null)
        {
            return defaultValue;
        }

        try
        {
            // Primitive and wrapper classes are parsed directly; Character and Byte match none of
            // these branches and fall through to Gson.
            if (Primitives.isPrimitive(mEntityClazz) || Primitives.isWrapperType(mEntityClazz))
            {
                if (mEntityClazz.equals(Boolean.TYPE) || mEntityClazz.equals(Boolean.class))
                {
                    // Boolean.valueOf gives true only for "true" in any letter case, so "1" or
                    // "yes" become false.
                    return (T) Boolean.valueOf(rawData);
                }
                if (mEntityClazz.equals(Double.TYPE) || mEntityClazz.equals(Double.class))
                {
                    return (T) Double.valueOf(rawData);
                }
                if (mEntityClazz.equals(Float.TYPE) || mEntityClazz.equals(Float.class))
                {
                    return (T) Float.valueOf(rawData);
                }
                if (mEntityClazz.equals(Integer.TYPE) || mEntityClazz.equals(Integer.class))
                {
                    // keep only the integer part, e.g. "3.0" -> 3
                    String intInString = rawData.split("\\.")[0];
                    // Likewise "-2.9" keeps "-2" and yields -2; a value without a dot is parsed
                    // whole.
                    return (T) Integer.valueOf(intInString);
                }
                if (mEntityClazz.equals(Long.TYPE) || mEntityClazz.equals(Long.class))
                {
                    return (T) Long.valueOf(rawData);
                }
                if (mEntityClazz.equals(Short.TYPE) || mEntityClazz.equals(Short.class))
                {
                    return (T) Short.valueOf(rawData);
                }
            }
            if (mEntityClazz.equals(String.class))
            {
                return (T) rawData;
            }

            // Any other class is decoded as JSON with the app's shared Gson instance.
            return (T) AppGlobals.getGson().fromJson(rawData, mEntityClazz);
        }
        catch (Throwable tr)
        {
            tr.printStackTrace();
            HashMap<String, Object> extra = new HashMap<String, Object>(2);
            extra.put("key", mKey.getPath());
            extra.put("error", tr.getMessage());
            EventCollectionManager.getInstance().logEventWithParams("024000006", extra);
            // A parse failure, such as "abc" for Integer, is logged with the key path and returns
            // the default.
            return defaultValue;
        }
    }

    private void notifyListener(final T oldEntity, final T newEntity)
    {
        if (mListener == null)
        {
            return;
        }

        // The callback is posted to the main handler, and mListener is checked again when it runs,
        // so calling detachListener before then suppresses it.
        AppGlobals.getMainHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mListener != null) mListener.onChange(mKey, oldEntity, newEntity);
            }
        });
    }

    public T getEntity()
    {
        // Covers a null mEntity, for example when Gson decodes the text null, by returning the
        // default.
        return mEntity == null ? mEntityDefault : mEntity;
    }

    public String getRawValue()
    {
        return mRaw;
    }

    public T getDefault()
    {
        return mEntityDefault;
    }

    public void detachListener()
    {
        mListener = null;
    }

    @Override
    protected void finalize()
    {
        detachListener();
    }

    public HoustonKey getKey()
    {
        return mKey;
    }

    /**
     * Builds a one-line description with the key path, default value and raw remote string for
     * logging.
     */
    public String generalInfo()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("HustonStub@" + super.toString() + " with key path [");
        sb.append(mKey == null ? "null" : mKey.getPath() + "]");
        sb.append(" in default value <");
        sb.append(mEntityDefault == null ? "null" : mEntityDefault.toString());
        sb.append(">,");
        sb.append(" in remote value <");
        sb.append(mRaw == null ? "null" : mRaw);
        sb.append(">");
        return sb.toString();
    }
}
