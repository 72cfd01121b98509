/*
 * Schedules and shows two local reminder notifications. A broadcast without extras makes onReceive
 * call scheduleAlarms. That method reads the saved ALARM_DATE and sets two wake-up alarms aimed at
 * this same receiver, each carrying a message, an id and a type. When such an alarm fires, its
 * intent has extras, so onReceive clears the saved PID preference and shows the message through
 * PushNotifier.
 */
package com.lorneto.canak101okey.utility;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorneto.canak101okey.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LocalPushReceiver extends BroadcastReceiver {

    public LocalPushReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        if (extras != null) {
            String message = extras.getString("message");
            String id = extras.getString("id");
            String type = extras.getString("type");

            SessionPreferences preferences = new SessionPreferences(context);
            // PID is cleared on every broadcast with extras, even when message is absent and no
            // notification is shown.
            preferences.saveString("PID", null);


            if (message != null) {
                PushNotifier pushNotifier = new PushNotifier(context, (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE), type, id);

                Calendar cal = Calendar.getInstance();
                // The time passed to showNotification is one day after the moment the broadcast is
                // received.
                cal.add(Calendar.DATE, 1);
                pushNotifier.showNotification(message, context.getString(R.string.app_name),  cal.getTimeInMillis());
            }



        } else {
            scheduleAlarms(context);
        }
    }

    private void scheduleAlarms(Context context) {
        SessionPreferences preferences = new SessionPreferences(context);
        Date resultdate = null;
        String uninstallDateStr = preferences.getString("ALARM_DATE");
        if (uninstallDateStr != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            try {
                // An unparsable date is ignored and resultdate stays null, so no alarms are set;
                // the same happens when ALARM_DATE was never saved.
                resultdate = sdf.parse(uninstallDateStr);
            } catch (ParseException px) {

            }
        }

        if (resultdate != null) {
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(resultdate);


            int sign = cal2.get(Calendar.HOUR_OF_DAY) > 22 ? 12 : 0; // add 12 hours when the stored time is 11 pm or later
            int addHours = 72;

            // Example: a stored 23:40 gives hour 23, so addHours is 84 and the first push comes
            // three and a half days later at 11:40. A stored 22:59 gives hour 22 and a plain 72
            // hours.
            addHours += sign;
            cal2.add(Calendar.HOUR, addHours);
            // ilk işaretten 3*24 (72) saat sonra günlük bir push + ilk günlükten 7 *24 (168) saat sonra bir günlük push daha


            // First push
            Intent intent1 = new Intent(context, LocalPushReceiver.class);
            intent1.putExtra("message", "Her gün Çanak 101 Okey'e gel, günlük bonusunu kimselere kaptırma. Hemen kazan!");
            intent1.putExtra("id", "1");
            intent1.putExtra("type", "gunluk");
            // Request codes 0 and 1 keep the two PendingIntents apart. Intent matching ignores
            // extras, so with equal codes the second getBroadcast would return the first
            // PendingIntent and the second alarm would replace the first.
            PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, intent1, 0);
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal2.getTimeInMillis(), pendingIntent1);


            // Second Push
            cal2.add(Calendar.HOUR, 168);
            Intent intent2 = new Intent(context, LocalPushReceiver.class);
            intent2.putExtra("message", "Çanak 101 Okey arkadaşlar ile daha keyifli! Şimdi davet et, hem sen, hem arkadaşın supriz ödüller kazansın.");
            intent2.putExtra("id", "2");
            intent2.putExtra("type", "gunluk");
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 1, intent2, 0);
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal2.getTimeInMillis(), pendingIntent2);

        }
    }
}
