/*
 * Builds and posts Android notifications for both server pushes and local pushes. All server
 * pushes of one type share one notification id, the type's notify key. Their texts are stored in
 * PushMessages, so the expanded view lists earlier unexpired messages along with the new one.
 * Local pushes, and the compat path used below API 16, cycle through ids 0 to 5. Tapping a
 * notification opens SplashActivity, with the push id, notify key or local id as extras. An
 * instance posts one notification, since the manager reference is cleared afterwards.
 */
package com.lorneto.canak101okey.utility;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lorneto.canak101okey.MynetApplication;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.sqllite.PushMessages;

import java.util.Calendar;
import java.util.List;

public class PushNotifier {
    private Context context;
    private NotificationManager notificationManager;
    private PushConstants.NotifyType pushSource;
    /**
     * Set only by the four-argument constructor. It switches the intent extras, the text merging
     * and the notification id to the local-push path.
     */
    private boolean isLocal = false;

    private String localPushId;
    /**
     * Shared by all instances and used modulo 6 as a notification id, so at most six such
     * notifications exist at once. The constructors reset it when it reaches 6.
     */
    public static int notificationCounter = 0;
    SessionPreferences settings;

    public PushNotifier(Context context, NotificationManager notificationManager, String source) {
        this.context = context;
        this.notificationManager = notificationManager;

        settings = new SessionPreferences(context);

        selectPushSource(source);

        if (notificationCounter == 6) {
            notificationCounter = 0;
        }
    }

    public PushNotifier(Context context, NotificationManager notificationManager, String source, String localPushId) {
        this.context = context;
        this.notificationManager = notificationManager;
        isLocal = true;

        settings = new SessionPreferences(context);
        this.localPushId = localPushId;

        selectPushSource(source);

        if (notificationCounter == 6) {
            notificationCounter = 0;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification(String pushMessage, String title, long expiredTime) {
        try {
            if (MynetApplication.sdkVersion < 16 || pushSource == null) {
                showCompatNotification(context, title, pushMessage);
            } else {
                Notification.Builder notifBuilder = new Notification.Builder(context);

                // NEW_TASK with CLEAR_TASK starts SplashActivity in a fresh task, replacing
                // whatever task the app had.
                Intent i = new Intent(context, SplashActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

                if (!isLocal) {
                    i.putExtra(settings.pidKey, settings.getString(settings.pidKey));
                    i.putExtra(settings.notifyKey, pushSource.getNotifyKey());
                } else {
                    i.putExtra(settings.localPushIdKey, localPushId);
                }

                // API 16 ve uzeri için geçerlidir.
                notifBuilder.setPriority(Notification.PRIORITY_MAX);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    notifBuilder.setSmallIcon(R.mipmap.notif_icon);
                else
                    notifBuilder.setSmallIcon(R.mipmap.ic_launcher);

                notifBuilder.setAutoCancel(true);
                notifBuilder.setLights(Color.BLUE, 500, 500);
                notifBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/tas_oynama"));
                // The notify key is the request code, so each push type keeps its own
                // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras each time.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, pushSource.getNotifyKey(), i, PendingIntent.FLAG_UPDATE_CURRENT);
                notifBuilder.setContentIntent(pendingIntent);

                Notification notification = notifBuilder.build();

                String tempMessage = "";
                int messageCount = 1;

                List<PushMessages> messages = PushMessages.findByNotifyKey(pushSource.getNotifyKey());

                // messageCount starts at 1 for the new push and grows with each stored message
                // kept. Stored messages whose expiredTime is non-zero and already past are
                // deleted. Example: stored A and B with new C give "A\nB\nC". Four or more kept
                // stored messages give "A\nB\nC\nD\n...", and the new text is left out of the
                // expanded view.
                if (!isLocal) {
                    if(messages != null && messages.size() != 0) {
                        Calendar calendar = Calendar.getInstance();

                        for (PushMessages storedMessage : messages) {
                            if (storedMessage.expiredTime != 0 && calendar.getTimeInMillis() >= storedMessage.expiredTime) {
                                storedMessage.delete();
                                continue;
                            }

                            if (tempMessage.isEmpty()) {
                                tempMessage = storedMessage.message;
                            } else {
                                tempMessage += "\n" + storedMessage.message;
                            }

                            messageCount++;

                            if (messageCount == 5) {
                                tempMessage += "\n...";
                                break;
                            }
                        }
                    }

                    if(messageCount != 5) {
                        if (tempMessage.isEmpty()) {
                            tempMessage += pushMessage;
                        } else {
                            tempMessage += "\n" + pushMessage;
                        }
                    }

                } else {
                    // A local push shows only its own text.
                    tempMessage = pushMessage;
                }

                RemoteViews normal = new RemoteViews(context.getPackageName(), R.layout.custom_notification_normal);
                RemoteViews big = new RemoteViews(context.getPackageName(), R.layout.custom_notification_widget);

                // The collapsed layout always shows just the new message; the expanded layout
                // shows the merged text.
                normal.setTextViewText(R.id.title, title);
                normal.setTextViewText(R.id.text, pushMessage);

                big.setTextViewText(R.id.title, title);
                big.setTextViewText(R.id.text, tempMessage);

                setBadgeImage(big);

                notification.contentView = normal;
                notification.bigContentView = big;

                if (!isLocal) {
                    // Posting under the type's notify key replaces the previous notification of
                    // that type. The new text is then saved, so later pushes of that type can list
                    // it until its expiredTime.
                    notificationManager.notify(pushSource.getNotifyKey(), notification);

                    PushMessages message = new PushMessages(pushSource.getNotifyKey(), pushMessage, expiredTime);
                    message.save();
                } else {
                    // Example: a counter of 7 posts as id 1, replacing whatever was last posted as
                    // id 1.
                    notificationManager.notify(notificationCounter % 6, notification);
                    notificationCounter++;
                }

                // The instance holds the manager for a single notification. A later call fails
                // inside the try and is only printed.
                notificationManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the fallback notification. Its intent carries only the pid, and it uses request code
     * 0 for every notification, so each new one updates the extras of one shared PendingIntent.
     */
    private NotificationCompat.Builder buildCompatNotification(Context context, String title, String message) {
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context);

        Intent i = new Intent(context, SplashActivity.class);

        if (MynetApplication.sdkVersion < 11) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        i.putExtra(settings.pidKey, settings.getString(settings.pidKey));

        notifBuilder.setContentText(message);
        notifBuilder.setContentTitle(title);
        notifBuilder.setDefaults(Notification.DEFAULT_ALL);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notifBuilder.setSmallIcon(R.mipmap.notif_icon);
        else
            notifBuilder.setSmallIcon(R.mipmap.ic_launcher);

        notifBuilder.setAutoCancel(true);
        notifBuilder.setLights(Color.BLUE, 500, 500);
        notifBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/tas_oynama"));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        notifBuilder.setContentIntent(pendingIntent);

        return notifBuilder;
    }

    private void showCompatNotification(Context context, String title, String message) {
        NotificationCompat.Builder notifBuilder = buildCompatNotification(context, title, message);

        Notification notification = notifBuilder.build();

        notificationManager.notify(notificationCounter % 6, notification);
        notificationManager = null;

        notificationCounter++;
    }

    /**
     * A null type counts as "". Any type other than money, vip, gunluk or friend maps to none, so
     * pushSource is never null after construction.
     */
    private void selectPushSource(String type) {
        if(type == null)
            type = "";

        if (type.equals("money")) {
            pushSource = PushConstants.NotifyType.money;
        } else if (type.equals("vip")) {
            pushSource = PushConstants.NotifyType.vip;
        } else if (type.equals("gunluk")) {
            pushSource = PushConstants.NotifyType.gunluk;
        } else if (type.equals("friend")) {
            pushSource = PushConstants.NotifyType.friend;
        } else {
            pushSource = PushConstants.NotifyType.none;
        }
    }

    /**
     * Switches on the raw notify key values; any key not listed gets the gift badge.
     */
    private void setBadgeImage(RemoteViews big) {
        switch (pushSource.getNotifyKey()) {
            case 4220:
                big.setImageViewResource(R.id.ivBadget, R.drawable.notify_money);
                break;
            case 4221:
                big.setImageViewResource(R.id.ivBadget, R.drawable.notify_vip);
                break;
            case 4223:
                big.setImageViewResource(R.id.ivBadget, R.drawable.notify_gunlukbonus);
                break;
            case 4224:
                big.setImageViewResource(R.id.ivBadget, R.drawable.notify_friend);
                break;
            default:
                big.setImageViewResource(R.id.ivBadget, R.drawable.notify_gift);
                break;
        }
    }
}
