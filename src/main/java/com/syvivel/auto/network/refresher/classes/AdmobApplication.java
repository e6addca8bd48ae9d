/*
 * Application object that sets up Prefs and serves every screen's interstitial, banner and native
 * ads. Screens reach it through the static admobApp. Each display method first checks ProVersion,
 * the remembered purchase flag: when it is set, it hides the slot and requests nothing. Otherwise
 * it loads the ad and shows the slot only once the load succeeds. The interstitial and native ad
 * are held in fields between calls, so a later show or destroy can act on them.
 */
package com.syvivel.auto.network.refresher.classes;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.pixplicity.easyprefs.library.Prefs;
import com.syvivel.auto.network.refresher.R;

/**
 * The application object: sets up Prefs and holds the ads every screen shows. Once the remove-ads
 * purchase is remembered (ProVersion), no ad is requested and the ad slots are hidden.
 */
public class AdmobApplication extends Application {

    /**
     * Set in onCreate, so it is available to any code running after the application starts.
     */
    public static AdmobApplication admobApp;
    /**
     * Read from resources in onCreate; purchase checks compare product ids against it.
     */
    public static String Appinapp_product_code;
    /**
     * Prefs key under which the remove-ads purchase is remembered.
     */
    public static String purchased = "purchased";

    /**
     * Replaced by each createWallAd call; a listener attached to an older instance is not carried
     * over.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * The banner created last; NativeBannerPause acts on it.
     */
    private AdView bannerView;
    /**
     * The native ad currently bound to a view, kept so it can be destroyed before a new one
     * replaces it.
     */
    private UnifiedNativeAd nativeAd;

    @Override
    public void onCreate() {
        super.onCreate();
        admobApp = this;
        Appinapp_product_code = getString(R.string.inapp_product_id);
        // Must run before any Prefs read, ProVersion included; the prefs file is named after the
        // package.
        new Prefs.Builder().setContext(this).setPrefsName(getPackageName()).build();
    }

    /**
     * False until the purchased key has been stored as true.
     */
    public boolean ProVersion() {
        return Prefs.getBoolean(purchased, false);
    }

    /**
     * Always leaves a fresh interstitial in mInterstitialAd, so callers can attach a listener;
     * it is loaded only without the purchase.
     */
    public void createWallAd(Activity activity, ConsentSDK consentSdk) {
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        if (!ProVersion()) {
            mInterstitialAd.loadAd(ConsentSDK.getAdRequest(activity));
        }
    }

    /**
     * False before the first createWallAd and while a load is pending or has failed.
     */
    public boolean isAdLoaded() {
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    /**
     * Does nothing when no ad is loaded, so callers may call it without checking first.
     */
    public void displayLoadedAd() {
        if (isAdLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * With the purchase remembered, the slot is hidden and no request is made.
     */
    public void displayBannerLoadedAd(Activity activity, final RelativeLayout adLayout, ConsentSDK consentSdk) {
        if (ProVersion()) {
            HideAd(adLayout);
            return;
        }
        // A new AdView is built on every call; removeAllViews below keeps only one banner in the
        // slot.
        bannerView = new AdView(activity);
        bannerView.setAdSize(AdSize.BANNER);
        bannerView.setAdUnitId(getString(R.string.admob_banner_id));
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The slot becomes visible only after a successful load, so a failed load leaves
                // it hidden.
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                HideAd(adLayout);
            }
        });
        adLayout.removeAllViews();
        adLayout.addView(bannerView);
        bannerView.loadAd(ConsentSDK.getAdRequest(activity));
    }

    /**
     * Loads a native ad and, once it arrives, binds it to adView and puts that into frame.
     */
    public void displayNativeBannerLoadedAd(Activity activity, final FrameLayout frame, final RelativeLayout adLayout,
                                            final UnifiedNativeAdView adView, ConsentSDK consentSdk) {
        // Same purchase check as for the banner, so no native request is made after a purchase.
        if (ProVersion()) {
            HideAd(adLayout);
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(activity, getString(R.string.admob_native_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        // Destroys the previously held native ad before the new one takes its
                        // place.
                        NativeBannerDestroy();
                        nativeAd = ad;
                        adView.setNativeAd(ad);
                        frame.removeAllViews();
                        // adView is moved into frame only after it holds the ad, so an empty
                        // template is never shown.
                        frame.addView(adView);
                        adLayout.setVisibility(View.VISIBLE);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failed load hides the whole slot, layout and frame together.
                        HideAd(adLayout);
                    }
                })
                .build();
        adLoader.loadAd(ConsentSDK.getAdRequest(activity));
    }

    public void NativeBannerPause() {
        // Does nothing until a banner has been created.
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    public void NativeBannerDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            // Cleared so a second call does not destroy the same ad again.
            nativeAd = null;
        }
    }

    public void HideAd(RelativeLayout adLayout) {
        adLayout.setVisibility(View.GONE);
    }
}
