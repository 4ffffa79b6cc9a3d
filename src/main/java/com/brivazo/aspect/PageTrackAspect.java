/*
 * Holds two join-point handlers: one fingerprints the clicked view's place in its hierarchy and
 * stores it in TrackSession, the other runs a call and reports any throwable to EventRouter
 * instead of letting it propagate. The single instance is created in the static initializer; if
 * that fails, getInstance throws NoAspectBoundException carrying the saved error.
 */
package com.brivazo.aspect;

import android.view.View;
import android.view.ViewGroup;

import com.brivazo.track.HashEncoder;
import com.brivazo.track.TrackSession;
import com.brivazo.utils.EventRouter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;

public class PageTrackAspect {
    private static Throwable initError = null;

    public static PageTrackAspect INSTANCE = null;

    static {
        try {
            createInstance();
        } catch(Throwable error) {
            initError = error;
        }
    }

    public static PageTrackAspect getInstance() {
        if(INSTANCE == null)
            throw new NoAspectBoundException("com.brivazo.aop.DefaultPPT", initError);
        return INSTANCE;
    }

    private static void createInstance() {
        INSTANCE = new PageTrackAspect();
    }

    public void traceViewClick(JoinPoint joinPoint) {
        try {
            View view = (View) joinPoint.getArgs()[0];
            String viewClazz = view.getClass().getSimpleName();
            // The parent must be a ViewGroup and must itself have a parent; otherwise the
            // exception is caught below and no record is set.
            ViewGroup vg = (ViewGroup) view.getParent();
            String parentClazz = vg.getClass().getSimpleName();
            View grandParent = (View) vg.getParent();
            String granParentClazz = grandParent.getClass().getSimpleName();
            // Simple class names of the view, its parent and its grandparent are joined with no
            // separator, e.g. Button, LinearLayout and FrameLayout give
            // ButtonLinearLayoutFrameLayout before hashing.
            String path = new StringBuilder(viewClazz)
                    .append(parentClazz)
                    .append(granParentClazz).toString();
            String record = HashEncoder.fingerprint(path);
            TrackSession.getInstance().setRecordString(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void aroundWithErrorReport(ProceedingJoinPoint pjp) {
        try {
            // Proceeds with the original arguments; a throwable is reported and then swallowed,
            // never rethrown to the caller.
            pjp.proceed(pjp.getArgs());
        } catch (Throwable e) {
            e.printStackTrace();
            EventRouter.getInstance().handleThrowable(e);
        }
    }
}
