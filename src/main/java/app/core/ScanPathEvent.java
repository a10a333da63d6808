package app.core;

public final class ScanPathEvent {
    private String text;

    public ScanPathEvent(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }
}
