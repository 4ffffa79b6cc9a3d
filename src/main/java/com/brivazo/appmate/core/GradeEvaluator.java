/*
 * Holds device-dependent thresholds for CPU usage and dropped frames and answers whether a
 * measured value is within them. setGrades stores a grade list and picks the first entry whose
 * memory and CPU frequency limits the device meets, or else the last entry. Until a grade is
 * applied, or when the CPU frequency cannot be parsed, every check passes. Standards are stored as
 * fractions and compared against percentages.
 */
package com.brivazo.appmate.core;

import com.brivazo.appmate.data.GradeData;
import com.brivazo.appmate.util.CpuFreqReader;
import com.brivazo.appmate.util.MemInfoReader;

import java.util.List;

public class GradeEvaluator {
    private static GradeEvaluator instance;

    private List<GradeData> grades;
    private float frameLost = 0;
    private float cpuStandard = 0;
    private float blockTime = 0;
    private boolean hasGrade = false;

    private GradeEvaluator() { }

    public float getCpuStandard() {
        // Rounds to three decimals, so 0.12345 becomes 0.123.
        return (float)( Math.round(cpuStandard* 1000)/1000.0);
    }

    public float getFrameLostStandard() {
        frameLost = (float)( Math.round(frameLost* 1000)/1000.0);
        return frameLost;
    }

    public static GradeEvaluator getInstance() {
        if (instance == null) {
            synchronized (GradeEvaluator.class) {
                if (instance == null) {
                    instance = new GradeEvaluator();
                }
            }
        }
        return instance;
    }

    public void setGrades(List<GradeData> grades) {
        this.grades = grades;
        applyGrade();
    }

    private void applyGrade() {
        if (grades == null) {
            return;
        }

        String cpuFreqStr =  CpuFreqReader.getMaxCpuFreq();
        int cpuFreq = 0;
        try {
            // A non-numeric reading such as "N/A" throws here and sets hasGrade false, so the
            // checks pass.
            cpuFreq = Integer.parseInt(cpuFreqStr) / 1024;
        } catch (Exception e) {
            hasGrade = false;
            return;
        }
        long totalMem = MemInfoReader.getTotalMemory();
        for (int i = 0; i < grades.size(); i++) {
            // An entry is skipped unless total memory reaches total_mem * 1000 and the divided
            // frequency reaches cpu_overclock * 1000; list order decides which matching entry
            // wins.
            if (!(totalMem >= grades.get(i).total_mem * 1000f) || !(cpuFreq >= grades.get(i).cpu_overclock * 1000f)) {
                continue;
            }
            frameLost = grades.get(i).standard.frame_lost;
            cpuStandard = grades.get(i).standard.cpu;
            blockTime = grades.get(i).standard.blockTime;
            hasGrade = true;
            return;
        }
        // no grade matched: fall back to the last one
        frameLost = grades.get(grades.size() - 1).standard.frame_lost;
        cpuStandard = grades.get(grades.size() - 1).standard.cpu;
        blockTime = grades.get(grades.size() - 1).standard.blockTime;
        hasGrade = true;
    }

    boolean isCpuWithin(float cpu) {
        if (!hasGrade) {
            return true;
        }
        // The standard is a fraction, so 0.8 allows CPU readings below 80.
        return cpu < cpuStandard * 100;
    }

    boolean isFrameLostWithin(float frameLost) {
        if (!hasGrade) {
            return true;
        }
        return frameLost < this.frameLost * 100;
    }
}
