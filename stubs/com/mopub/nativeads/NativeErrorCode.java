package com.mopub.nativeads;

/** Stand-in for MoPub's NativeErrorCode (the codes the stand-in answers with). */
public enum NativeErrorCode {
    NETWORK_NO_FILL,
    NATIVE_RENDERER_CONFIGURATION_ERROR
}
