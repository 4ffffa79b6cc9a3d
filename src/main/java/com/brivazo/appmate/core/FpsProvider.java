/*
 * Measures frame rate by counting Choreographer frame callbacks and publishes it as "fps" log
 * items. start registers the provider, posts the first frame callback and dispatches 0. Each
 * doFrame runs doCalculateFrame, which keeps two separate counters: one emits the frame rate
 * roughly every second, and the other computes a dropped-frame percentage over about three seconds
 * and reports an error when GradeEvaluator finds it above the standard. The callback re-posts
 * itself only while AppMateManager.enabled is true, so clearing that flag ends sampling.
 */
package com.brivazo.appmate.core;

import android.annotation.SuppressLint;
import android.view.Choreographer;

import com.ixronex.utils.LogUtils;
import com.brivazo.appmate.data.MGJAppMateLogItem;

import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class FpsProvider extends MGJAppMateProvider implements Choreographer.FrameCallback {

    private static FpsProvider ourInstance = new FpsProvider();

    private double mLastCalTime = -1;//上一次统计时间
    private int mFrameCount;//当前帧数

    private static final long mInterval = 1000;//统计间隔

    private double mLastCalTimeForSkip = -1;//上一次丢帧统计时间
    private int mFrameCountForSkip = -1;//当前帧数
    private static final long mSkipFrameInterval = 3000;//统计丢帧间隔


    public static FpsProvider getInstance() {
        return ourInstance;
    }

    private FpsProvider() {
        super("fps", "fps");
    }

    public void start(){
        AppMateManager.getInstance().addProvider(this);
        Choreographer.getInstance().postFrameCallback(this);
        MGJAppMateLogItem logItem = new MGJAppMateLogItem(getName(), 0f);
        AppMateManager.getInstance().dispatchLogItem(logItem);
    }

    private void doCalculateFrame(long frameTimeNanos) {
        double currentTime = TimeUnit.NANOSECONDS.toMillis(frameTimeNanos);
        // The first frame only sets the baseline, because there is no earlier time to measure a
        // span from.
        if (mLastCalTime <= 0) {
            mLastCalTime = currentTime;
        }
        else {
            mFrameCount++;
            double timeSpan = currentTime - mLastCalTime;
            if (timeSpan > mInterval) {
                // Scales the count to frames per second: 62 frames over 1020 ms gives about 60.8,
                // which is dispatched as 60.
                float currentFps = (float) (mFrameCount / timeSpan * mInterval);
                MGJAppMateLogItem logItem = new MGJAppMateLogItem(getName(), (int)currentFps);
                AppMateManager.getInstance().dispatchLogItem(logItem);
                mLastCalTime = currentTime;
                mFrameCount = 0;
            }
        }

        if (mLastCalTimeForSkip <= 0) {
            mLastCalTimeForSkip = currentTime;
        } else {
            mFrameCountForSkip++;
            double timeSpan = currentTime - mLastCalTimeForSkip;
            if (timeSpan > mSkipFrameInterval) {
                float currentFps = (float) (mFrameCountForSkip / timeSpan * 1000);
                // Percentage below 60 fps: 45 fps gives (1 - 0.75) * 100 = 25.
                float skipFrameRate = (1 - currentFps / 60f) * 100;

                if (!GradeEvaluator.getInstance().isFrameLostWithin(skipFrameRate)) {
                    double value = (long)Math.round(skipFrameRate * 100)/100.0;
                    LogUtils.reportError("fps丢帧率","三秒内的丢帧率" + value + "%超过了标准值" +GradeEvaluator.getInstance().getFrameLostStandard() * 100 + "%");
                }
                mLastCalTimeForSkip = currentTime;
                mFrameCountForSkip = 0;
            }
        }
        if (AppMateManager.getInstance().enabled) {
            Choreographer.getInstance().postFrameCallback(this);
        }
    }


    @Override
    public void doFrame(long frameTimeNanos) {
        doCalculateFrame(frameTimeNanos);
    }
}
