/*
 * Reads cpu0's maximum frequency by running cat on the sysfs file and collecting its output as a
 * trimmed string. Returns "N/A" if starting the process or reading it throws an IOException, and
 * an empty string when nothing is read.
 */
package com.brivazo.appmate.util;

import java.io.IOException;
import java.io.InputStream;

public class CpuFreqReader {
    public static String getMaxCpuFreq() {
        String result = "";
        try {
            String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            ProcessBuilder buildCommand = new ProcessBuilder(args);
            Process process = buildCommand.start();
            InputStream in = process.getInputStream();
            try {
                byte[] re = new byte[24];
                while(in.read(re) != -1) {
                    result = result + new String(re);
                }
            } finally {
                // The finally block closes the stream and destroys the process even when a read
                // throws.
                in.close();
                process.destroy();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            result = "N/A";
        }
        return result.trim();
    }
}
