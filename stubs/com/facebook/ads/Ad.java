package com.facebook.ads;

/** Stand-in for Facebook Audience Network's Ad: what the listener's callbacks name. */
public interface Ad {
}
