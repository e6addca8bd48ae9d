/*
 * Shows the screen reached after a refresh cycle and ties the shared native banner ad to this
 * screen's lifecycle through the application object. onResume reloads the application reference.
 * When online, it runs a consent check before loading the banner; when offline, it hides the ad
 * container. onPause and onDestroy pause and destroy the banner. A back press relaunches
 * StartActivity in a cleared task.
 */
package com.syvivel.auto.network.refresher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.syvivel.auto.network.refresher.R;
import com.syvivel.auto.network.refresher.classes.AdmobApplication;
import com.syvivel.auto.network.refresher.classes.ConsentSDKInit;
import com.syvivel.auto.network.refresher.classes.InternetConnection;

public class NetworkRenewDone extends AppCompatActivity {

    /**
     * Set in onCreate to the newest instance and never cleared here, so it keeps pointing at the
     * last created screen.
     */
    public static Activity refresh_done_activity;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh_done);

        refresh_done_activity = this;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent startMain = new Intent(NetworkRenewDone.this, StartActivity.class);

        // NEW_TASK with CLEAR_TASK drops the existing task, so the earlier refresh screens are not
        // left beneath StartActivity.
        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startMain);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AdmobApplication.admobApp.NativeBannerDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        AdmobApplication.admobApp.NativeBannerPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The reference is set again on every resume, before any ad call; onPause and onDestroy
        // use it.
        AdmobApplication.admobApp = (AdmobApplication) getApplication();
        if (InternetConnection.isOnline(this)) {
            final ConsentSDK sdk = ConsentSDKInit.ConsentSDKinit(this);
            sdk.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean b) {
                    // The consent answer b is not consulted, so the banner is requested whichever
                    // way the check ends.
                    loadNativeBanner(sdk);
                }
            });
        } else {
            AdmobApplication.admobApp.HideAd((RelativeLayout)findViewById(R.id.adbanner_view));
        }
    }

    private void loadNativeBanner(ConsentSDK sdk) {
        // The view is inflated without a parent; displayNativeBannerLoadedAd gets it together with
        // the two containers to fill or show.
        UnifiedNativeAdView unifiedNativeAdViewBanner = (UnifiedNativeAdView)getLayoutInflater().inflate(R.layout.native_ad_unified, null);
        AdmobApplication.admobApp.displayNativeBannerLoadedAd(this, (FrameLayout) findViewById(R.id.adnative_banner_view), (RelativeLayout)findViewById(R.id.adbanner_view), unifiedNativeAdViewBanner, sdk);
    }

}
