/*
 * Answers whether a format number is one of 28, 29, 30, 31 or 32. The static list is filled on the
 * first call, when it is still empty; for example, isSupportedType(30) is true and 27 is false.
 */
package app.core;

import java.util.ArrayList;

public class AdTypeSet {

    private static final ArrayList<Integer> typeIds = new ArrayList<Integer>();

    public static boolean isSupportedType(int format) {
        if (typeIds.size() == 0) {
            typeIds.add(28);
            typeIds.add(29);
            typeIds.add(30);
            typeIds.add(31);
            typeIds.add(32);
        }
        return typeIds.contains(format);
    }
}
