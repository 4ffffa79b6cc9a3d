package com.brivazo.appmate.helper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The app's CPU use between two calls, in percent of all cores: the process's user and system
 * time (/proc/self/stat, in clock ticks of 10 ms) against the wall time that passed.
 */
public class CpuInfo {

    private static final float TICK_MS = 10f;

    private long lastTicks = -1;
    private long lastTime;

    public Float getCpuUsageRatio() {
        long ticks = readProcessTicks();
        long now = System.currentTimeMillis();
        float ratio = 0f;
        if (ticks >= 0 && lastTicks >= 0 && now > lastTime) {
            int cores = Runtime.getRuntime().availableProcessors();
            ratio = (ticks - lastTicks) * TICK_MS * 100f / (now - lastTime) / cores;
        }
        lastTicks = ticks;
        lastTime = now;
        return Math.min(100f, Math.max(0f, ratio));
    }

    /** utime + stime of this process, or -1 where /proc can't be read. */
    static long readProcessTicks() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/stat"))) {
            String line = reader.readLine();
            // the name (field 2) may hold spaces: count the fields after its closing parenthesis
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
            return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }
}
