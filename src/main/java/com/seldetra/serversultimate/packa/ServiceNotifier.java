/*
 * Builds notifications for a serviceAll service in two ways: an ongoing notification that makes
 * the service foreground and carries a Close action, and standalone one-off notifications.
 * addNotification posts through startForeground under notificationId, which stays 0 until
 * newNotificationId replaces it with a random value. Each Close action's PendingIntent is kept in
 * pendingIntents so that cancelAll can cancel it after leaving the foreground. Both builders
 * derive the channel id from the title, so titles that differ only in case or spaces share a
 * channel.
 */
package com.seldetra.serversultimate.packa;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.seldetra.serversultimate.R;

import java.util.ArrayList;
import java.util.Random;

public class ServiceNotifier {

    /**
     * The service that supplies strings and system services, enters and leaves the foreground, and
     * receives the Close intent.
     */
    public serviceAll service;

    /**
     * Id passed to startForeground; addNotification reuses the same value until newNotificationId
     * changes it.
     */
    private int notificationId = 0;

    /**
     * Close-action intents collected by addNotification; cancelAll cancels each one but leaves it
     * in the list.
     */
    ArrayList<PendingIntent> pendingIntents = new ArrayList<PendingIntent>();

    public ServiceNotifier(serviceAll service) {
        this.service = service;
    }

    public void cancelAll() {
        // Leaves the foreground and removes its notification first, then cancels each stored
        // intent, skipping nulls; a failure on one entry does not stop the rest.
        stopForeground();

        try {
            for(PendingIntent pintent:pendingIntents) {
                if(pintent==null)
                    continue;
                try {
                    pintent.cancel();
                }catch(Exception e) {}
            }
        }catch(Exception e) {}
    }

    public void newNotificationId() {
        try {
            Random rand = new Random();
            // nextInt(40753636) yields 0 to 40753635, so ids fall between 5753636 and 46507271.
            notificationId = rand.nextInt(40753636) + 5753636;
        }catch(Exception e) {}
    }

    public void stopForeground() {
        try {
            // Passing true also removes the foreground notification.
            service.stopForeground(true);
        }catch(Exception e) {}
    }

    /**
     * Builds an ongoing, high-priority notification with a Close action and makes it the service's
     * foreground notification; any exception is logged, not thrown.
     */
    public void addNotification(String title, String message, boolean vibrate) {
        try {
            // Channel id derived from the title
            String channelid = service.getString(R.string.package_name) + "." + title.toLowerCase().replace(" ","");
            // For the title "My Server" the channel id is the package_name string followed by
            // ".myserver".
            Notification.Builder mBuilder = new Notification.Builder(service, channelid);

            mBuilder.setContentTitle(title);
            // A null message throws here and the outer catch only logs it, so nothing is posted.
            if(!message.equals("")) mBuilder.setContentText(message);

            mBuilder.setSmallIcon(R.drawable.ic_launcher_white);
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            mBuilder.setChannelId(channelid);
            mBuilder.setWhen(System.currentTimeMillis()+500);

            mBuilder.setOngoing(true);

            // A failure inside this block only drops the Close action; the notification is still
            // built and posted.
            try {
                // Close action: asks the service to stop all servers and exit
                Intent myIntent = new Intent(service, service.getClass());
                myIntent.putExtra("type", "server");
                myIntent.putExtra("what", "stopallexit");
                // Request code 60 with an equal intent makes repeated calls resolve to the same
                // pending intent, which is then added to the list again.
                PendingIntent pintent = PendingIntent.getService(service, 60, myIntent, 0);
                pendingIntents.add(pintent);
                mBuilder.addAction(R.drawable.ic_close_black_24dp, service.getString(R.string.close), pintent);
            }catch(Exception e) {}

            // The content intent has no component, so tapping the notification opens no specific
            // screen; it is immutable, so no other app can fill it in.
            Intent intent = new Intent();

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
            stackBuilder.addNextIntent(intent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(resultPendingIntent);

            final Notification notification = mBuilder.build();
            // Vibration is added to the built notification's defaults, not through the builder.
            if(vibrate) notification.defaults |= Notification.DEFAULT_VIBRATE;



            // Channels exist only from API 26, and the channel is re-registered on every call; it
            // has no sound and no badge, and its importance is default despite the high priority
            // set above.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(channelid, title, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setShowBadge(false);
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
            }

            // Posts the notification and puts the service in the foreground in one call, replacing
            // any earlier notification with the same id.
            service.startForeground(notificationId, notification);
        }catch(Exception e) {
            try {
                Log.e("notifico", "addNotification err", e);
            }catch(Exception ex) {
                Log.e("notifico", "addNotification err", ex);
            }
        }
    }

    /**
     * Posts a one-off notification not tied to a service; when activityClass is given, tapping opens that
     * class with its parent stack.
     */
    public static void setSimpleNotification(Context c, Class<?> activityClass, String title, String message, String errorid) {
        try {
            String channelid = c.getString(R.string.package_name) + "." + title.toLowerCase().replace(" ","");
            Notification.Builder mBuilder = new Notification.Builder(c, channelid);

            mBuilder.setContentTitle(title);
            // Unlike addNotification, a null or empty message here just leaves the content text
            // unset.
            if(message!=null && !message.equals("")) mBuilder.setContentText(message);

            mBuilder.setSmallIcon(R.drawable.ic_launcher_white);
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            mBuilder.setChannelId(channelid);
            mBuilder.setWhen(System.currentTimeMillis()+500);

            // Not ongoing, so the user can swipe it away.
            mBuilder.setOngoing(false);

            // Without an activity class the notification gets no tap action.
            if(activityClass!=null) {
                Intent myIntent = new Intent(c, activityClass);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);
                stackBuilder.addParentStack(activityClass);
                stackBuilder.addNextIntent(myIntent);
                // Request code 0 with FLAG_UPDATE_CURRENT means calls for the same activity share
                // one pending intent and update it.
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(channelid, title, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setShowBadge(false);
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
            }

            Random rand = new Random();
            // Same random range as newNotificationId, so successive notifications normally get
            // distinct ids and do not replace each other.
            int notifyId = rand.nextInt(40753636) + 5753636;

            NotificationManager mNM = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            mNM.notify(notifyId, mBuilder.build());
        }catch(Exception e) {
            Log.e("notifico", "setSimpleNotif err", e);
        }
    }

}
