package app.core;

public class ScanStageDoneEvent {
    int value;

    public ScanStageDoneEvent(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
