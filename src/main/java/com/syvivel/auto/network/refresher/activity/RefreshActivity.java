/*
 * Runs one network refresh cycle as soon as it is created. RefreshNow switches the radio through
 * reflection, briefly turns Wi-Fi off and on if it was up, cycles mobile data, and then listens
 * for signal strength while timed tasks wait on a main-thread Handler. A usable signal reading
 * cancels the pending tasks and schedules the success task 7 s later. With no such reading, the 70
 * s failure task runs instead and may show an interstitial first. Both paths end by opening
 * NetworkRenewDone, and ToggleAeroOffRunnable reverses the radio change after 9 s. onResume loads
 * ads after a consent check.
 */
package com.syvivel.auto.network.refresher.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.syvivel.auto.network.refresher.R;
import com.syvivel.auto.network.refresher.classes.AdmobApplication;
import com.syvivel.auto.network.refresher.classes.ConsentSDKInit;
import com.syvivel.auto.network.refresher.classes.InternetConnection;
import com.syvivel.auto.network.refresher.classes.PreferenceValues;
import com.syvivel.auto.network.refresher.services.MyNetwork_Service_Reset;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RefreshActivity extends AppCompatActivity {

    /**
     * Incremented twice per RefreshNow, once there and once in toggleData; nothing in this class
     * reads it.
     */
    int refreshCount = 0;
    /**
     * Filled from the "NOTIFICATION" preference at the end of RefreshNow.
     */
    boolean notificationEnabled = false;
    /**
     * Receives the ConnectivityManager's private service object when
     * setMobileDataEnabledGingerplus runs.
     */
    Object connectionService ;
    Handler handler;
    private TelephonyManager mTelManager;
    /**
     * Every task here is posted on handler. Any of them can be cancelled together through
     * removeAllCallbacks, except mToggleRef, which that method does not touch.
     */
    private Runnable mToggleRef, mUpdatefindingTask, mUpdategettingTask, mUpdatelatTask, mUpdatestopTask, mUpdatesettingTask, mUpdatelastTask, mUpdatelastfailedTask;
    PhoneStateListener phoneStateListener;
    LottieAnimationView refreshAnimationView;
    Animation.AnimationListener animationListener;
    Runnable stopAnimationRunnable;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh);

        connectionService = null;

        // All three callbacks are empty; playRotationAnimation attaches this listener to the
        // loaded rotation animation.
        animationListener = new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation animation) {

            }
        };

        refreshAnimationView = (LottieAnimationView) findViewById(R.id.refresh_lotti_refresh);

        stoprun = new StopRunRunnable();
        phoneStateListener = new AndroidPhoneStateListener();
        mToggleRef = new ToggleAeroOffRunnable();
        mUpdatestopTask = new UpdateStopRunnable();
        mUpdatefindingTask = new UpdateFindingRunnable();
        mUpdategettingTask = new UpdateGettingRunnable();
        mUpdatesettingTask = new UpdateSettingRunnable();
        mUpdatelatTask = new UpdateLatRunnable();
        // Created on the main thread, so every posted task, including the UI and telephony calls
        // inside them, runs on the main thread.
        handler = new Handler();

        //get telephony manager.(for signal strength)
        mTelManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Failure path: it runs 70 s after RefreshNow unless a good signal reading has already
        // removed it through removeAllCallbacks. It stops listening and drops all pending tasks
        // before leaving the screen.
        mUpdatelastfailedTask = new Runnable() {

            public void run() {

                stopLoadingAnimation();
                handler.removeCallbacks(mUpdatelatTask);
                mTelManager.listen(phoneStateListener,
                        PhoneStateListener.LISTEN_NONE);
                Log.e("completed", "done1");
                handler.removeCallbacks(mUpdatelastfailedTask);
                removeAllCallbacks();

                // If the application reference is unset or no ad is ready, the done screen opens
                // at once; otherwise it opens only when the shown ad is closed.
                if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isAdLoaded()) {
                    AdmobApplication.admobApp.displayLoadedAd();
                    // The listener is replaced after displayLoadedAd, and closing the interstitial
                    // is what triggers the navigation.
                    AdmobApplication.admobApp.mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            NetworkRenewDone();
                        }
                    });
                } else {
                    NetworkRenewDone();
                }

            }
        };

        // The cycle starts inside onCreate. When mobile data is up, toggleData sleeps 2 s on this
        // thread, so onCreate returns only after that pause.
        RefreshNow();

        // Assigned after RefreshNow, but only StopAnimation posts it, and that runs from tasks due
        // seconds later, so the field is set by then. Its run only removes its own pending copies.
        stopAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(stopAnimationRunnable);
            }
        };

        //load ads,
        //onResume will do that.
    }

    @Override
    protected void onResume() {
        super.onResume();

        AdmobApplication.admobApp = (AdmobApplication) getApplication();
        if (InternetConnection.isOnline(this)) {
            final ConsentSDK sdk = ConsentSDKInit.ConsentSDKinit(this);
            sdk.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean b) {
                    loadNativeBanner(sdk);
                    // The banner and the interstitial are both requested whatever consent answer b
                    // carries.
                    loadInterstitial(sdk);
                }
            });
        } else {
            AdmobApplication.admobApp.HideAd((RelativeLayout)findViewById(R.id.adbanner_view));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // admobApp is set in onResume, which the framework always runs before onPause.
        AdmobApplication.admobApp.NativeBannerPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AdmobApplication.admobApp.NativeBannerDestroy();
        // A screen that is gone stops listening and drops its pending tasks, so nothing opens from
        // it later; the radio restore (mToggleRef) still runs.
        mTelManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        removeAllCallbacks();
    }

    private void loadNativeBanner(ConsentSDK sdk) {
        UnifiedNativeAdView unifiedNativeAdViewBanner = (UnifiedNativeAdView)getLayoutInflater().inflate(R.layout.native_ad_unified, null);
        AdmobApplication.admobApp.displayNativeBannerLoadedAd(this, (FrameLayout) findViewById(R.id.adnative_banner_view), (RelativeLayout)findViewById(R.id.adbanner_view), unifiedNativeAdViewBanner, sdk);
    }

    private void loadInterstitial(ConsentSDK sdk) {
        AdmobApplication.admobApp.createWallAd(this, sdk);
    }

    //NetworkRenewDone after refresh.
    private void NetworkRenewDone() {
        // Started without flags, so this activity stays beneath the done screen; that screen's
        // back handler is what clears the task.
        Intent refresh_done = new Intent(this, NetworkRenewDone.class);
        startActivity(refresh_done);
    }

    private void RefreshNow() {

        refreshCount++;
        playRotationAnimation();

        // Records whether Wi-Fi was up, so that only a link turned off here is turned back on.
        boolean wifiToDisable = false;
        // toggleAero(1) reaches toggleN(this, true). Below Lollipop that calls setRadio with
        // false; from Lollipop on it passes 10 to setCellInfoListRate. mToggleRef later reverses
        // it.
        toggleAero(1);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a CONNECTED or CONNECTING Wi-Fi link is switched off; any other state leaves Wi-Fi
        // untouched.
        if(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ||
                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING) {
            wifiToDisable = true;
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(false);
        }

        // Restores the radio state 9 seconds after toggleAero(1) via ToggleAeroOffRunnable.
        handler.postDelayed(mToggleRef, 9000);
        // Wi-Fi is re-enabled in the same call, right after it was disabled, with only the posting
        // of mToggleRef in between.
        if (wifiToDisable) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(true);
        }

        // Runs after the Wi-Fi cycle. It bumps refreshCount again, replays the animation, and may
        // block for 2 s.
        toggleData();

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        //set signal strength listener
        if (currentapiVersion >= android.os.Build.VERSION_CODES.ECLAIR) {
            // The signal listener drives the success path. Its first reading that passes the
            // thresholds stops this listening.
            mTelManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }

        // Each step task is removed before it is posted, so a repeated RefreshNow leaves one copy
        // of each, due at 200 ms, 4 s, 7 s and 17 s. The step tasks only remove themselves when
        // they run.
        for (int fc = 0; fc < 4; fc++) {
            switch (fc) {
                case 0: handler.removeCallbacks(mUpdatestopTask); handler.postDelayed(mUpdatestopTask, 200);    break;
                case 1: handler.removeCallbacks(mUpdategettingTask); handler.postDelayed(mUpdategettingTask, 4000); break;
                case 2: handler.removeCallbacks(mUpdatefindingTask); handler.postDelayed(mUpdatefindingTask, 7000); break;
                case 3: handler.removeCallbacks(mUpdatesettingTask); handler.postDelayed(mUpdatesettingTask, 17000); break;
            }
        }

        // Without the signal listener (below ECLAIR), a fixed 29 s task is posted. Otherwise the
        // 70 s failure task acts as a timeout, and a good reading cancels it.
        if (currentapiVersion < android.os.Build.VERSION_CODES.ECLAIR) {
            handler.postDelayed(mUpdatelastTask, 29000);
        } else {
            handler.postDelayed(mUpdatelastfailedTask, 70000);
        }

        notificationEnabled = PreferenceValues.getNotificationServiceOnOff("NOTIFICATION", this);
        if (notificationEnabled) {
            // The notification service is reset only when the preference is on; with it off,
            // nothing happens here.
            MyNetwork_Service_Reset.NotificationReset(this);
        }
    }

    private Runnable stoprun;

    /**
     * Finishes the activity when run, after removing any further pending copies of itself.
     */
    class StopRunRunnable implements Runnable {
        public void run() {
            handler.removeCallbacks(stoprun);
            finish();
        }
    }

    /**
     * Success end of a cycle: stops the animation and, like the failure path, opens
     * NetworkRenewDone.
     */
    class UpdateLatRunnable implements Runnable {
        public void run() {
            stopLoadingAnimation();
            handler.removeCallbacks(mUpdatelatTask);
            Log.e("completed", "done");
            NetworkRenewDone();
        }
    }

    /**
     * The four step runnables each remove only their own pending copies; they touch no views or
     * state.
     */
    class UpdateSettingRunnable implements Runnable {
        public void run() {
            handler.removeCallbacks(mUpdatesettingTask);
        }
    }
    class UpdateGettingRunnable implements Runnable {
        public void run() {
            handler.removeCallbacks(mUpdategettingTask);
        }
    }
    class UpdateFindingRunnable implements Runnable {
        public void run() {
            handler.removeCallbacks(mUpdatefindingTask);
        }
    }
    class UpdateStopRunnable implements Runnable {
        public void run() {
            handler.removeCallbacks(mUpdatestopTask);
        }
    }

    /**
     * Each removal has its own try, so a failure on one does not skip the rest. mToggleRef is not
     * in the list.
     */
    void removeAllCallbacks() {
        try { handler.removeCallbacks(mUpdatestopTask); } catch(Exception e) {e.printStackTrace();}
        try { handler.removeCallbacks(mUpdategettingTask); } catch(Exception e) {e.printStackTrace();}
        try { handler.removeCallbacks(mUpdatefindingTask); } catch(Exception e) {e.printStackTrace();}
        try { handler.removeCallbacks(mUpdatesettingTask); } catch(Exception e) {e.printStackTrace();}
        try { handler.removeCallbacks(mUpdatelastfailedTask); } catch(Exception e) {e.printStackTrace();}
        try { handler.removeCallbacks(mUpdatelatTask); } catch(Exception e) {e.printStackTrace();}
        try { handler.removeCallbacks(mUpdatelastTask); } catch(Exception e) {e.printStackTrace();}
    }

    /**
     * signalStrengthValue keeps the last GSM reading, including readings below the threshold.
     */
    public class AndroidPhoneStateListener extends PhoneStateListener {
        public int signalStrengthValue;

        @SuppressLint("NewApi")
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // GSM readings are in ASU, with 99 meaning unknown. A value of 12 passes; 3 or 99 is
            // ignored, and listening goes on until the 70 s timeout.
            if (signalStrength.isGsm()) {
                signalStrengthValue = signalStrength.getGsmSignalStrength();
                if (signalStrengthValue >= 5 && signalStrengthValue != 99) {
                    try {
                        // This cancels every pending task, including the 70 s failure task, and
                        // schedules the success task for 7 s later. Listening then stops so that
                        // later readings cannot push the success task back again.
                        removeAllCallbacks();
                        handler.removeCallbacks(mUpdatelatTask);
                        handler.postDelayed(mUpdatelatTask, 7000);
                        mTelManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The CDMA test passes when either value meets its limit. For example, dBm -100
                // with Ec/Io -90 passes on Ec/Io alone, while -100 with -140 fails.
                int cdmaDbm = signalStrength.getCdmaDbm(); int cdmaEcio = signalStrength.getCdmaEcio();

                if(cdmaDbm >= -95 || cdmaEcio >= -130) {
                    try {
                        removeAllCallbacks();
                        handler.removeCallbacks(mUpdatelatTask);
                        handler.postDelayed(mUpdatelatTask, 7000);
                        mTelManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    class ToggleAeroOffRunnable implements Runnable {
        public void run() {
            // toggleAero(0) reaches toggleN(this, false), undoing the radio change made at the
            // start of RefreshNow.
            toggleAero(0);
            handler.removeCallbacks(mToggleRef);
        }
    }

    private void toggleAero(int cases) {
        try {
            // Only cases == 1 means true; any other value, 0 included, passes false. Exceptions
            // are printed and swallowed.
            toggleN(this, cases == 1);
        } catch(Exception e) {e.printStackTrace();}
    }

    private void toggleData() {
        refreshCount++;
        playRotationAnimation();
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Mobile data is cycled only while it is CONNECTED or CONNECTING; otherwise the method
            // just counts and animates.
            if(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED||
                    cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING ) {

                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                // Above API 9 the cycle goes through ConnectivityManager's service; at API 9 or
                // below it goes through the ITelephony object.
                if (currentapiVersion > android.os.Build.VERSION_CODES.GINGERBREAD) {
                    setMobileDataEnabledGingerplus(this, false);
                    // The 2 s gap between off and on blocks the calling thread, which here is the
                    // main thread.
                    try {Thread.sleep(2000); } catch (InterruptedException e) {e.printStackTrace();	}
                    setMobileDataEnabledGingerplus(this, true);
                }else {
                    switchMobileDataEnabledGingerLess(this, false);
                    try {Thread.sleep(2000); } catch (InterruptedException e) {e.printStackTrace();	}
                    switchMobileDataEnabledGingerLess(this, true);
                }
            }
        } catch(Exception e) {e.printStackTrace();}
    }

    /**
     * Reads ConnectivityManager's private mService field and invokes setMobileDataEnabled(boolean)
     * on it. Every listed reflection failure is printed and swallowed, so toggleData cannot tell
     * whether the change took effect.
     */
    private void setMobileDataEnabledGingerplus(Context context, boolean enabled) {
        try {
            final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Field cmService = Class.forName(conman.getClass().getName()).getDeclaredField("mService");
            cmService.setAccessible(true);
            connectionService = cmService.get(conman);
            Method method = Class.forName(connectionService.getClass().getName()).getDeclaredMethod("setMobileDataEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(connectionService, enabled);

        }
        catch (SecurityException e) {
            e.printStackTrace();
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the ITelephony object through TelephonyManager's private getITelephony method and calls
     * enableDataConnectivity or disableDataConnectivity on it, depending on enabled.
     */
    private void switchMobileDataEnabledGingerLess(Context context, boolean enabled) {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        Class teleClass = null;
        try {
            teleClass = Class.forName(tm.getClass().getName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Method m1 = null;
        try {
            m1 = teleClass.getDeclaredMethod("getITelephony");
            m1.setAccessible(true);
            Object iTelephony = m1.invoke(tm);

            Class iTelephonyClass = Class.forName(iTelephony.getClass().getName());
            Method m3;
            if (enabled) {
                m3 = iTelephonyClass.getDeclaredMethod("enableDataConnectivity");
            } else {
                m3 = iTelephonyClass.getDeclaredMethod("disableDataConnectivity");
            }
            m3.setAccessible(true);
            m3.invoke(iTelephony);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it needs only a Context. It picks one of two reflective paths by API level and
     * swallows every listed reflection failure.
     */
    public static void toggleN(Context c, boolean onOff) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion < android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                final ConnectivityManager conman = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
                Field cmService = Class.forName(conman.getClass().getName()).getDeclaredField("mService");
                cmService.setAccessible(true);
                Object connectionService = cmService.get(conman);
                // Every declared method name of the service class is logged under tag "methods"
                // before setRadio is looked up.
                Method[] ms = Class.forName(connectionService.getClass().getName()).getDeclaredMethods();
                for(Method meth : ms) {
                    Log.d("methods", meth.getName());
                }
                Method method = Class.forName(connectionService.getClass().getName())
                        .getDeclaredMethod("setRadio", Integer.TYPE, Boolean.TYPE);
                method.setAccessible(true);
                // The flag is inverted here, so toggleN(c, true) passes false to setRadio and
                // toggleN(c, false) passes true.
                method.invoke(connectionService, 0, !onOff);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) c
                        .getSystemService(Context.TELEPHONY_SERVICE);
                Method method = Class.forName(telephonyManager.getClass().getName()).getDeclaredMethod("getITelephony");
                method.setAccessible(true);
                Object iTelephony = method.invoke(telephonyManager);
                Method method2 = Class.forName(iTelephony.getClass().getName()).getDeclaredMethod("setCellInfoListRate", Integer.TYPE);
                method2.setAccessible(true);
                // The true case passes 10 and the false case passes 0.
                if (onOff) {
                    method2.invoke(iTelephony, 10);
                } else {
                    method2.invoke(iTelephony, 0);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    ///ui actions.
    void playRotationAnimation() {
        try {
            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotation);
            rotation.setAnimationListener(animationListener);
            StartAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void StartAnimation() {
        refreshAnimationView.playAnimation();
    }

    private void StopAnimation() {
        // Pausing keeps the current frame on screen; the runnable posted 1 s later only removes
        // itself.
        refreshAnimationView.pauseAnimation();
        handler.postDelayed(stopAnimationRunnable, 1000);
    }

    /**
     * Both the success task and the failure task end the animation through this method.
     */
    void stopLoadingAnimation() {
        StopAnimation();
    }
}
