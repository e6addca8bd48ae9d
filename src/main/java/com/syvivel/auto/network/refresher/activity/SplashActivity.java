/*
 * Shows a splash screen, requests a set of runtime permissions and then moves on to StartActivity.
 * When the device is online it first runs a consent check and tries to show an interstitial ad;
 * when offline it simply waits three seconds. The waitingForAd flag is shared by the ad listener
 * and two delayed fallbacks (three seconds after a load failure, fifteen seconds overall).
 * Whichever path runs first clears the flag, so the later ones skip navigation.
 */
package com.syvivel.auto.network.refresher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.syvivel.auto.network.refresher.R;
import com.syvivel.auto.network.refresher.classes.AdmobApplication;
import com.syvivel.auto.network.refresher.classes.ConsentSDKInit;
import com.syvivel.auto.network.refresher.classes.InternetConnection;

import java.util.List;

public class SplashActivity extends AppCompatActivity {

    private AdmobApplication admobApp;
    /**
     * Set true when an ad request starts and cleared by goToAppMain, so only the first of
     * ad-loaded, load-failure or timeout opens StartActivity.
     */
    boolean waitingForAd = false;
    ConsentSDK consentSdk;

    private void LoadAd(ConsentSDK sdk) {
        admobApp = (AdmobApplication) getApplication();
        this.admobApp.createWallAd(this, sdk);
        this.waitingForAd = true;
        admobApp.displayLoadedAd();

        // The listener goes on the application's shared interstitial, so these callbacks arrive
        // after this method returns.
        this.admobApp.mInterstitialAd.setAdListener(new AdListener() {
            // On the successful path the splash is not finished on load; it is finished here once
            // the user closes the ad.
            public void onAdClosed() {
                SplashActivity.this.finish();
            }

            // Waits three seconds after a failed load, then opens the main screen unless the
            // timeout or a load already did.
            public void onAdFailedToLoad(int errorCode) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (SplashActivity.this.waitingForAd) {
                            SplashActivity.this.goToAppMain(true);
                        }
                    }
                }, 3000);
            }

            public void onAdLoaded() {
                // Checking waitingForAd keeps a load that arrives after the 15-second fallback
                // from starting StartActivity a second time.
                if (SplashActivity.this.admobApp.isAdLoaded() && SplashActivity.this.waitingForAd) {
                    SplashActivity.this.waitingForAd = false;
                    // Passing false leaves the splash open under the ad, to be finished in
                    // onAdClosed.
                    SplashActivity.this.goToAppMain(false);
                    SplashActivity.this.admobApp.displayLoadedAd();
                    // Zero resources turn off the activity transition animation.
                    SplashActivity.this.overridePendingTransition(0, 0);
                }
            }
        });
    }

    /**
     * fromFail true finishes the splash at once; false defers that to the ad being closed.
     */
    private void goToAppMain(boolean fromFail) {
        waitingForAd = false;
        startActivity(new Intent(getApplicationContext(), StartActivity.class));
        if (fromFail) {
            finish();
        }
    }

    private void goToMainwithad() {
        //Normal admob mobile ads
        // Fall back to the main screen if no ad has been shown after 15 seconds
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (SplashActivity.this.waitingForAd) {
                    SplashActivity.this.goToAppMain(true);
                }
            }
        }, 15000);
        LoadAd(consentSdk);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back from the splash exits the app entirely: the task is moved back, the activity
        // finished and the process ended.
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // check() starts the request, and both listener callbacks take the same next steps.
        TedPermission.with(this).setPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.CHANGE_NETWORK_STATE", "android.permission.READ_PHONE_STATE").setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionDenied(List<String> list) {
                Log.e("Permission:", "Permission Granted!");
                if (InternetConnection.isOnline(SplashActivity.this)) {
                    // The consent result is ignored; either answer continues to the ad path.
                    consentSdk = ConsentSDKInit.ConsentSDKinit(SplashActivity.this);
                    consentSdk.checkConsent(new ConsentSDK.ConsentCallback() {
                        public void onResult(boolean isConsentGiven) {
                            goToMainwithad();
                        }
                    });
                } else {
                    // Offline there is no consent or ad step; after three seconds StartActivity
                    // opens and the splash finishes.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            goToAppMain(true);
                        }
                    }, 3000);
                }
            }

            @Override
            public void onPermissionGranted() {
                Log.e("Permission:", "Permission Granted!");
                if (InternetConnection.isOnline(SplashActivity.this)) {
                    consentSdk = ConsentSDKInit.ConsentSDKinit(SplashActivity.this);
                    consentSdk.checkConsent(new ConsentSDK.ConsentCallback() {
                        public void onResult(boolean isConsentGiven) {
                            goToMainwithad();
                        }
                    });
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            goToAppMain(true);
                        }
                    }, 3000);
                }
            }

        }).check();
    }
}
