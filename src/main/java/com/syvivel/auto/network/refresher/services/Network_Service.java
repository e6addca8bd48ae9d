/*
 * Schedules a one-shot alarm that broadcasts to Network_Receiver at 3:59 PM, today or tomorrow if
 * that time has passed. The alarm is set in onCreate, so every fresh start of the service,
 * including a sticky restart, schedules it again. The service also asks to be restarted after
 * being killed, sends itself a start request when the app's task is removed, and broadcasts
 * "NeverKill" when destroyed.
 */
package com.syvivel.auto.network.refresher.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

public class Network_Service extends Service
{

    Network_Receiver receiver = null;
    private PendingIntent pendingIntent;
    private PendingIntent pendingIntent1;

    @Override
    public void onCreate()
    {
        GenerateAlarm();
    }

    private void GenerateAlarm()
    {
        Intent reminderIntent = new Intent(this, Network_Receiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so a
        // new alarm replaces the earlier one rather than adding another.
        pendingIntent = PendingIntent.getBroadcast(this, 0, reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();

        int random_hour = getRandomInteger(12, 1);
        int random_min = getRandomInteger(59, 0);
        int random_am_pm_value = getRandomInteger(1, 0);
        int am_pm = 0;
        if (random_am_pm_value == 0)
        {
            am_pm = Calendar.AM; // 0
        } else if (random_am_pm_value == 1)
        {
            am_pm = Calendar.PM; // 1
        }
        Log.e("hourmin", random_hour + "::" + random_min + "::" + random_am_pm_value);
        // HOUR is the 12-hour field; with AM_PM set to PM this gives 15:59:00 on the current day.
        calendar.set(Calendar.HOUR, 3);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.PM);
        // A time already past today moves to 3:59 PM tomorrow; RTC does not wake the device.
        if (calendar.before(cal))
        {
            calendar.add(Calendar.DATE, 1);
        }
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);

    }

    // Random integer in [minimum, maximum)
    public int getRandomInteger(int maximum, int minimum) {
        // Math.random() lies in [0, 1); scaled and truncated, getRandomInteger(12, 1) returns 1
        // through 11.
        return ((int) (Math.random() * (maximum - minimum))) + minimum;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        if (receiver != null) receiver = null;
        Intent intent = new Intent("NeverKill");
        sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // With START_STICKY the system recreates the service after killing it, which runs onCreate
        // and schedules the alarm again.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
        Intent intent = new Intent(this, Network_Service.class);
        startService(intent);
    }

}
