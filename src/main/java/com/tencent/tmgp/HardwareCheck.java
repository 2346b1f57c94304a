/*
 * Reads CPU and memory facts from sysfs and /proc. getCpuFrequency walks cpu0 up to the count from
 * getNumCores and keeps the largest cpuinfo_max_freq, while getTotalRAM scans /proc/meminfo. Read
 * and parse failures are printed or skipped, not thrown.
 */
package com.tencent.tmgp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Hardware facts read from the device files: core count, the highest CPU frequency (kHz) and the
 * total RAM (KB). A fact whose file is missing reads as 0, or for the cores as the runtime's count.
 */
public class HardwareCheck {
    private static final String CPU_DIR = "/sys/devices/system/cpu/";
    private static final String MAX_FREQ = "/cpufreq/cpuinfo_max_freq";

    public static int getNumCores() {
        File[] cpus = new File(CPU_DIR).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Only "cpu" followed by digits counts, so entries such as cpufreq or cpuidle are
                // left out.
                return Pattern.matches("cpu[0-9]+", file.getName());
            }
        });
        // listFiles gives null when the directory can't be read.
        if (cpus == null || cpus.length == 0) {
            return Runtime.getRuntime().availableProcessors();
        }
        return cpus.length;
    }

    public static long getCpuFrequency() {
        long max = 0;
        for (int i = 0; i < getNumCores(); i++) {
            // A core whose file can't be read gives null and is skipped, so with no readable file
            // the result stays 0.
            String line = readFirstLine(CPU_DIR + "cpu" + i + MAX_FREQ);
            if (line != null) {
                try {
                    max = Math.max(max, Long.parseLong(line.trim()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return max;
    }

    public static long getTotalRAM() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Every non-digit is dropped, e.g. "MemTotal:  3801234 kB" becomes 3801234.
                    return Long.parseLong(line.replaceAll("[^0-9]", ""));
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static String readFirstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
