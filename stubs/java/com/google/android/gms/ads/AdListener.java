/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): no network, no real ads. Every load
 * answers on the main looper, as the SDK answers asynchronously, with a blank ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
