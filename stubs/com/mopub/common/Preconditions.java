package com.mopub.common;

/** Stand-in for MoPub's Preconditions. */
public final class Preconditions {

    public static void checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException("Parameter must not be null.");
        }
    }
}
