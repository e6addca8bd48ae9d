/*
 * Lets the user refresh the Wi-Fi link, the mobile data link, or both. It switches radios through
 * public and hidden system APIs and shows staged status text while it does. All timing runs on one
 * main-thread Handler: a refresh posts label tasks at fixed delays, a 9 s radio-restore task, and
 * a success or failure task that re-enables the buttons. During a mobile refresh a signal-strength
 * listener cuts the schedule short once usable signal is seen, picking the remaining stages from
 * the label currently shown. The label text is the shared progress state that the listener and the
 * failure check read back, and setview must run first because it builds the Handler, tasks, views
 * and listener that every later call uses.
 */
package com.syvivel.auto.network.refresher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.syvivel.auto.network.refresher.R;
import com.syvivel.auto.network.refresher.classes.AdmobApplication;
import com.syvivel.auto.network.refresher.classes.ConsentSDKInit;
import com.syvivel.auto.network.refresher.classes.InternetConnection;
import com.syvivel.auto.network.refresher.classes.PreferenceValues;
import com.syvivel.auto.network.refresher.services.MyNetwork_Service_Reset;
import com.sdsmdg.tastytoast.TastyToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Lifecycle: onCreate builds everything through setview, onResume loads the banner, and onDestroy
 * unregisters the signal listener and clears pending tasks.
 */
public class RefreshFunctionsActivity extends AppCompatActivity {

    /**
     * Set in setview to the most recently created instance. Being static, it keeps that reference
     * until another instance overwrites it.
     */
    public static Activity refresh_function_activity;
    private static final String TAG = "RefreshFunctionsActivity";
    private boolean closeauto;
    public String CLOSE_AUTO;
    PhoneStateListener phoneStateListener;
    private boolean hasrated;
    Handler handler;
    /**
     * Holds the connectivity service object that setMobileDataEnabledGingerplus pulls out by
     * reflection. SetValues resets it to null and each call to that method overwrites it.
     */
    Object service;
    Context context = null;
    LottieAnimationView animationView;
    /**
     * Re-read from PreferenceValues during each refresh to decide whether
     * MyNetwork_Service_Reset.NotificationReset is called.
     */
    boolean notificationOn = false;

    /**
     * The preference key strings stay null until SetValues assigns them, so reading or saving
     * preferences before setview would use null keys.
     */
    public String HAS_RATED;
    public String NUMBER_USAGE;
    private String prefName;
    private boolean wantnotif;
    public String WANT_NOTIF;


    /**
     * The three refresh buttons are locked and unlocked together by disableButtons and
     * enableButtons; backLayout only navigates back.
     */
    RelativeLayout wifiLayout, mobileDataLayout, backLayout, allLayout;
    Runnable animationStopTask, wifiStopTask;
    /**
     * Fixed task instances for the refresh stages, so that removeCallbacks can find and cancel
     * exactly what was posted. mUpdatelatTask is the success task the signal listener schedules,
     * and mUpdatelastfailedTask is the 70 s failure check.
     */
    private Runnable mUpdateWiFigettingTask, mUpdateWiFisettingTask, mUpdateWiFifindingTask, mToggleRef, mUpdatelatTask, mUpdatelastTask, mUpdatelastfailedTask, mUpdatestopTask, mUpdatesettingTask, mUpdategettingTask, mUpdatefindingTask, stoprun;
    boolean exited;
    private TelephonyManager mTelManager;
    /**
     * Usage counter loaded from preferences with default 1. Each mobile or combined refresh raises
     * it by 2 (once in the refresh, once in toggleData), and only SaveSharedPref writes it back.
     */
    private int m_numused;
    /**
     * Status label. Its text doubles as progress state, because the signal listener and the
     * failure check compare it with the stage strings.
     */
    private TextView txt_status;
    private SharedPreferences prefs;


    /**
     * Finishes with a zero transition, so the screen closes without the default exit animation.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Mobile-data refresh. On the main thread, in this order: radio off, Wi-Fi cycled if it was
     * up, mobile data cycled (back on 2 s later), signal listener registered, status stages posted.
     * The stages show at 0.2 s (stopping), 4 s (getting), 7 s (finding) and 17 s (setting), with
     * the failure check at 70 s.
     */
    private void RefreshProcess() {
        // Counts this run. toggleData adds one more, so a run that starts with the counter at 5
        // leaves it at 7.
        m_numused++;
        disableButtons();

        int sdk = Build.VERSION.SDK_INT;
        boolean wasWiFi = false;
        int i = 0;
        // toggleAero(1) calls toggleN with on = true; the 9 s task posted below calls
        // toggleAero(0) to undo it.
        toggleAero(1);
        final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        // Wi-Fi is switched off and back on only when it is connected or connecting.
        if (conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED || conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING) {
            wasWiFi = true;
            ((WifiManager) context.getSystemService(WIFI_SERVICE)).setWifiEnabled(false);
        }
        // Posted before toggleData, so the radio restore still runs 9 s from now even when
        // toggleData returns early.
        handler.postDelayed(mToggleRef, 9000);
        // When Wi-Fi was up, it is enabled again right after being disabled, within the same
        // main-thread pass.
        if (wasWiFi) {

            ((WifiManager) context.getSystemService(WIFI_SERVICE)).setWifiEnabled(true);
        }
        // toggleData repeats the counter increment and disableButtons, then cycles mobile data
        // only when mobile is connected or connecting.
        toggleData();
        if (sdk >= Build.VERSION_CODES.ECLAIR) {
            // Below Eclair no listener is registered, and only the 29 s task ends the run.
            mTelManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
        // The loop runs i = 0 to 3 and posts one stage per pass. Each task is removed before it is
        // posted, so it can never be queued twice.
        while (i < 4) {
            if (i == 0) {
                handler.removeCallbacks(mUpdatestopTask);
                handler.postDelayed(mUpdatestopTask, 200);
            } else if (i == 1) {
                handler.removeCallbacks(mUpdategettingTask);
                handler.postDelayed(mUpdategettingTask, 4000);
            } else if (i == 2) {
                handler.removeCallbacks(mUpdatefindingTask);
                handler.postDelayed(mUpdatefindingTask, 7000);
            } else if (i == 3) {
                handler.removeCallbacks(mUpdatesettingTask);
                handler.postDelayed(mUpdatesettingTask, 17000);
            }
            i++;
        }
        // Only one terminal task is posted per run. Old APIs have no listener to report signal, so
        // they get the 29 s success task; newer ones get the 70 s failure check.
        if (sdk < Build.VERSION_CODES.ECLAIR) {
            handler.postDelayed(mUpdatelastTask, 29000);
        } else {
            handler.postDelayed(mUpdatelastfailedTask, 70000);
        }
        // Read after everything is posted, so the notification reset happens at the start of the
        // run, not at its end.
        notificationOn = PreferenceValues.getNotificationServiceOnOff("NOTIFICATION", RefreshFunctionsActivity.this);
        if (notificationOn) {
            MyNetwork_Service_Reset.NotificationReset(context);
        }
    }

    /**
     * Runs the same sequence as RefreshProcess, step for step: radio toggle, Wi-Fi cycle when it
     * was up, mobile data cycle, signal listener on Eclair and above, the 0.2/4/7/17 s labels, and
     * the 29 s or 70 s terminal task.
     */
    private void RefreshProcess_All() {
        m_numused++;
        disableButtons();

        int sdk = Build.VERSION.SDK_INT;
        boolean wasWiFi = false;
        int i = 0;
        toggleAero(1);
        final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        if (conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED || conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING) {
            wasWiFi = true;
            ((WifiManager) context.getSystemService(WIFI_SERVICE)).setWifiEnabled(false);
        }
        // Same 9 s radio restore as the mobile-only refresh; cancelTasks never removes it.
        handler.postDelayed(mToggleRef, 9000);
        if (wasWiFi) {

            ((WifiManager) context.getSystemService(WIFI_SERVICE)).setWifiEnabled(true);
        }
        toggleData();
        if (sdk >= Build.VERSION_CODES.ECLAIR) {
            mTelManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
        while (i < 4) {
            if (i == 0) {
                handler.removeCallbacks(mUpdatestopTask);
                handler.postDelayed(mUpdatestopTask, 200);
            } else if (i == 1) {
                handler.removeCallbacks(mUpdategettingTask);
                handler.postDelayed(mUpdategettingTask, 4000);
            } else if (i == 2) {
                handler.removeCallbacks(mUpdatefindingTask);
                handler.postDelayed(mUpdatefindingTask, 7000);
            } else if (i == 3) {
                handler.removeCallbacks(mUpdatesettingTask);
                handler.postDelayed(mUpdatesettingTask, 17000);
            }
            i++;
        }
        if (sdk < Build.VERSION_CODES.ECLAIR) {
            handler.postDelayed(mUpdatelastTask, 29000);
        } else {
            handler.postDelayed(mUpdatelastfailedTask, 70000);
        }
        notificationOn = PreferenceValues.getNotificationServiceOnOff("NOTIFICATION", RefreshFunctionsActivity.this);
        if (notificationOn) {
            MyNetwork_Service_Reset.NotificationReset(context);
        }
    }

    /**
     * Must run before any Handler use, because it creates the Handler and every task instance that
     * the refresh methods post and cancelTasks removes.
     */
    private void SetValues() {
        handler = new Handler();
        service = null;

        // Preference file name and keys; setview reads preferences only after this call returns.
        prefName = "MyPref";
        hasrated = false;
        wantnotif = false;
        closeauto = false;
        NUMBER_USAGE = "numused";
        HAS_RATED = "hasrated";
        WANT_NOTIF = "wantnotif";
        CLOSE_AUTO = "closeauto";
        // Overwritten in setview by the stored count right after this method returns.
        m_numused = 0;

        new ExitRunnable();
        mToggleRef = new ToggleAeroOffRunnable();
        mUpdatestopTask = new UpdateStopRunnable();
        mUpdatefindingTask = new UpdateFindingRunnable();
        mUpdategettingTask = new UpdateGettingRunnable();
        mUpdatesettingTask = new UpdateSettingRunnable();
        mUpdatelatTask = new UpdateLatRunnable();
        stoprun = new StopRunRunnable();
        mUpdatelastTask = new UpdateLastTaskRunnable();
        wifiStopTask = new UpdateWiFiStopRunnable();
        mUpdateWiFifindingTask = new UpdateWiFiFindingRunnable();
        mUpdateWiFigettingTask = new UpdateWiFiGettingRunnable();
        mUpdateWiFisettingTask = new UpdateWiFiSettingRunnable();

        // Failure check, run 70 s after a refresh starts. The signal listener's cancelTasks
        // removes this task, so it runs only when no usable signal was reported before then. It
        // re-enables the buttons in every case.
        mUpdatelastfailedTask = new Runnable() {

            public void run() {
                enableButtons();
                // The success text is rebuilt from the current operator name. If that name differs
                // from the one used when the label was set, the comparison fails and the failure
                // text is written.
                if (!txt_status.getText().equals(getResources().getString(R.string.status_success_part1) + " " + getOperatorName() + " " + getResources().getString(R.string.status_success_part2))) {
                    handler.removeCallbacks(mUpdatelatTask);
                    // Unregisters the signal listener, so a late reading cannot start a new
                    // success schedule over the failure message.
                    mTelManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                    // The API level selects between the two failure messages.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        txt_status.setText(R.string.status_fail1);
                    } else {
                        txt_status.setText(R.string.status_fail2);
                    }
                }
                handler.removeCallbacks(mUpdatelastfailedTask);
                // Removes any remaining refresh tasks, so nothing still queued overwrites the
                // failure text afterwards.
                cancelTasks();
            }
        };
        // Posted by StopAnimation; its only effect is removing its own pending callback.
        animationStopTask = new Runnable() {

            public void run() {
                handler.removeCallbacks(animationStopTask);
            }
        };
    }

    private void StartAnimation() {
        // Called from disableButtons, so the animation plays while the buttons are locked.
        animationView.playAnimation();
    }

    private void StopAnimation() {
        animationView.pauseAnimation();
        // Called from enableButtons at the end of every run, whether it succeeded, failed or was a
        // Wi-Fi refresh.
        handler.postDelayed(animationStopTask, 1000);
    }

    /**
     * Wi-Fi-only refresh: turn Wi-Fi off, lock the buttons, post the Wi-Fi labels at 0.2, 4, 7 and
     * 17 s, and turn Wi-Fi back on at 5 s. No radio toggle, signal listener or terminal task is
     * involved, so the 5 s task is what unlocks the buttons.
     */
    private void WiFiProcess() {
        final WifiManager mainWifi = (WifiManager) context.getSystemService(WIFI_SERVICE);
        mainWifi.setWifiEnabled(false);
        disableButtons();
        // The try only wraps Handler posts. Exceptions are printed, and the 5 s re-enable below is
        // still posted.
        try {
            for (int i = 0; i < 4; i++) {
                if (i == 0) {
                    handler.removeCallbacks(wifiStopTask);
                    handler.postDelayed(wifiStopTask, 200);
                } else if (i == 1) {
                    handler.removeCallbacks(mUpdateWiFigettingTask);
                    handler.postDelayed(mUpdateWiFigettingTask, 4000);
                } else if (i == 2) {
                    handler.removeCallbacks(mUpdateWiFifindingTask);
                    handler.postDelayed(mUpdateWiFifindingTask, 7000);
                } else if (i == 3) {
                    handler.removeCallbacks(mUpdateWiFisettingTask);
                    handler.postDelayed(mUpdateWiFisettingTask, 17000);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Wi-Fi comes back 5 s later through the handler, so the main thread stays free and the
        // labels show as posted. The 7 s and 17 s labels appear after the buttons are already
        // enabled again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainWifi.setWifiEnabled(true);
                enableButtons();

                // Checked after Wi-Fi is back on, unlike the mobile refresh, which checks at its
                // start.
                notificationOn = PreferenceValues.getNotificationServiceOnOff("NOTIFICATION", RefreshFunctionsActivity.this);
                if (notificationOn) {
                    MyNetwork_Service_Reset.NotificationReset(context);
                }
            }
        }, 5000);


    }

    /**
     * Called from the consent callback in onResume. It relies on AdmobApplication.admobApp having
     * been set there first.
     */
    private void loadBanner(ConsentSDK consentSDK) {


        //Calling Admob Loaded Callback Function
        AdmobApplication.admobApp.displayBannerLoadedAd(this, (RelativeLayout) findViewById(R.id.adbanner_view), consentSDK);

    }

    /**
     * Mobile data switch for APIs above Gingerbread. It reads ConnectivityManager's private
     * mService field and then calls setMobileDataEnabled(boolean) on it by reflection. Every
     * reflection failure is printed and swallowed, so the caller cannot tell whether data actually
     * changed.
     */
    private void setMobileDataEnabledGingerplus(Context context, boolean enabled) {
        try {
            final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            final Class conmanClass = Class.forName(conman.getClass().getName());
            final Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            // Stored in the shared service field, replacing the value from any earlier call.
            service = iConnectivityManagerField.get(conman);
            final Class iConnectivityManagerClass = Class.forName(service.getClass().getName());
            final Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(service, enabled);
        } catch (SecurityException | NoSuchFieldException | ClassNotFoundException | IllegalArgumentException
                | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the screen and its state in order: layout, context and static instance, views,
     * SetValues, stored preferences, status label, signal listener, TelephonyManager, then click
     * handlers. The handlers are attached last, so a tap can only start a refresh once the
     * Handler, tasks, listener and TelephonyManager exist.
     */
    private void setview() {

        setContentView(R.layout.activity_refresh_functions);

        // Many methods use context for system services. It stays null until this line, so none of
        // them may run earlier.
        context = this;
        refresh_function_activity = RefreshFunctionsActivity.this;

        backLayout = (RelativeLayout) findViewById(R.id.back_rel);
        backLayout.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              onBackPressed();

                                          }
                                      }
        );

        notificationOn = PreferenceValues.getNotificationServiceOnOff("NOTIFICATION", RefreshFunctionsActivity.this);

        wifiLayout = (RelativeLayout) findViewById(R.id.refresh_rel_wifirefresh);
        mobileDataLayout = (RelativeLayout) findViewById(R.id.refresh_rel_mobiledatarefresh);
        allLayout = (RelativeLayout) findViewById(R.id.refresh_rel_allrefresh);
        animationView = (LottieAnimationView) findViewById(R.id.refresh_lotti_refresh);
        // Paused at start, so the animation plays only while a refresh holds the buttons disabled.
        animationView.pauseAnimation();

        SetValues();

        prefs = getSharedPreferences(prefName, MODE_PRIVATE);
        // When the keys have never been written, the counter defaults to 1 and every flag to
        // false.
        m_numused = prefs.getInt(NUMBER_USAGE, 1);
        hasrated = prefs.getBoolean(HAS_RATED, false);
        closeauto = prefs.getBoolean(CLOSE_AUTO, false);
        wantnotif = prefs.getBoolean(WANT_NOTIF, false);
        txt_status = (TextView) findViewById(R.id.progtext);

        // Created here but registered only during a mobile or combined refresh on Eclair and
        // above.
        phoneStateListener = new AndroidPhoneStateListener();

        mTelManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        };


        wifiLayout.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              // A Wi-Fi refresh needs Wi-Fi enabled. Otherwise
                                              // only a toast is shown and nothing is posted.
                                              if (((WifiManager) context.getSystemService(WIFI_SERVICE)).isWifiEnabled()) {
                                                  WiFiProcess();
                                              } else {
                                                  TastyToast.makeText(context, "Please enable WiFi first...", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                                              }
                                          }
                                      }
        );

        mobileDataLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Starts regardless of the current mobile data
                                                    // state; toggleData itself skips the data cycle when
                                                    // mobile is down.
                                                    RefreshProcess();
                                                }
                                            }
        );

        allLayout.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             RefreshProcess_All();
                                         }
                                     }
        );

    }

    /**
     * Mobile data switch for Gingerbread and below. It gets the internal telephony object through
     * TelephonyManager.getITelephony, then calls enableDataConnectivity or disableDataConnectivity
     * on it by reflection. Failures are printed and swallowed.
     */
    private void switchMobileDataEnabledGingerLess(Context context, boolean enabled) {
        Class telephonyManagerClass;
        Object ITelephonyStub;
        Class ITelephonyClass;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            telephonyManagerClass = Class.forName(telephonyManager.getClass().getName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            telephonyManagerClass = null;
        }
        Method getITelephonyMethod = null;
        try {
            getITelephonyMethod = telephonyManagerClass.getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);

            ITelephonyStub = getITelephonyMethod.invoke(telephonyManager);
            ITelephonyClass = Class.forName(ITelephonyStub.getClass().getName());

            Method MobileDataEnabledMethod;
            // enabled only selects which of the two no-argument methods is looked up; both are
            // invoked the same way.
            if (enabled) {
                MobileDataEnabledMethod = ITelephonyClass.getDeclaredMethod("enableDataConnectivity");
            } else {
                MobileDataEnabledMethod = ITelephonyClass.getDeclaredMethod("disableDataConnectivity");
            }
            MobileDataEnabledMethod.setAccessible(true);
            MobileDataEnabledMethod.invoke(ITelephonyStub);
        } catch (SecurityException | IllegalArgumentException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | ClassNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Maps 1 to on = true and any other value to false, so toggleAero(0) and toggleAero(2) behave
     * alike. Exceptions from toggleN are printed and ignored.
     */
    private void toggleAero(int toggler) {
        try {
            boolean on;
            if (toggler == 1) {
                on = true;
            } else {
                on = false;
            }
            toggleN(this.context, on);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cycles mobile data off, then on 2 s later.
     * Unless mobile is connected or connecting, it returns without cycling. The counter and the
     * disabled buttons are still applied on that early return.
     */
    private void toggleData() {
        m_numused++;
        disableButtons();

        try {
            ConnectivityManager manager = (ConnectivityManager) this
                    .getSystemService(CONNECTIVITY_SERVICE);

            if ((manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != NetworkInfo.State.CONNECTED)
                    && (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != NetworkInfo.State.CONNECTING)) {

                return;
            }

            // The test is strictly greater than Gingerbread, so Gingerbread itself takes the
            // telephony path in the else branch.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                setMobileDataEnabledGingerplus(this, false);
                // Data comes back 2 s later through the handler, so the main thread stays free.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setMobileDataEnabledGingerplus(RefreshFunctionsActivity.this, true);
                    }
                }, 2000);

            } else {
                // Same 2 s off-then-on cycle, done through the telephony methods.
                switchMobileDataEnabledGingerLess(this, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchMobileDataEnabledGingerLess(RefreshFunctionsActivity.this, true);
                    }
                }, 2000);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Switches the radio through hidden system APIs: setRadio below API 21, setCellInfoListRate otherwise.
    public static void toggleN(Context context, boolean on) {
        // Below API 21 it reads ConnectivityManager's private mService and calls setRadio on it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(CONNECTIVITY_SERVICE);
                Field serviceField = Class.forName(connectivityManager.getClass().getName()).getDeclaredField("mService");
                serviceField.setAccessible(true);
                Object connectivityService = serviceField.get(connectivityManager);
                Class<?> serviceClass = Class.forName(connectivityService.getClass().getName());
                Method[] declaredMethods = serviceClass.getDeclaredMethods();
                // Logs every declared method name of the service class under the tag "methods"
                // before the lookup.
                for (int j = 0; j < declaredMethods.length; j++) {
                    Log.d("methods", declaredMethods[j].getName());
                }
                Method setRadioMethod = serviceClass.getDeclaredMethod("setRadio", Integer.TYPE, Boolean.TYPE);
                setRadioMethod.setAccessible(true);
                // setRadio receives the inverse of on: toggleAero(1) passes false here, and the 9
                // s toggleAero(0) passes true.
                setRadioMethod.invoke(connectivityService, 0, !on);
                return;
            } catch (SecurityException e) {
                e.printStackTrace();
                return;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return;
            }
        } else {
            // From API 21 on it gets the telephony object through getITelephony and calls
            // setCellInfoListRate: 10 for on, 0 for off.
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                Method getITelephonyMethod = Class.forName(telephonyManager.getClass().getName()).getDeclaredMethod("getITelephony");
                getITelephonyMethod.setAccessible(true);
                Object telephonyService = getITelephonyMethod.invoke(telephonyManager);
                Method setCellInfoListRateMethod = Class.forName(telephonyService.getClass().getName()).getDeclaredMethod("setCellInfoListRate", int.class);
                setCellInfoListRateMethod.setAccessible(true);
                if (on) {
                    setCellInfoListRateMethod.invoke(telephonyService, 10);
                    return;
                }
                setCellInfoListRateMethod.invoke(telephonyService, 0);
                return;
            } catch (SecurityException e) {
                e.printStackTrace();
                return;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return;
            } catch (InvocationTargetException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always writes the usage counter, and writes the rated flag only when append is true. apply()
     * saves asynchronously, so the write may not be done when this returns.
     */
    public void SaveSharedPref(boolean append) {
        prefs = getSharedPreferences(this.prefName, MODE_PRIVATE);
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt(this.NUMBER_USAGE, this.m_numused);

        if (append) {
            edit.putBoolean(this.HAS_RATED, this.hasrated);
        }
        edit.apply();

    }

    /**
     * Used to build both the setting label and the success label. The comparisons elsewhere depend
     * on it returning the same name at both moments.
     */
    String getOperatorName() {
        TelephonyManager telman = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telman.getNetworkOperatorName();
    }

    /**
     * Called twice per mobile or combined refresh, once directly and once from toggleData. The two
     * try blocks are separate, so a failure in one still lets the other run.
     */
    void disableButtons() {
        try {
            wifiLayout.setEnabled(false);
            mobileDataLayout.setEnabled(false);
            allLayout.setEnabled(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            StartAnimation();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the mobile refresh tasks, each in its own try so one failure does not skip the rest.
     * The 9 s radio restore, the Wi-Fi label tasks and the animation task are not removed here.
     */
    void cancelTasks() {
        try {
            handler.removeCallbacks(mUpdatestopTask);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            handler.removeCallbacks(mUpdategettingTask);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            handler.removeCallbacks(mUpdatefindingTask);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            handler.removeCallbacks(mUpdatesettingTask);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            handler.removeCallbacks(mUpdatelastfailedTask);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            handler.removeCallbacks(mUpdatelatTask);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            handler.removeCallbacks(mUpdatelastTask);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike disableButtons, the StopAnimation call is outside any try, so a failure there
     * propagates to the task that called this.
     */
    void enableButtons() {
        try {
            wifiLayout.setEnabled(true);
            mobileDataLayout.setEnabled(true);
            allLayout.setEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        StopAnimation();
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; BackScreen then applies a zero transition to
        // that exit.
        super.onBackPressed();
        BackScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup happens in setview; nothing else is initialised here.
        super.onCreate(savedInstanceState);
        setview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen that is gone stops listening and drops its pending label, result and dialog
        // tasks; the radio restore, Wi-Fi and data re-enables still run.
        mTelManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        cancelTasks();
        handler.removeCallbacks(wifiStopTask);
        handler.removeCallbacks(mUpdateWiFigettingTask);
        handler.removeCallbacks(mUpdateWiFifindingTask);
        handler.removeCallbacks(mUpdateWiFisettingTask);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the home item is handled below; the inflated menu adds no handled entries.
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // There is no break or return, so after onBackPressed the call still falls through to
            // super.onOptionsItemSelected.
            case android.R.id.home:
                onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Assigns the shared application instance before loadBanner reads it in the callback.
        AdmobApplication.admobApp = (AdmobApplication) getApplication();

        // When offline there is no consent check and no banner; a later onResume tries again.
        if (InternetConnection.isOnline(RefreshFunctionsActivity.this)) {
            final ConsentSDK consentSDK = ConsentSDKInit.ConsentSDKinit(RefreshFunctionsActivity.this);
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {

                   // The banner loads for either consent result; the flag is not read here.
                   loadBanner(consentSDK);

                }
            });
        }
    }

    /**
     * Signal listener for the mobile refresh. On the first usable reading it cancels the pending
     * schedule, reposts only the stages after the one currently shown on a shorter timeline (0.1,
     * 2, 4, 5 s), posts the success task and unregisters itself. It therefore acts at most once
     * per registration.
     */
    public class AndroidPhoneStateListener extends PhoneStateListener {
        /**
         * Last GSM reading, kept even when the test rejects it.
         */
        public int signalStrengthValue;

        @SuppressLint("NewApi")
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // 99 is the GSM "unknown" value. The raw value is stored, and the test below rejects
            // 99 and anything under 5.
            if (signalStrength.isGsm()) {
                signalStrengthValue = signalStrength.getGsmSignalStrength();
                if (signalStrengthValue >= 5 && signalStrengthValue != 99) {
                    try {
                        // Removes the stage tasks, the 70 s failure check and any earlier success
                        // task before the new schedule is posted.
                        cancelTasks();
                        int start = 0;
                        // If the label already shows the setting stage, start becomes 4 and the
                        // loop from 4 to below 4 posts nothing, so only the 7 s success task
                        // follows.
                        if (txt_status.getText().equals(getResources().getString(R.string.status_setting_part1) + " " + getOperatorName() + " " + getResources().getString(R.string.status_setting_part2))) {
                            start = 4;
                            for (int i = 4; i < 4; i++) {
                                if (i == 0) {
                                    handler.removeCallbacks(mUpdatestopTask);
                                    handler.postDelayed(mUpdatestopTask, 100);
                                } else if (i == 1) {
                                    handler.removeCallbacks(mUpdategettingTask);
                                    handler.postDelayed(mUpdategettingTask, 2000);
                                } else if (i == 2) {
                                    handler.removeCallbacks(mUpdatefindingTask);
                                    handler.postDelayed(mUpdatefindingTask, 4000);
                                } else if (i == 3) {
                                    handler.removeCallbacks(mUpdatesettingTask);
                                    handler.postDelayed(mUpdatesettingTask, 5000);
                                }
                            }
                        } else if (txt_status.getText().equals(getResources().getString(R.string.status_finding))) {
                            // For example, with the finding stage shown, start = 3: only the
                            // setting label is reposted, at 5 s, and success follows at 7 s.
                            start = 3;
                            for (int i = 3; i < 4; i++) {
                                if (i == 0) {
                                    handler.removeCallbacks(mUpdatestopTask);
                                    handler.postDelayed(mUpdatestopTask, 100);
                                } else if (i == 1) {
                                    handler.removeCallbacks(mUpdategettingTask);
                                    handler.postDelayed(mUpdategettingTask, 2000);
                                } else if (i == 2) {
                                    handler.removeCallbacks(mUpdatefindingTask);
                                    handler.postDelayed(mUpdatefindingTask, 4000);
                                } else if (i == 3) {
                                    handler.removeCallbacks(mUpdatesettingTask);
                                    handler.postDelayed(mUpdatesettingTask, 5000);
                                }
                            }
                        } else if (txt_status.getText().equals(getResources().getString(R.string.status_getting))) {
                            // With the getting stage shown, start = 2: finding is reposted at 4 s
                            // and setting at 5 s.
                            start = 2;
                            for (int i = 2; i < 4; i++) {
                                if (i == 0) {
                                    handler.removeCallbacks(mUpdatestopTask);
                                    handler.postDelayed(mUpdatestopTask, 100);
                                } else if (i == 1) {
                                    handler.removeCallbacks(mUpdategettingTask);
                                    handler.postDelayed(mUpdategettingTask, 2000);
                                } else if (i == 2) {
                                    handler.removeCallbacks(mUpdatefindingTask);
                                    handler.postDelayed(mUpdatefindingTask, 4000);
                                } else if (i == 3) {
                                    handler.removeCallbacks(mUpdatesettingTask);
                                    handler.postDelayed(mUpdatesettingTask, 5000);
                                }
                            }
                        } else {
                            // Any other label, such as the stopping text or an empty label,
                            // replays all four stages at 0.1, 2, 4 and 5 s, with success at 25 s.
                            for (int i = 0; i < 4; i++) {
                                if (i == 0) {
                                    handler.removeCallbacks(mUpdatestopTask);
                                    handler.postDelayed(mUpdatestopTask, 100);
                                } else if (i == 1) {
                                    handler.removeCallbacks(mUpdategettingTask);
                                    handler.postDelayed(mUpdategettingTask, 2000);
                                } else if (i == 2) {
                                    handler.removeCallbacks(mUpdatefindingTask);
                                    handler.postDelayed(mUpdatefindingTask, 4000);
                                } else if (i == 3) {
                                    handler.removeCallbacks(mUpdatesettingTask);
                                    handler.postDelayed(mUpdatesettingTask, 5000);
                                }
                            }
                        }
                        // start = 0 means the full replay, which gets the longer 25 s wait; any
                        // later stage gets 7 s.
                        if (start == 0) {
                            handler.removeCallbacks(mUpdatelatTask);
                            handler.postDelayed(mUpdatelatTask, 25000);
                        } else {

                            handler.removeCallbacks(mUpdatelatTask);
                            handler.postDelayed(mUpdatelatTask, 7000);
                        }
                        // Unregistering here makes the listener act once per refresh; the success
                        // task does not register it again.
                        mTelManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            } else {
                // On the CDMA path a reading is ignored only when both values are low. For
                // example, -100 dBm with an Ecio of -120 passes, because -120 is not below -130.
                int signaldB = signalStrength.getCdmaDbm();
                int signalEcio = signalStrength.getCdmaEcio();
                if (signaldB < -95 && signalEcio < -130) {
                    return;
                }
                try {
                    // From here the CDMA path runs the same rescheduling as the GSM path above.
                    cancelTasks();
                    int start = 0;
                    if (txt_status.getText().equals(getResources().getString(R.string.status_setting_part1) + " " + getOperatorName() + " " + getResources().getString(R.string.status_setting_part2))) {
                        start = 4;
                        for (int i = 4; i < 4; i++) {
                            if (i == 0) {
                                handler.removeCallbacks(mUpdatestopTask);
                                handler.postDelayed(mUpdatestopTask, 100);
                            } else if (i == 1) {
                                handler.removeCallbacks(mUpdategettingTask);
                                handler.postDelayed(mUpdategettingTask, 2000);
                            } else if (i == 2) {
                                handler.removeCallbacks(mUpdatefindingTask);
                                handler.postDelayed(mUpdatefindingTask, 4000);
                            } else if (i == 3) {
                                handler.removeCallbacks(mUpdatesettingTask);
                                handler.postDelayed(mUpdatesettingTask, 5000);
                            }
                        }
                    } else if (txt_status.getText().equals(getResources().getString(R.string.status_finding))) {
                        start = 3;
                        for (int i = 3; i < 4; i++) {
                            if (i == 0) {
                                handler.removeCallbacks(mUpdatestopTask);
                                handler.postDelayed(mUpdatestopTask, 100);
                            } else if (i == 1) {
                                handler.removeCallbacks(mUpdategettingTask);
                                handler.postDelayed(mUpdategettingTask, 2000);
                            } else if (i == 2) {
                                handler.removeCallbacks(mUpdatefindingTask);
                                handler.postDelayed(mUpdatefindingTask, 4000);
                            } else if (i == 3) {
                                handler.removeCallbacks(mUpdatesettingTask);
                                handler.postDelayed(mUpdatesettingTask, 5000);
                            }
                        }
                    } else if (txt_status.getText().equals(getResources().getString(R.string.status_getting))) {
                        start = 2;
                        for (int i = 2; i < 4; i++) {
                            if (i == 0) {
                                handler.removeCallbacks(mUpdatestopTask);
                                handler.postDelayed(mUpdatestopTask, 100);
                            } else if (i == 1) {
                                handler.removeCallbacks(mUpdategettingTask);
                                handler.postDelayed(mUpdategettingTask, 2000);
                            } else if (i == 2) {
                                handler.removeCallbacks(mUpdatefindingTask);
                                handler.postDelayed(mUpdatefindingTask, 4000);
                            } else if (i == 3) {
                                handler.removeCallbacks(mUpdatesettingTask);
                                handler.postDelayed(mUpdatesettingTask, 5000);
                            }
                        }
                    } else {
                        for (int i = 0; i < 4; i++) {
                            if (i == 0) {
                                handler.removeCallbacks(mUpdatestopTask);
                                handler.postDelayed(mUpdatestopTask, 100);
                            } else if (i == 1) {
                                handler.removeCallbacks(mUpdategettingTask);
                                handler.postDelayed(mUpdategettingTask, 2000);
                            } else if (i == 2) {
                                handler.removeCallbacks(mUpdatefindingTask);
                                handler.postDelayed(mUpdatefindingTask, 4000);
                            } else if (i == 3) {
                                handler.removeCallbacks(mUpdatesettingTask);
                                handler.postDelayed(mUpdatesettingTask, 5000);
                            }
                        }
                    }
                    if (start == 0) {
                        handler.removeCallbacks(mUpdatelatTask);
                        handler.postDelayed(mUpdatelatTask, 25000);
                    } else {

                        handler.removeCallbacks(mUpdatelatTask);
                        handler.postDelayed(mUpdatelatTask, 7000);
                    }
                    mTelManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Success task for APIs below Eclair, posted at 29 s. It re-enables the buttons, writes the
     * success label, clears the remaining tasks and unregisters the listener, which on those APIs
     * was never registered.
     */
    class UpdateLastTaskRunnable implements Runnable {
        UpdateLastTaskRunnable() {
        }

        public void run() {
            enableButtons();
            txt_status.setText(getResources().getString(R.string.status_success_part1) + " " + getOperatorName() + " " + getResources().getString(R.string.status_success_part2));
            handler.removeCallbacks(mUpdatelastTask);
            cancelTasks();
            mTelManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Setting-stage label. Its exact text, with the operator name, is what the listener compares
     * against.
     */
    class UpdateSettingRunnable implements Runnable {
        @Override
        public void run() {
            txt_status.setText(getResources().getString(R.string.status_setting_part1) + " " + getOperatorName() + " " + getResources().getString(R.string.status_setting_part2));
            // Each label task removes its own queued copies after running; this has no effect on
            // the run already in progress.
            handler.removeCallbacks(mUpdatesettingTask);
        }
    }

    class UpdateGettingRunnable implements Runnable {
        @Override
        public void run() {
            txt_status.setText(R.string.status_getting);
            handler.removeCallbacks(mUpdategettingTask);
        }
    }

    class UpdateFindingRunnable implements Runnable {
        @Override
        public void run() {
            txt_status.setText(R.string.status_finding);
            handler.removeCallbacks(mUpdatefindingTask);
        }
    }

    class UpdateStopRunnable implements Runnable {
        @Override
        public void run() {
            txt_status.setText(R.string.status_stopping);
            handler.removeCallbacks(mUpdatestopTask);
        }
    }

    /**
     * Posted 9 s into a mobile or combined refresh to undo toggleAero(1). cancelTasks does not
     * remove it, so it runs even after an early success.
     */
    class ToggleAeroOffRunnable implements Runnable {
        @Override
        public void run() {
            toggleAero(0);
            handler.removeCallbacks(mToggleRef);
        }
    }

    class ExitRunnable implements Runnable {
        @Override
        public void run() {
            exited = true;
        }
    }

    /**
     * Wi-Fi setting stage, run at 17 s. With no active network it shows a dialog, whose confirm
     * button opens the system Wi-Fi settings, and leaves the label unchanged. Otherwise it writes
     * the setting label with the SSID.
     */
    class UpdateWiFiSettingRunnable implements Runnable {
        @Override
        public void run() {

            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            String ssid = "";
            Log.e("networkinfo", "" + activeNetwork);
            if (activeNetwork == null) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(RefreshFunctionsActivity.this, SweetAlertDialog.NORMAL_TYPE);
                sweetAlertDialog.setTitleText("Info")
                        .setContentText("Could not connect to wifi. Save password to connect or refresh again.")
                        .setCancelText("cancel")
                        .setConfirmText("connect")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();


                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        })
                        .show();
                return;
            }
            // An active network that is not connected leaves ssid empty, so the label holds just
            // the two resource parts.
            if (activeNetwork.isConnected()) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    // The SSID is used as WifiManager returns it, without trimming.
                    ssid = wifiInfo.getSSID();
                }
            }
            txt_status.setText(getResources().getString(R.string.status_setting_part1) + " " + ssid + " " + getResources().getString(R.string.status_setting_part2));
            handler.removeCallbacks(mUpdatesettingTask);
        }
    }

    class UpdateWiFiGettingRunnable implements Runnable {
        @Override
        public void run() {
            // The Wi-Fi labels are literal strings, unlike the mobile ones, which come from
            // resources.
            txt_status.setText("Getting list of WiFi info...");
            handler.removeCallbacks(mUpdategettingTask);
        }
    }

    class UpdateWiFiFindingRunnable implements Runnable {
        @Override
        public void run() {
            txt_status.setText("Finding best WiFi Network...");
            handler.removeCallbacks(mUpdatefindingTask);
        }
    }

    class UpdateWiFiStopRunnable implements Runnable {
        @Override
        public void run() {
            txt_status.setText("Stopping current connection...");
            handler.removeCallbacks(mUpdatestopTask);
        }
    }

    /**
     * Success task posted by the signal listener at 7 s or 25 s. It re-enables the buttons and
     * writes the success label but leaves the listener and other tasks as they are. The 70 s
     * failure check was already removed by the listener's cancelTasks.
     */
    class UpdateLatRunnable implements Runnable {
        @Override
        public void run() {

            enableButtons();
            txt_status.setText(getResources().getString(R.string.status_success_part1) + " " + getOperatorName() + " " + getResources().getString(R.string.status_success_part2));
            handler.removeCallbacks(mUpdatelatTask);
        }
    }

    /**
     * When run, it removes its own callback and then finishes the activity.
     */
    class StopRunRunnable implements Runnable {
        @Override
        public void run() {
            handler.removeCallbacks(stoprun);
            finish();
        }
    }

}
