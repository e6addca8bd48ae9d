/*
 * Reacts to connectivity broadcasts by deciding whether to schedule an immediate alarm that
 * broadcasts to Network_Receiver. onReceive reads the "refresh" preferences: "time" holds the last
 * alarm moment and "first" says whether one was ever scheduled. With an active Wi-Fi or mobile
 * network, the alarm is scheduled on the very first run, and after that only once 20 minutes have
 * passed since the stored time. GenerateAlarm writes the new time back, so it also restarts the
 * 20-minute window.
 */
package com.syvivel.auto.network.refresher.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Calendar;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    /**
     * Filled by onReceive before it calls GenerateAlarm, which reads it; GenerateAlarm depends on
     * that order.
     */
    String firstState;

    private void GenerateAlarm(Context context) {
        Intent intent = new Intent(context, Network_Receiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so a
        // new alarm replaces any still pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final long millis = Calendar.getInstance().getTimeInMillis();

        // Both branches store now as "time", the reference for the next 20-minute check; the "no"
        // branch also sets "first" to "yes" so later broadcasts are throttled.
        if (firstState.equals("yes")) {
            SharedPreferences sh = context.getSharedPreferences("refresh", Context.MODE_PRIVATE);

            SharedPreferences.Editor myEdit = sh.edit();

            myEdit.putString("time", String.valueOf(millis));
            myEdit.apply();
        } else if (firstState.equals("no")) {
            SharedPreferences sh = context.getSharedPreferences("refresh", Context.MODE_PRIVATE);

            SharedPreferences.Editor myEdit = sh.edit();

            myEdit.putString("time", String.valueOf(millis));
            myEdit.putString("first", "yes");
            myEdit.apply();
        }

        // The trigger time is the current instant, so the alarm fires at once.
        alarmManager.set(AlarmManager.RTC, millis, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        SharedPreferences sharedPreferences = context.getSharedPreferences("refresh", Context.MODE_PRIVATE);

        // With no stored time the default "0" makes the gap the whole epoch time, far beyond 20
        // minutes.
        String time = sharedPreferences.getString("time", "0");

        firstState = sharedPreferences.getString("first", "no");

        final long millis = Calendar.getInstance().getTimeInMillis();

        // Example: stored 1,000,000 ms and now 2,500,000 ms give a gap of 1,500,000 ms, which is
        // 25 minutes and passes the check.
        long full_difference = millis - Long.parseLong(time);
        long hours = full_difference / (60 * 60 * 1000);
        // The whole gap in minutes, so any gap of 20 minutes or more passes the check below.
        long minutes = full_difference / (60 * 1000);

        Log.e("minutes123", "" + minutes);

        // A null active network or any other network type schedules nothing.
        if (nInfo != null && nInfo.getType() == ConnectivityManager.TYPE_WIFI) {

            if (firstState.equals("yes")) {
                if (minutes >= 20) {
                    //The connection with WIFI is available
                    GenerateAlarm(context);
                }
            } else if (firstState.equals("no")) {
                GenerateAlarm(context);
            }

        } else if (nInfo != null && nInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            if (firstState.equals("yes")) {
                if (minutes >= 20) {
                    //The connection with LTE is available
                    GenerateAlarm(context);
                }
            } else if (firstState.equals("no")) {
                GenerateAlarm(context);
            }
        }
    }
}
