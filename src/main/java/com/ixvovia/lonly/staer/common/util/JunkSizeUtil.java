/*
 * Sums the sizes of a category group's children and formats the total, or returns the given text
 * unchanged.
 */
package com.ixvovia.lonly.staer.common.util;

import android.content.Context;

import com.ixvovia.lonly.staer.junk.model.BaseJunk;
import com.ixvovia.lonly.staer.junk.model.JunkCategory;
import com.ixvovia.lonly.staer.junk.model.JunkCategoryGroup;
import com.ixvovia.lonly.staer.junk.model.JunkItem;

public class JunkSizeUtil {
    public static String formatJunkSize(JunkCategoryGroup junkGroup, String content, Context context) {
        // The cast throws if the item is another type; a null item leaves content as passed in.
        JunkCategory category = (JunkCategory) junkGroup.getItem();
        if (category != null) {
            long total = 0;
            // Each child's item must be a JunkItem; with no children the total stays 0 and a
            // formatted zero is returned.
            for (BaseJunk junk : junkGroup.children) {
                total += ((JunkItem) junk.getItem()).size;
            }
            content = FormatUtil.formatSize(context, total);
        }
        return content;
    }
}
