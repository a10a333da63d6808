/*
 * Holds text fixed at construction, read by getText, plus a public mutable count.
 */
package app.core;

public class TextItem {
    private String text = "";
    public int count = 0;

    public TextItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
