/*
 * Builds the statistics screen in one pass of onCreate. readSimData fills simData from the default
 * TelephonyManager, and readSim2Data fills sim2Data from the second active subscription when there
 * is one. lines then turns label and value arrays into display text. Every platform read goes
 * through value, so a refused or missing value shows as an empty string instead of an error. The
 * upload test runs on its own thread, and its listener writes the result into uploadText on the
 * main thread.
 */
package com.syvivel.auto.network.refresher.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvivel.auto.network.refresher.R;
import com.syvivel.auto.network.refresher.classes.Sim2Data;
import com.syvivel.auto.network.refresher.classes.SimData;
import com.syvivel.auto.network.refresher.network_speedtest.HttpUploadTest;

import java.util.List;

/**
 * Statistics screen: the current SIM and network details (and a second SIM's, when there is one)
 * and the upload speed, measured when the screen opens. A value the platform refuses to this app
 * stays empty.
 */
public class CurrentNetworkInfo_Activity extends AppCompatActivity {

    /**
     * Filled by readSimData on every onCreate; all its shown fields are read before the text is
     * built.
     */
    SimData simData;
    /**
     * Stays null unless a second active subscription is found, and onCreate then hides the second
     * block.
     */
    Sim2Data sim2Data;
    /**
     * Kept as a field so the running test thread is reachable from the activity.
     */
    HttpUploadTest uploadTest;
    /**
     * Held so the upload listener can replace the placeholder text when the test ends.
     */
    TextView uploadText;

    /**
     * Reads one value, or null when the platform refuses it to this app.
     */
    interface Reader {
        /**
         * Lets a lambda throw, for example the SecurityException a telephony call raises when a
         * permission is missing.
         */
        String read() throws Exception;
    }

    /**
     * Turns both null and any exception into "", so each label still gets a line. Example:
     * getSimSerialNumber throwing without permission gives "Operator code: …" as usual and "SIM
     * serial number: " empty.
     */
    static String value(Reader reader) {
        try {
            String value = reader.read();
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Buckets a TelephonyManager network type code into a generation label. Any code not listed
     * falls to the default, so NETWORK_TYPE_UMTS, for example, gives "3G".
     */
    static String networkType(int type) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G (LTE)";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "Unknown";
            default:
                return "3G";
        }
    }

    /**
     * Replaces simData with a fresh object each call, so no value from an earlier screen survives.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private void readSimData(final TelephonyManager tm) {
        simData = new SimData();
        simData.sim_operator_name = value(() -> tm.getNetworkOperatorName());
        simData.sim_network_operator_code = value(() -> tm.getNetworkOperator());
        simData.sim_country_iso = value(() -> tm.getNetworkCountryIso());
        simData.sim_serial_no = value(() -> tm.getSimSerialNumber());
        simData.sim_network_type = value(() -> networkType(tm.getNetworkType()));
        simData.data_roaming = value(() -> tm.isNetworkRoaming() ? "ON" : "OFF");
        simData.sim_signal_strength = value(() -> signalLevel(tm));
        // getImei by slot needs API 26; on older versions only slot 1 is read, through
        // getDeviceId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            simData.sim_imei_1 = value(() -> tm.getImei(0));
            simData.sim_imei_2 = value(() -> tm.getImei(1));
        } else {
            simData.sim_imei_1 = value(() -> tm.getDeviceId());
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private void readSim2Data(final TelephonyManager tm) {
        // createForSubscriptionId needs API 24, so older versions leave sim2Data null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        List<SubscriptionInfo> subscriptions;
        try {
            // Reading the subscription list can be refused, in which case no second block is
            // shown.
            subscriptions = ((SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                    .getActiveSubscriptionInfoList();
        } catch (SecurityException e) {
            return;
        }
        // A null list or a single SIM both mean there is no second SIM to show.
        if (subscriptions == null || subscriptions.size() < 2) {
            return;
        }
        // Index 1 of the active list is taken as the second SIM, in the list's own order.
        final SubscriptionInfo info = subscriptions.get(1);
        // A TelephonyManager scoped to that subscription, so the operator, type, roaming and
        // signal reads refer to the second SIM rather than the default one.
        final TelephonyManager tm2 = tm.createForSubscriptionId(info.getSubscriptionId());
        sim2Data = new Sim2Data();
        sim2Data.sim_operator_name = value(() -> String.valueOf(info.getCarrierName()));
        sim2Data.sim_network_operator_code = value(() -> tm2.getNetworkOperator());
        sim2Data.sim_country_iso = value(() -> info.getCountryIso());
        sim2Data.sim_serial_no = value(() -> info.getIccId());
        sim2Data.sim_network_type = value(() -> networkType(tm2.getNetworkType()));
        sim2Data.data_roaming = value(() -> tm2.isNetworkRoaming() ? "ON" : "OFF");
        sim2Data.sim_signal_strength = value(() -> signalLevel(tm2));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The IMEI is read from the base manager by the subscription's slot index, not from
            // tm2.
            sim2Data.sim_imei = value(() -> tm.getImei(info.getSimSlotIndex()));
        }
    }

    /**
     * getSignalStrength needs API 28; the null returned earlier becomes "" through value. Example:
     * level 3 shows as "3 / 4".
     */
    private static String signalLevel(TelephonyManager tm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        SignalStrength signalStrength = tm.getSignalStrength();
        return signalStrength == null ? null : signalStrength.getLevel() + " / 4";
    }

    /**
     * Pairs labels and values by index, one "Label: value" line each, for example "Roaming:
     * OFF\n". values must hold at least as many entries as labels.
     */
    private String lines(String[] labels, String[] values) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < labels.length; i++) {
            text.append(labels[i]).append(": ").append(values[i]).append('\n');
        }
        return text.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_network_info);
        findViewById(R.id.back_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both readers use this manager, so they must run before the text views are filled.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        readSimData(tm);
        // Must run before the null check below, which decides whether the second block is shown.
        readSim2Data(tm);
        ((TextView) findViewById(R.id.info_txt_sim)).setText(lines(
                new String[]{"Operator", "Operator code", "Country", "SIM serial number", "Network type",
                        "Roaming", "Signal strength", "IMEI (slot 1)", "IMEI (slot 2)"},
                new String[]{simData.sim_operator_name, simData.sim_network_operator_code, simData.sim_country_iso,
                        simData.sim_serial_no, simData.sim_network_type, simData.data_roaming,
                        simData.sim_signal_strength, simData.sim_imei_1, simData.sim_imei_2}));
        TextView sim2Text = findViewById(R.id.info_txt_sim2);
        // Hides the second block entirely rather than showing empty labels.
        if (sim2Data == null) {
            sim2Text.setVisibility(View.GONE);
        } else {
            sim2Text.setText(getString(R.string.network_info_second_sim) + "\n" + lines(
                    new String[]{"Operator", "Operator code", "Country", "SIM serial number", "Network type",
                            "Roaming", "Signal strength", "IMEI"},
                    new String[]{sim2Data.sim_operator_name, sim2Data.sim_network_operator_code,
                            sim2Data.sim_country_iso, sim2Data.sim_serial_no, sim2Data.sim_network_type,
                            sim2Data.data_roaming, sim2Data.sim_signal_strength, sim2Data.sim_imei}));
        }

        uploadText = findViewById(R.id.info_txt_upload);
        // Placeholder shown until the listener reports a result.
        uploadText.setText(R.string.network_info_uploading);
        uploadTest = new HttpUploadTest(getString(R.string.upload_url), new HttpUploadTest.Listener() {
            @Override
            public void onUploadFinished(double mbps) {
                // HttpUploadTest reports 0 when nothing was uploaded, so anything not above 0 is
                // shown as a failure.
                if (mbps > 0) {
                    uploadText.setText(getString(R.string.network_info_upload, mbps));
                } else {
                    uploadText.setText(R.string.network_info_upload_failed);
                }
            }
        });
        // start runs the measurement on its own thread, so onCreate returns without waiting for
        // the upload.
        uploadTest.start();
    }
}
