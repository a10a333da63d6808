/*
 * Wraps one mutable String behind final getter and setter; the text stays null until setText is
 * called.
 */
package app.core;

/**
 * 类描述：实现类似C#的Property功能的浅代码
**/
public class TextHolder {

    public TextHolder() {
    }

    private boolean ready = false;

    private String text;

    public final String getText() {
        return text;
    }

    public final void setText(String value) {
        text = value;
    }

}
