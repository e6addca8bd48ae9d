/*
 * Posts a notification whenever a broadcast arrives, urging the user to refresh the network and
 * opening RefreshActivity when tapped. onReceive stores the Context in a field before building the
 * notification, because the notification step reads it from there. GetCurrentDateTime fills static
 * date and time strings, and the notification step reads them back right after the call, so that
 * call must come first.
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
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.syvivel.auto.network.refresher.R;
import com.syvivel.auto.network.refresher.activity.RefreshActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Network_Receiver_Boot extends BroadcastReceiver
{

    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
    Context context;
    Date now;
    String channelId;
    /**
     * Stays 0, so each post replaces this receiver's previous notification instead of stacking.
     */
    int notificationId = 0;

    /**
     * Written by GetCurrentDateTime and shared by every instance; they hold the results of the
     * most recent call.
     */
    public static Date current_datetime;
    public static String current_date_time;
    public static SimpleDateFormat df;
    public static SimpleDateFormat sdf;
    public static SimpleDateFormat sdt;
    public static String current_date;
    public static String current_time;


    @Override
    public void onReceive(Context context, Intent intent)
    {
        this.context = context;
        now = Calendar.getInstance().getTime();
        dateFormat.format(now);
        GenerateNotificationToday();
    }

    private void GenerateNotificationToday()
    {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        // Channels exist only from API 26; older versions post without one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O )
        {
            NotificationManager mnotificationManager = (NotificationManager)  context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Create the NotificationChannel, only on API 26+
            channelId = "id_product";
            String title = "Product";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, title, importance);
            String description = "Notifications regarding our products";
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // Repeat calls with the same id update the existing channel rather than adding a
            // second one.
            mnotificationManager.createNotificationChannel(mChannel);
            mBuilder.setChannelId(channelId);
        }

        GetCurrentDateTime().trim();
        // Reads the static set by the call just above; this local shadows the static field of the
        // same name.
        String current_time = Network_Receiver_Boot.current_time;
        String app_name = context.getString(R.string.app_name);
        long when = System.currentTimeMillis();
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Intent intent = new Intent(context, RefreshActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        mBuilder.setLargeIcon(icon);
        mBuilder.setSmallIcon(R.drawable.ic_stat_notifi);
        mBuilder.setContentTitle(app_name);
        mBuilder.setContentText("No network? Refresh for best network in this area!");
        mBuilder.setWhen(when);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager_custom = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fills the custom_notification layout with the app name and the 12-hour time, and sends
        // the same PendingIntent when rel_main is tapped.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        contentView.setTextViewText(R.id.txt_title, app_name);
        contentView.setTextViewText(R.id.txt_time, current_time);
        contentView.setOnClickPendingIntent(R.id.rel_main, resultPendingIntent);
        mNotificationManager_custom.notify(notificationId, mBuilder.build());
    }

    /**
     * Formats the current time as "dd-MM-yyyy HH:mm aa", parses it back to a Date (dropping
     * seconds) and splits it into date and time strings in the statics. current_time is then
     * overwritten with a 12-hour "hh:mm" string, so at 15:07 it holds 03:07 plus the AM/PM marker
     * rather than 15:07. On any exception the trace is printed and whatever current_date_time last
     * received is returned.
     */
    public static String GetCurrentDateTime()
    {
        try
        {
            Calendar c = Calendar.getInstance();
            System.out.println("Current time => " + c.getTime());
            df = new SimpleDateFormat("dd-MM-yyyy HH:mm aa");
            current_date_time = df.format(c.getTime());
            current_datetime = df.parse(current_date_time); //convert string to date
            sdf = new SimpleDateFormat("dd-MM-yyyy");
            sdt = new SimpleDateFormat("HH:mm aa");
            current_date = sdf.format(current_datetime);
            current_time = sdt.format(current_datetime);
            final String DATE_FORMAT_NOW = "hh:mm aaa";
            current_time = (String) android.text.format.DateFormat.format(DATE_FORMAT_NOW, Calendar.getInstance().getTime());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return current_date_time;
    }
}
