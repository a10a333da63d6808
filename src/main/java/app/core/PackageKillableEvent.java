package app.core;

public class PackageKillableEvent {
    private String text = "";
    public int count = 0;

    public PackageKillableEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
