/*
 * Gives three memory figures as longs: a total read from the first line of a text file, the
 * available memory from the activity manager, and the proportional set size of one process.
 */
package com.ixvovia.lonly.staer.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import app.core.StringDecoder;

import java.io.BufferedReader;
import java.io.FileReader;

public class MemoryInfoUtil {
    public static long getTotalMemory() {
        long totalSize = 0;

        try (FileReader fileReader = new FileReader(StringDecoder.decode(""));
             BufferedReader bufferedReader = new BufferedReader(fileReader, 8192)) {

            // Takes the field at index 1 of the first line and multiplies it by 1024, so 2048
            // becomes 2097152. Any read or parse failure leaves 0.
            totalSize = Long.parseLong(bufferedReader.readLine().split("")[1]) * 1024;

        } catch (Exception e) {
        } catch (OutOfMemoryError er) {
            er.printStackTrace();
        }

        return totalSize;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(StringDecoder.decode(""));
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    public static long getProcessPss(Context context, int pid) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(StringDecoder.decode(""));
        int[] pids = new int[1];
        pids[0] = pid;
        Debug.MemoryInfo memoryInfos[] = mActivityManager.getProcessMemoryInfo(pids);
        long pss = 0;
        if (null != memoryInfos && memoryInfos.length > 0) {
            // getTotalPss reports kilobytes, so multiplying by 1024 turns 150 into 153600 bytes.
            // When no info comes back, the result stays 0.
            pss = memoryInfos[0].getTotalPss() * 1024;
        }
        return pss;
    }
}
