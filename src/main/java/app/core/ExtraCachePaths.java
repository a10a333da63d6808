/*
 * Supplies fixed scan additions as fresh collections on every call, so a caller may change what it
 * gets without affecting later calls.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Built-in additions to the scan rule data: folders (relative to a storage root) where downloaded
 * APKs gather, and the folder words that mark files kept on purpose (listed, but unchecked).
 */
public final class ExtraCachePaths {

    public static List<String> getExtraPaths() {
        List<String> paths = new ArrayList<String>();
        paths.add("/Download");
        paths.add("/bluetooth");
        return paths;
    }

    public static String[] getKeepWords() {
        return new String[] {"backup", "keep"};
    }
}
