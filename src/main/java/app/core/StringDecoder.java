/*
 * Static entry point that callers wrap their encoded literals in, as AppConstants does for its
 * fields.
 */
package app.core;

/**
 * The project's hidden strings pass through here. Decoding is not part of this build:
 * {@link #decode(String)} hands back what it is given.
 */
public class StringDecoder {

    public static String decode(String value) {
        return value;
    }
}
