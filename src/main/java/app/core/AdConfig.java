/*
 * Holds the application context and thirteen string constants. Each constant is decoded once, when
 * the class is first initialized, and is then shared by every reader.
 */
package app.core;

import android.content.Context;

public class AdConfig {
    /**
     * Set by AdSdkInitializer.init to the application context. It stays null until that call runs.
     */
    public static Context context = null;
    public static final String firstValue = StringDecoder.decode("");
    public static final String secondValue = StringDecoder.decode("");
    public static final String thirdValue = StringDecoder.decode("");
    public static final String fourthValue = StringDecoder.decode("");
    public static final String fifthValue = StringDecoder.decode("");
    public static final String sixthValue = StringDecoder.decode("");
    public static final String seventhValue = StringDecoder.decode("");
    public static final String eighthValue = StringDecoder.decode("");
    public static final String ninthValue = StringDecoder.decode("");
    public static final String tenthValue = StringDecoder.decode("");
    public static final String eleventhValue = StringDecoder.decode("");
    public static final String twelfthValue = StringDecoder.decode("");
    public static final String thirteenthValue = StringDecoder.decode("");
}
