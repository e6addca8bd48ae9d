/*
 * Home screen with two navigation rows, a notification toggle and a back control; each navigation
 * first shows a loaded interstitial and continues when that ad closes. A navigation records its
 * target in currentScreen and calls ShowAd, which either defers BackScreen to the ad's close or
 * calls it at once; BackScreen then opens the refresh functions screen, opens current network
 * info, or finishes. The toggle stores its state through PreferenceValues under the NOTIFICATION
 * key and starts or stops Network_Service to match. onCreate also writes a first-run preference
 * and registers ConnectionChangeReceiver for connectivity changes; onResume loads ads through the
 * static AdmobApplication.admobApp.
 */
package com.syvivel.auto.network.refresher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.syvivel.auto.network.refresher.R;
import com.syvivel.auto.network.refresher.classes.AdmobApplication;
import com.syvivel.auto.network.refresher.classes.ConsentSDKInit;
import com.syvivel.auto.network.refresher.classes.InternetConnection;
import com.syvivel.auto.network.refresher.classes.PreferenceValues;
import com.syvivel.auto.network.refresher.services.ConnectionChangeReceiver;
import com.syvivel.auto.network.refresher.services.Network_Service;

public class NetworkRefresh_HomeActivity extends AppCompatActivity {

    RelativeLayout refreshLayout, statisticsLayout;

    ImageView notificationImage;
    boolean notificationOn = false;
    RelativeLayout backLayout;
    /**
     * Navigation target read by BackScreen: 0 finishes, 1 opens refresh functions, 2 opens current
     * network info; any other value does nothing.
     */
    int currentScreen;
public static Activity home_activity;
    /**
     * Forward targets slide in from the right; finishing slides out to the right.
     */
    private void BackScreen() {

        switch (currentScreen) {
            case 1:
                Intent intent1 = new Intent(this, RefreshFunctionsActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case 2:
                Intent intent2 = new Intent(this, CurrentNetworkInfo_Activity.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case 0:
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
        }
    }

    private void CurrentNetworkInfoScreen() {
        currentScreen = 2;
        ShowAd();

    }

    private void RefreshScreen() {
        currentScreen = 1;
        ShowAd();
    }

    /**
     * Inflates the layout, then brings the service in line with the stored preference before
     * wiring listeners. An enabled preference starts Network_Service on every creation, and a
     * disabled one stops it.
     */
    private void SetView() {
        setContentView(R.layout.activity_network_refresh_home);

        refreshLayout = findViewById(R.id.home_rel_refresh);
        statisticsLayout = findViewById(R.id.home_rel_statistics);
        notificationImage = findViewById(R.id.setting_img_notification);
        backLayout = findViewById(R.id.back_rel);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        notificationOn = PreferenceValues.getNotificationServiceOnOff("NOTIFICATION", this);

        if (notificationOn) {
            notificationImage.setBackgroundResource(R.drawable.btn_check);
            Intent intent = new Intent(this, Network_Service.class);
            startService(intent);
        } else {
            notificationImage.setBackgroundResource(R.drawable.btn_uncheck);
            Intent intent = new Intent(this, Network_Service.class);
            stopService(intent);
        }


        notificationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Rereads the stored value rather than trusting the field, then flips it: true
                // becomes false and stops the service, false becomes true and starts it.
                notificationOn = PreferenceValues.getNotificationServiceOnOff("NOTIFICATION", NetworkRefresh_HomeActivity.this);

                if (notificationOn) {
                    notificationImage.setBackgroundResource(R.drawable.btn_uncheck);
                    PreferenceValues.setNotificationServiceOnOff("NOTIFICATION", false, NetworkRefresh_HomeActivity.this);

                    Intent intent = new Intent(NetworkRefresh_HomeActivity.this, Network_Service.class);
                    stopService(intent);
                } else {
                    notificationImage.setBackgroundResource(R.drawable.btn_check);
                    PreferenceValues.setNotificationServiceOnOff("NOTIFICATION", true, NetworkRefresh_HomeActivity.this);

                    Intent intent = new Intent(NetworkRefresh_HomeActivity.this, Network_Service.class);
                    startService(intent);
                }


            }
        });


        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefreshScreen();
            }
        });

        statisticsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrentNetworkInfoScreen();
            }
        });

    }

    /**
     * When an interstitial is loaded, shows it and runs BackScreen from onAdClosed, so navigation
     * waits for the ad to close; otherwise navigates at once. Callers must set currentScreen
     * before calling it.
     */
    private void ShowAd() {
        if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isAdLoaded()) {
            AdmobApplication.admobApp.displayLoadedAd();
            AdmobApplication.admobApp.mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    BackScreen();
                }
            });
        } else {
            BackScreen();
        }
    }

    private void loadInterstitial(ConsentSDK consentSdk) {

        AdmobApplication.admobApp.createWallAd(this, consentSdk);
    }

    private void loadNativeBanner(ConsentSDK sdk) {
        UnifiedNativeAdView unifiedNativeAdViewBanner = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
        AdmobApplication.admobApp.displayNativeBannerLoadedAd(this, (FrameLayout) findViewById(R.id.adnative_banner_view), (RelativeLayout) findViewById(R.id.adbanner_view), unifiedNativeAdViewBanner, sdk);

    }

    /**
     * Writes first=yes to the refresh preferences, then registers a new ConnectionChangeReceiver
     * for CONNECTIVITY_ACTION on this activity; each onCreate registers another instance.
     */
    public void RegisterReceiver() {
        SharedPreferences.Editor editor = getSharedPreferences("refresh", MODE_PRIVATE).edit();
        editor.putString("first", "yes");
        editor.apply();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ConnectionChangeReceiver receiver = new ConnectionChangeReceiver();
        this.registerReceiver(receiver, filter);

    }

    /**
     * Sets target 0 after the default back handling, so ShowAd ends in finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        currentScreen = 0;
        ShowAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
        RegisterReceiver();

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
        // Refreshes the static application reference used by ShowAd, the ad loaders and the
        // lifecycle calls.
        AdmobApplication.admobApp = (AdmobApplication) getApplication();

        // Online, consent is checked before the banner and interstitial load; offline, the banner
        // container is hidden instead.
        if (InternetConnection.isOnline(this)) {

            final ConsentSDK consentSdk = ConsentSDKInit.ConsentSDKinit(this);
            consentSdk.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {

                    loadNativeBanner(consentSdk);
                    loadInterstitial(consentSdk);

                }
            });
        } else {
            AdmobApplication.admobApp.HideAd((RelativeLayout) findViewById(R.id.adbanner_view));
        }
    }
}
