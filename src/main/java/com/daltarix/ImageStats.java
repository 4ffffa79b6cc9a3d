/*
 * Hit counters: two public static totals that both caches update directly, and instance methods
 * that bump memory and disk hit counts stored statically and shared by every instance.
 */
package com.daltarix;

public class ImageStats {

    static int memoryHits;
    static int diskHits;

    static double loadTotal;
    public static double hitCount;
    public static double totalElapsedMs;

    public void recordMemoryHit() {
        memoryHits++;
    }

    public void recordDiskHit() {
        diskHits++;
    }
}
