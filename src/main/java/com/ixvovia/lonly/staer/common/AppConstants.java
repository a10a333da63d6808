/*
 * Constants the app reads at class load, each passed through StringDecoder.decode.
 */
package com.ixvovia.lonly.staer.common;

import app.core.StringDecoder;

public class AppConstants {
    public static final String gaTrackingId = StringDecoder.decode("");
    public static final String feedbackEmail = StringDecoder.decode("");
}
