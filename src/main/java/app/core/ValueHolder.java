/*
 * Holds one String fixed at construction and read through getValue, with no setter to change it.
 */
package app.core;

/**
 * 类描述：实现返回值
**/

public class ValueHolder {
    private String value = "";

    public ValueHolder(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

}
