/*
 * Formats byte counts for display in B, KB, MB or GB, with one decimal above bytes.
 */
package com.ixvovia.lonly.staer.common.util;

/**
 * Formats a size in bytes for display: {@link #formatSize(long)} gives the number in the unit that
 * {@link #sizeUnitIndex(long)} picks (0 B, 1 KB, 2 MB, 3 GB), so a screen can show the unit apart;
 * {@link #formatSizeWithUnit(long)} gives both.
 */
public class SizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    public static int sizeUnitIndex(long size) {
        int index = 0;
        // Divides by 1024 until the value drops below 1024 or the unit reaches GB: 1,572,864
        // becomes 1,536, then 1, so the index is 2 (MB); larger sizes stay in GB, and negative
        // sizes stay at 0.
        while (size >= 1024 && index < UNITS.length - 1) {
            size /= 1024;
            index++;
        }
        return index;
    }

    public static String formatSize(long size) {
        int index = sizeUnitIndex(size);
        if (index == 0) {
            return String.valueOf(size);
        }
        // Divides the exact size, not the truncated quotient: 1,572,864 / 1024² = 1.5, printed as
        // 1.5 with the default locale's decimal mark.
        return String.format("%.1f", size / Math.pow(1024, index));
    }

    public static String formatSizeWithUnit(long size) {
        return formatSize(size) + " " + UNITS[sizeUnitIndex(size)];
    }
}
