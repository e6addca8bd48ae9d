/*
 * Posts a notification inviting the user to refresh the network whenever its broadcast arrives,
 * including the alarm that ConnectionChangeReceiver schedules. onReceive stores the context for
 * GenerateNotificationToday. On Android O and later that method registers the "id_product" channel
 * first, then builds a notification that opens RefreshActivity when tapped. GetCurrentDateTime
 * refreshes the static date and time strings. The notification code reads current_time from those
 * static fields and does not use the method's return value.
 */
package com.syvivel.auto.network.refresher.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.syvivel.auto.network.refresher.R;
import com.syvivel.auto.network.refresher.activity.RefreshActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Network_Receiver extends BroadcastReceiver {

    /**
     * Static and shared by every receiver instance; only GetCurrentDateTime writes them.
     */
    public static Date current_datetime;
    public static String current_date_time;
    public static String current_date;
    public static String current_time;
    public static SimpleDateFormat df, sdt, sdf;
    /**
     * Always 0, so each new notification replaces the one before.
     */
    int notificationId = 0;
    Date date;
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
    String channelId;
    Context context;

    private void GenerateNotificationToday() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        // From Android O a notification must name a channel; creating one with an existing id
        // again is allowed by the platform.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            channelId = "id_product";
            CharSequence channelName = "Product";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription("Notifications regarding our products");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            mBuilder.setChannelId(channelId);
        }


        String time = GetCurrentDateTime().trim();
        // GetCurrentDateTime runs only to refresh current_time, which replaces its return value;
        // at 14:05 this gives a string such as "02:05 PM".
        time = current_time;

        String title = context.getString(R.string.app_name);

        long when = System.currentTimeMillis();

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Intent notificationIntent = new Intent(context, RefreshActivity.class);

        final int PENDING_REQUEST_CODE = 0;

        // Request code 0 and no flags; tapping opens RefreshActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, PENDING_REQUEST_CODE, notificationIntent, 0);

        mBuilder.setLargeIcon(icon);
        mBuilder.setSmallIcon(R.drawable.ic_stat_notifi);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText("No network? Refresh for best network in this area!");
        mBuilder.setWhen(when);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        contentView.setTextViewText(R.id.txt_title, title);
        contentView.setTextViewText(R.id.txt_time, time);
        contentView.setOnClickPendingIntent(R.id.rel_main, contentIntent);

        notificationManager.notify(notificationId, mBuilder.build());
    }

    public static String GetCurrentDateTime() {
        try {
            Calendar c = Calendar.getInstance();
            System.out.println("Current time => " + c.getTime());

            df = new SimpleDateFormat("dd-MM-yyyy HH:mm aa");

            current_date_time = df.format(c.getTime());
            // Formatting and parsing back drops the seconds, so current_datetime holds the minute
            // only; 14:05:37 becomes "14:05 PM" in current_date_time.
            current_datetime = df.parse(current_date_time);

            sdf = new SimpleDateFormat("dd-MM-yyyy");
            sdt = new SimpleDateFormat("HH:mm aa");

            current_date = sdf.format(current_datetime);
            current_time = sdt.format(current_datetime);

            // The 24-hour current_time from the line above is replaced here by this 12-hour form.
            String time = (String) DateFormat.format("hh:mm aaa", Calendar.getInstance().getTime());

            current_time = time;


        } catch (Exception e) {
            e.printStackTrace();
        }
        // If anything above throws, the value left by an earlier call is returned, or null on the
        // first call.
        return current_date_time;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field because GenerateNotificationToday reads the context from there.
        this.context = context;
        date = Calendar.getInstance().getTime();
        String formattedDate = dateFormat.format(date);

        GenerateNotificationToday();
    }
}
