/*
 * Declares an empty public class with nothing inside it.
 */
package app.core;

public class Spacer {
}
