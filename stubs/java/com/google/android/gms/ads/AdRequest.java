/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): no network, no real ads. Every load
 * answers on the main looper, as the SDK answers asynchronously, with a blank ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
