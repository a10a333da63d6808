package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdSize: a width and height in dp. */
public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int height;

    /** The stand-in's placeholder takes the width of its container, so only the height is kept. */
    public AdSize(int width, int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
