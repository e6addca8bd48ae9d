/*
 * Stand-in for the ad consent SDK (not rebuilt here; no consent server): the user's answer is kept
 * on the phone, and whether the phone is inside the EEA comes from its network country.
 */
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentSDK {

    public static final int NON_PERSONALIZED = 0;
    public static final int PERSONALIZED = 1;
    private static final String PREFS_NAME = "consent_sdk";
    private static final String KEY_STATUS = "status";
    private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

    private final Context context;
    private final SharedPreferences prefs;

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public interface ConsentStatusCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown, int consentStatus);
    }

    ConsentSDK(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isUserLocationWithinEea(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm.getNetworkCountryIso();
        if (country == null || country.isEmpty()) {
            country = tm.getSimCountryIso();
        }
        // A missing country, or one not on the list, counts as outside the EEA, while the library
        // reports an unknown location as inside it.
        return country != null && EEA_COUNTRIES.contains(country.toUpperCase(Locale.US));
    }

    public static AdRequest getAdRequest(Context context) {
        // The kept answer is not read, so the request is the same whether or not the user allowed
        // personalized ads; the library marks non-personalized requests.
        return new AdRequest.Builder().build();
    }

    /**
     * Inside the EEA with no answer kept yet, asks first; otherwise answers on the main looper.
     */
    public void checkConsent(final ConsentCallback callback) {
        final boolean inEea = isUserLocationWithinEea(context);
        if (inEea && !prefs.contains(KEY_STATUS)) {
            requestConsent(new ConsentStatusCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown, int consentStatus) {
                    callback.onResult(isRequestLocationInEeaOrUnknown);
                }
            });
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(inEea);
            }
        });
    }

    /**
     * Asks whether ads may be personalized, keeps the answer and reports it.
     */
    public void requestConsent(final ConsentStatusCallback callback) {
        final boolean inEea = isUserLocationWithinEea(context);
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int status = which == DialogInterface.BUTTON_POSITIVE ? PERSONALIZED : NON_PERSONALIZED;
                prefs.edit().putInt(KEY_STATUS, status).apply();
                callback.onResult(inEea, status);
            }
        };
        new AlertDialog.Builder(context)
                .setTitle("Ad consent")
                .setMessage("May we use your data to show you ads that are relevant to you?")
                .setPositiveButton("Yes, relevant ads", answer)
                .setNegativeButton("No, less relevant ads", answer)
                .setCancelable(false)
                .show();
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The link is ignored, and the dialog shows no privacy policy.
         */
        public Builder addPrivacyPolicy(String privacyPolicyUrl) {
            return this;
        }

        /**
         * The id is ignored, because no consent server is asked about this publisher.
         */
        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(context);
        }
    }
}
