/*
 * Returns total device memory from the MemTotal line of /proc/meminfo, which is in kB, divided by
 * 1024; an I/O error yields 0.
 */
package com.brivazo.appmate.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemInfoReader {

    public static long getTotalMemory() {
        long memSize = 0;
        String memInfoPath = "/proc/meminfo";
        String memTotalLine;

        try {
            FileReader fr = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(fr, 8192);
            memTotalLine = reader.readLine();
            memTotalLine = memTotalLine.substring(memTotalLine.indexOf("MemTotal:"));
            reader.close();
            // Strips every non-digit, so "MemTotal: 3915992 kB" parses as 3915992, which the
            // method returns as 3824.
            memSize = Integer.parseInt(memTotalLine.replaceAll("\\D+", ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return memSize / 1024;
    }
}
