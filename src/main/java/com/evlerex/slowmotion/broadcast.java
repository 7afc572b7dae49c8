/*
 * Posts a promotional notification each time this receiver gets a broadcast; tapping the
 * notification opens Home.
 */
package com.evlerex.slowmotion;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

public class broadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        NotificationCompat.Builder mBuilder;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        Intent activityIntent = new Intent(context, Home.class);
        // A receiver's context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, activityIntent, 0);

        // The decoded banner bitmap becomes the large image that the big-picture style shows when
        // the notification is expanded.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.banner);

         // On Android 8 and later the notification is posted to the channel whose id is
         // Slowmotion. Auto-cancel removes it once tapped.
         mBuilder = new NotificationCompat.Builder(context,"Slowmotion")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("Make a Slow motion video with our application")
                .setContentText("Try now for fun")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                 .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                 .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setOnlyAlertOnce(true).setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                 .setDefaults(NotificationCompat.DEFAULT_SOUND)
                 .setPriority(NotificationCompat.PRIORITY_HIGH)
                 .setCategory(NotificationCompat.CATEGORY_MESSAGE).setStyle(new NotificationCompat.BigPictureStyle()
                         .bigPicture(icon));

         // The fixed id 1 makes each new broadcast replace the previous notification instead of
         // adding another.
         notificationManager.notify(1, mBuilder.build());

    }


}
