/*
 * Manages one notification channel under a fixed id and posts notifications on it. createChannel
 * registers the channel and channelExists checks for it. showNotification posts to that same id,
 * so on Android 8.0 and later the channel must be created before notifications appear. Each posted
 * notification also vibrates the device.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.tallarex.magiccardmarketeuprices.R;

import java.util.Random;

public class NotificationHelper {

    public static boolean channelExists(Context context, String channelID) {

        // Below Android 8.0 there are no channels, so the check reports true and callers skip
        // creating one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        return (manager.getNotificationChannel(channelID) != null);
    }

    public static void createChannel(Context context, String channelName, int channelImportance, String channelDescription) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the same channel id as showNotification, so creating the channel again does not
            // make a second one.
            NotificationChannel channel = new NotificationChannel("mcp_1hcn1hc1j4h", channelName, channelImportance);
            channel.setDescription(channelDescription);

            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);

        }
    }

    public static int showNotification(Context context, String title, String content, PendingIntent pIntent) {

        Notification notification = new NotificationCompat.Builder(context, "mcp_1hcn1hc1j4h")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setDefaults(7)
                .setContentIntent(pIntent)
                .setAutoCancel(true)
                .build();

        // A random id keeps each notification from replacing the last. The id is returned so a
        // caller can update or cancel that notification.
        int notificationID = new Random().nextInt();

        NotificationManagerCompat.from(context)
                .notify(notificationID, notification);

        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 600 milliseconds on every call.
        vibrator.vibrate(600);

        return notificationID;
    }
}
