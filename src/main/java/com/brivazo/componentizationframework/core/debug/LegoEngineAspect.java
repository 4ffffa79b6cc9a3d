/*
 * Records which business domain a LegoEngine belongs to when advice runs before its content-view
 * or async-start methods. Both advice methods check that the target is a LegoEngine, read its
 * private mBizDomain field by reflection and store the result in the static sCurrentBizDomain for
 * later readers. The single instance is created in the static initializer and handed out by
 * aspectOf.
 */
package com.brivazo.componentizationframework.core.debug;

import com.ixronex.utils.LogUtils;
import com.brivazo.componentizationframework.core.tools.LegoEngine;
import com.brivazo.componentizationframework.core.tools.Logger;

import java.lang.reflect.Field;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

public class LegoEngineAspect {

    private static final String LOG_TAG = "ENGINE_ASPECT";
    // Singleton aspect instance, created in the static initializer
    public static LegoEngineAspect sInstance;
    public static String sCurrentBizDomain;
    /**
     * Kept so that aspectOf can report why the instance could not be created.
     */
    private static Throwable sInitFailureCause;

    static {
        try {
            createInstance();
        } catch (Throwable t) {
            sInitFailureCause = t;
        }
    }

    private static void createInstance() {
        sInstance = new LegoEngineAspect();
    }

    /**
     * Throws NoAspectBoundException, carrying the initializer's failure, when the instance was
     * never created; hasAspect checks the same condition without throwing.
     */
    public static LegoEngineAspect aspectOf() {
        if (sInstance == null) {
            throw new NoAspectBoundException("com.brivazo.componentizationframework.core.debug.LegoEngineAspect",
                    sInitFailureCause);
        }
        return sInstance;
    }

    public static boolean hasAspect() {
        return sInstance != null;
    }

    public void methodGetContentView() {

    }

    public void methodStartAsyncInternal() {

    }

    /**
     * A non-LegoEngine target is a hard error only while LogUtils.enabled is set; otherwise the
     * advice returns and leaves the previous domain in place. Any failure while reading the domain
     * stores null.
     */
    public void startAsyncInternalBefore(JoinPoint joinPoint) {
        Object target = joinPoint.getTarget();
        if (!(target instanceof LegoEngine)) {
            if (LogUtils.enabled) {
                throw new IllegalStateException("target can only be LegoEngine");
            }
            return;
        }

        String bizDomain;
        try {
            bizDomain = getBizDomain(target);
        } catch (Throwable t) {
            bizDomain = null;
            Logger.e(LOG_TAG, "startAsyncInternalBefore getBizDomain error: ", t);
        }
        sCurrentBizDomain = bizDomain;
        Logger.d(LOG_TAG, "Current BizDomain = " + sCurrentBizDomain);
    }

    public void getContentViewBefore(JoinPoint joinPoint) {
        Object target = joinPoint.getTarget();
        if (!(target instanceof LegoEngine)) {
            if (LogUtils.enabled) {
                throw new IllegalStateException("target can only be LegoEngine");
            }
            return;
        }

        String bizDomain;
        try {
            bizDomain = getBizDomain(target);
        } catch (Throwable t) {
            bizDomain = null;
            Logger.e(LOG_TAG, "getContentViewBefore getBizDomain error: ", t);
        }
        sCurrentBizDomain = bizDomain;
        Logger.d(LOG_TAG, "Current BizDomain = " + sCurrentBizDomain);
    }

    /**
     * getDeclaredField only sees fields declared on the runtime class itself, so a subclass of
     * LegoEngine, a missing field or a non-String value all yield null.
     */
    private String getBizDomain(Object target) {
        LegoEngine engine = (LegoEngine) target;
        String biz = null;
        try {
            Field mBizDomainField = engine.getClass().getDeclaredField("mBizDomain");
            mBizDomainField.setAccessible(true);
            Object value = mBizDomainField.get(engine);
            if (value instanceof String) {
                biz = (String) value;
            }
        } catch (NoSuchFieldException e) {
            Logger.e(LOG_TAG, "for mBizDomain ", e);
        } catch (IllegalAccessException e) {
            Logger.e(LOG_TAG, "for mBizDomain ", e);
        }
        return biz;
    }
}
