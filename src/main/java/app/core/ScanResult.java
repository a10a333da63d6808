/*
 * Carries one result tagged by an int kind, in one of three shapes picked by the constructor: a
 * count, a label string, or a copied list. Fields a constructor leaves unset keep their defaults
 * of 0, empty string, false or null, so the kind tells which getter holds data.
 */
package app.core;

import com.ixvovia.lonly.staer.common.bean.RunningProcessBean;

import java.util.ArrayList;
import java.util.List;

public class ScanResult {
    private int count = 0;
    private String label = "";
    private boolean enabled = false;
    int kind = 0;
    List<RunningProcessBean> processes;
    List<String> names;

    public ScanResult(int count ,  int kind) {
        this.count = count;
        this.kind = kind;
    }

    /** Asks for the app whose package is label to be stopped, or (no label) the clipboard to be cleared. */
    public ScanResult(String label, int kind) {
        this.label = label;
        this.kind = kind;
    }

    /**
     * Copies items into processes for kind 1 or names for kind 3; any other kind, e.g. 2, keeps
     * only the kind and leaves both lists null. A null items throws NullPointerException from the
     * ArrayList copy for kinds 1 and 3.
     */
    public ScanResult(List items , int kind) {
        switch (kind) {
            case 1:
                this.processes = new ArrayList(items);
                break;
            case 3:
                this.names = new ArrayList(items);
                break;
            default:
                break;
        }
        this.kind = kind;
    }

    public final String getLabel() {
        return label;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller's changes show here; it is
     * null unless built with kind 1.
     */
    public final List<RunningProcessBean> getProcesses() {
        return processes;
    }

    public final int getKind() {
        return kind;
    }

    public final int getCount() {
        return count;
    }

    /**
     * Like getProcesses, this returns the live list, which is null unless built with kind 3.
     */
    public final List<String> getNames() {
        return names;
    }



    public final boolean isEnabled() {
        return enabled;
    }

}
