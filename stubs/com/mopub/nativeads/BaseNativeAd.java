package com.mopub.nativeads;

/** Stand-in for MoPub's BaseNativeAd: the data a renderer binds. */
public abstract class BaseNativeAd {
}
