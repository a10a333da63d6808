/*
 * Returns the package-visible name field, which stays null until code in this package sets it.
 */
package app.core;

public class NamedValue {
    String name;

    public String getName() {
        return name;
    }
}
