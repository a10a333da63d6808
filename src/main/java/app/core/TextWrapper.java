/*
 * Wraps one String set at construction and returned by getText, in a final class.
 */
package app.core;

public final class TextWrapper {
    private String text;

    public TextWrapper(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }
}
