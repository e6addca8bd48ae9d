/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): no network, no real ads. Every load
 * answers on the main looper, as the SDK answers asynchronously, with a blank ad.
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
