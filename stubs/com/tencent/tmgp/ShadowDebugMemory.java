// Stand-in for the device's per-process memory counters behind android.os.Debug.getMemoryInfo (native):
// a Robolectric shadow that reads this process's proportional set size from /proc/self.
package com.tencent.tmgp;

import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

@Implements(Debug.class)
public class ShadowDebugMemory extends ShadowDebug {
    @Implementation
    protected static void getMemoryInfo(Debug.MemoryInfo memoryInfo) {
        // This stub fills only otherPss, and with the resident size when smaps_rollup gives no
        // Pss; Android's getMemoryInfo fills the dalvik, native and other PSS fields.
        memoryInfo.otherPss = (int) readKb("/proc/self/smaps_rollup", "Pss:");
        if (memoryInfo.otherPss == 0) {
            memoryInfo.otherPss = (int) readKb("/proc/self/status", "VmRSS:");
        }
    }

    private static long readKb(String path, String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(key)) {
                    return Long.parseLong(line.replaceAll("[^0-9]", ""));
                }
            }
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
        return 0;
    }
}
