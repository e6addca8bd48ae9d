/*
 * Tests the background reminder and reset paths: the home switch starting the reminder service and
 * its alarm, the boot and connectivity receivers, and the reset service. Reminders are checked
 * through the shadow NotificationManager as notification 0, whose tap opens RefreshActivity.
 * Alarms are read and fired through the shadow AlarmManager. The connectivity rules hinge on the
 * "first" and "time" entries of the "refresh" preferences, which tests write before a change to
 * place the last run in the past.
 */
package com.syvivel.auto.network.refresher.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.syvivel.auto.network.refresher.AppTestCase;
import com.syvivel.auto.network.refresher.R;
import com.syvivel.auto.network.refresher.activity.NetworkRefresh_HomeActivity;
import com.syvivel.auto.network.refresher.activity.RefreshActivity;
import com.syvivel.auto.network.refresher.activity.RefreshFunctionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The daily reminder, the boot and connectivity receivers and the background reset service.
 */
public class BackgroundTest extends AppTestCase {

    private static final String REMINDER = "No network? Refresh for best network in this area!";

    private NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    private SharedPreferences refreshPrefs() {
        // Mode 0 is MODE_PRIVATE; "time" holds a millisecond timestamp stored as a string.
        return app().getSharedPreferences("refresh", 0);
    }

    /**
     * Delivers the next scheduled alarm's broadcast and checks the reminder it posts.
     */
    private void fireAlarmAndExpectReminder() throws Exception {
        // Peeked rather than taken, so the same alarm can be handed to fireAlarm; idle(0) then
        // lets its broadcast be handled.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertEquals(Network_Receiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        shadowOf(alarms()).fireAlarm(alarm);
        idle(0);
        expectReminder();
    }

    private void expectReminder() throws Exception {
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertEquals(REMINDER, shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RefreshActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void theHomeSwitchStartsTheReminderServiceWhoseAlarmPostsTheReminder() throws Exception {
        NetworkRefresh_HomeActivity home = Robolectric.buildActivity(NetworkRefresh_HomeActivity.class).setup().get();
        home.findViewById(R.id.setting_img_notification).performClick();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(Network_Service.class.getName(), started.getComponent().getClassName());
        assertEquals(R.drawable.btn_check,
                shadowOf(home.findViewById(R.id.setting_img_notification).getBackground()).getCreatedFromResId());

        // Started at 8 PM local time: the reminder is due at 3:59 PM tomorrow, not at once.
        long now = System.currentTimeMillis();
        TimeZone zone = TimeZone.getDefault();
        // The offset makes local time exactly 20:00 now, e.g. at 06:00 UTC (72,000,000 -
        // 21,600,000 + 86,400,000) mod 86,400,000 = 50,400,000 ms, which is UTC+14; adding a day
        // before the modulo keeps the offset non-negative.
        TimeZone.setDefault(new SimpleTimeZone((int) ((20 * 3600000L - now % 86400000L + 86400000L) % 86400000L), "8PM"));
        try {
            Robolectric.buildService(Network_Service.class, started).create().startCommand(0, 1);
            // From 20:00, a reminder at 15:59 local is 19 h 59 min ahead, which is why more than
            // 19 hours is asserted.
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime);
            assertEquals(15, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(59, at.get(Calendar.MINUTE));
            assertTrue(at.getTimeInMillis() - now > 19 * 3600000L);
        } finally {
            // Restored in finally because the default zone is global to the JVM and later tests
            // would otherwise see the fixed one.
            TimeZone.setDefault(zone);
        }
        fireAlarmAndExpectReminder();

        home.findViewById(R.id.setting_img_notification).performClick();
        assertEquals(Network_Service.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bootPostsTheReminder() throws Exception {
        // Boot posts the reminder at once, with no alarm; idle(0) lets the broadcast reach its
        // receiver.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        expectReminder();
    }

    @Test
    public void homeRegistersTheConnectivityReceiverWhichFiresTheReminderAtOnce() throws Exception {
        Robolectric.buildActivity(NetworkRefresh_HomeActivity.class).setup();
        // A last run 25 minutes ago is old enough that this change schedules an alarm due within
        // five seconds of now.
        refreshPrefs().edit().putString("time", String.valueOf(System.currentTimeMillis() - 25 * 60 * 1000)).apply();
        shadowOf(connectivity()).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        long at = shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime;
        assertTrue(Math.abs(at - System.currentTimeMillis()) < 5000);
        fireAlarmAndExpectReminder();
    }

    private boolean connectivityChangeSetsAnAlarm(NetworkInfo active) {
        shadowOf(connectivity()).setActiveNetworkInfo(active);
        // Calls the receiver directly; getNextScheduledAlarm takes the alarm off the shadow's
        // list, so each call sees only what its own change scheduled.
        new ConnectionChangeReceiver().onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return shadowOf(alarms()).getNextScheduledAlarm() != null;
    }

    @Test
    public void connectivityRulesFirstRunThenOncePer20MinutesOnWifiOrMobileOnly() throws Exception {
        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        // No active network and an Ethernet network both schedule nothing and leave "first" unset.
        assertFalse(connectivityChangeSetsAnAlarm(null));
        assertFalse(connectivityChangeSetsAnAlarm(network(ConnectivityManager.TYPE_ETHERNET, NetworkInfo.State.CONNECTED)));
        assertNull(refreshPrefs().getString("first", null));

        // The first mobile change schedules an alarm, sets "first" to yes and stores the current
        // time.
        assertTrue(connectivityChangeSetsAnAlarm(mobile));
        assertEquals("yes", refreshPrefs().getString("first", null));
        long time = Long.parseLong(refreshPrefs().getString("time", "0"));
        assertTrue(Math.abs(time - System.currentTimeMillis()) < 5000);

        // After that, 10 minutes since the stored time schedules nothing, while 21 and 65 minutes
        // do, on Wi-Fi or mobile.
        refreshPrefs().edit().putString("time", String.valueOf(System.currentTimeMillis() - 10 * 60 * 1000)).apply();
        assertFalse(connectivityChangeSetsAnAlarm(mobile));
        refreshPrefs().edit().putString("time", String.valueOf(System.currentTimeMillis() - 21 * 60 * 1000)).apply();
        assertTrue(connectivityChangeSetsAnAlarm(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED)));
        refreshPrefs().edit().putString("time", String.valueOf(System.currentTimeMillis() - 65 * 60 * 1000)).apply();
        assertTrue(connectivityChangeSetsAnAlarm(mobile));
    }

    @Test
    public void theResetServiceCyclesWifiThenPostsTheResetNotificationAndStops() throws Exception {
        networks(NetworkInfo.State.CONNECTED, NetworkInfo.State.CONNECTED);
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ServiceController<MyNetwork_Service_Reset> controller =
                Robolectric.buildService(MyNetwork_Service_Reset.class).create().startCommand(0, 1);
        // Waits up to about 5 s of real time for Wi-Fi to go off, running queued main-thread work
        // each round.
        for (int i = 0; i < 500 && wifi.isWifiEnabled(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertFalse(wifi.isWifiEnabled());
        // Wi-Fi comes back and the reset notification appears exactly 9 s later, not at 8.9 s.
        idle(8.9);
        assertNull(shadowOf(notifications()).getNotification(MyNetwork_Service_Reset.NOTIFICATION_ID_RESET));
        idle(0.1);
        assertTrue(wifi.isWifiEnabled());
        Notification reset = shadowOf(notifications()).getNotification(MyNetwork_Service_Reset.NOTIFICATION_ID_RESET);
        assertNotNull(reset);
        // Its content text must equal the notif_title string, and tapping it opens the refresh
        // screen.
        assertEquals(app().getString(R.string.notif_title), shadowOf(reset).getContentText().toString());
        assertEquals(RefreshFunctionsActivity.class.getName(),
                shadowOf(reset.contentIntent).getSavedIntent().getComponent().getClassName());
        // The service must have stopped itself.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
