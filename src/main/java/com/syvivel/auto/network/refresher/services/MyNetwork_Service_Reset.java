/*
 * Performs one connection reset per start. onStartCommand runs DoBackgroundTask, whose
 * cutConnection turns aeroplane mode on through RefreshFunctionsActivity.toggleN and switches
 * Wi-Fi off if it was connected or connecting. Nine seconds later ToggleRunnable turns aeroplane
 * mode off, turns Wi-Fi back on only if this service turned it off, posts the reset notification
 * and stops the service. The static instance and the wifiIsDisabled flag carry state from the
 * first step to the second.
 */
package com.syvivel.auto.network.refresher.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.syvivel.auto.network.refresher.R;
import com.syvivel.auto.network.refresher.activity.RefreshFunctionsActivity;

import java.net.URL;
import java.util.Calendar;
import java.util.Date;

public class MyNetwork_Service_Reset extends Service {

    /**
     * A fixed id means each reset notification replaces the previous one.
     */
    public static int NOTIFICATION_ID_RESET = 29;
    /**
     * Holds the service as a static Context; isInstanceCreated reports it non-null from onCreate
     * until onDestroy clears it.
     */
    static Context instance;
    /**
     * Built while the service is constructed on the main thread, so it uses the main looper; the
     * runnable posted from the background task therefore runs on the main thread.
     */
    Handler handler = new Handler();
    private final IBinder binder = new MyBinder();
    private boolean wifiIsDisabled = false;
    private Runnable mTogOff = new ToggleRunnable();

    public static void NotificationReset(Context context) {
        long when = System.currentTimeMillis();

        String appName = context.getResources().getString(R.string.app_name);
        String title = context.getResources().getString(R.string.notif_title);
        String head = context.getResources().getString(R.string.notif_sum_head);

        // The summary gets the posting time in Date.toString form.
        head += " " + getDateTime(when);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(context.getApplicationContext(), RefreshFunctionsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // SINGLE_TOP with CLEAR_TOP brings an existing RefreshFunctionsActivity forward instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent activity = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 0);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        Notification notification = null;

        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.mipmap.ic_launcher).setContentText(title).setContentTitle(appName);

            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

            bigTextStyle.bigText(head);

            builder.setStyle(bigTextStyle);

            builder.setContentIntent(activity);

            notification = builder.build();

        } catch (Exception e) {
            e.printStackTrace();
        }

        notificationManager.notify(NOTIFICATION_ID_RESET, notification);
    }

    private void cutConnection() {
        try {
            // Toggle Aeroplane Mode
            toggleAero(1);

            // Toggle WiFi Mode
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Wi-Fi is switched off only when connected or connecting; the flag records this so
            // the runnable re-enables only what was turned off here.
            if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED || conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(false); // Disable Wifi
                wifiIsDisabled = true;
            }

            // Restoring is delayed by 9000 ms, giving the radios time in the off state.
            handler.postDelayed(mTogOff, 9000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the time as Date.toString in the default zone, or an empty string if formatting
     * throws.
     */
    public static String getDateTime(Long time) {
        String formattedTime = "";

        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);
            Date date = c.getTime();

            formattedTime = date.toString();

        } catch (Exception ex) {

        }

        return formattedTime;
    }

    public static boolean isInstanceCreated() {
        return instance != null;
    }

    private void toggleAero(int toggler) {
        // A toggler of 1 asks toggleN to turn aeroplane mode on; any other value turns it off.
        RefreshFunctionsActivity.toggleN(instance, toggler == 1);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public void onCreate() {
        // Set here and again in onStartCommand; onDestroy clears it, which is what
        // isInstanceCreated reports.
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;

        try {
            new DoBackgroundTask().execute();

        } catch (Exception ex) {

        }

        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    public class MyBinder extends Binder {

    }

    /**
     * doInBackground runs cutConnection off the main thread, ignores its URL arguments and returns
     * 0.
     */
    public class DoBackgroundTask extends AsyncTask<URL, Integer, Long> {

        @Override
        protected Long doInBackground(URL... urls) {
            cutConnection();

            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
        }
    }

    class ToggleRunnable implements Runnable {

        @Override
        public void run() {
            // Toggle Aeroplane Mode
            toggleAero(0);

            // Toggle WiFi Mode
            if (wifiIsDisabled) {
                // The flag is cleared first, so a later run does not re-enable Wi-Fi it did not
                // disable.
                wifiIsDisabled = false;
                WifiManager wifiManager = (WifiManager) instance.getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(true); // Enable Wifi
            }

            NotificationReset(instance);

            // Drops any other pending copies of this runnable, for example one posted by a second
            // start.
            handler.removeCallbacks(mTogOff);

            // Ends the service; onDestroy then clears the static instance.
            stopSelf();
        }

    }
}
