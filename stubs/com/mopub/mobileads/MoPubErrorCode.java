package com.mopub.mobileads;

/** Stand-in for MoPub's MoPubErrorCode (the codes the stand-in answers with). */
public enum MoPubErrorCode {
    NO_FILL
}
