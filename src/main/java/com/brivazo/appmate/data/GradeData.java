package com.brivazo.appmate.data;

/**
 * One device grade of the server's "standard" list: the least memory and CPU frequency a device
 * needs for the grade, and the grade's limits (fractions).
 */
public class GradeData {

    public float total_mem;
    public float cpu_overclock;
    public Standard standard;

    public static class Standard {
        public float frame_lost;
        public float cpu;
        public float blockTime;
    }
}
