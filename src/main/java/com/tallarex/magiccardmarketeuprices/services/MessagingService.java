/*
 * Turns each incoming push message into a notification. It first makes sure the notification
 * channel exists, then maps the optional "action" data entry to a tap target and hands the title,
 * body and that target to NotificationHelper. The actions "feedback" and "download_mcs" open a
 * store listing, using the store app when one is installed and its web page otherwise. "donate"
 * opens DonateActivity, and any other action, or none, gives a notification with no tap target.
 */
package com.tallarex.magiccardmarketeuprices.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tallarex.magiccardmarketeuprices.R;
import com.tallarex.magiccardmarketeuprices.activities.DonateActivity;

import app.util.AppUtils;
import app.util.NotificationHelper;

public class MessagingService extends FirebaseMessagingService
{
    private Intent createDonateIntent()
    {
        return new Intent(this, DonateActivity.class);
    }

    private Intent createDownloadIntent()
    {
        // The event is logged when the message arrives, before any tap.
        AppUtils.logEvent("download_mcs");

        try
        {
            Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tallarex.magiccardsstore"));
            // Without an app for the market scheme, the catch falls back to the web page.
            if (storeIntent.resolveActivity(getPackageManager()) == null) throw new ActivityNotFoundException();
            return storeIntent;
        }
        catch (ActivityNotFoundException e)
        {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tallarex.magiccardsstore"));
        }
    }

    private Intent createFeedbackIntent()
    {
        String packageName = getPackageName();
        AppUtils.logEvent("feedback");

        try
        {
            // Points at this app's own listing, built from getPackageName.
            Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            if (storeIntent.resolveActivity(getPackageManager()) == null) throw new ActivityNotFoundException();
            return storeIntent;
        }
        catch (ActivityNotFoundException e)
        {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // The channel is only created when none with this id exists, so repeated messages don't
        // recreate it.
        if (!NotificationHelper.channelExists(this, "mcp_1hcn1hc1j4h"))
        {
            NotificationHelper.createChannel(this, getString(R.string.channel_name), NotificationManager.IMPORTANCE_DEFAULT, getString(R.string.channel_description));
        }

        // A message without an "action" entry leaves pendingIntent null.
        String action = remoteMessage.getData().containsKey("action") ? remoteMessage.getData().get("action") : null;
        PendingIntent pendingIntent = null;

        if (action != null)
        {
            if (TextUtils.equals(action, "feedback"))
            {
                Intent feedbackIntent = createFeedbackIntent();
                // NEW_TASK is required to start an activity from a service context; CLEAR_TASK
                // also clears any existing task for that target.
                feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                pendingIntent = PendingIntent.getActivity(this, 0, feedbackIntent, 0);
            }

            if (TextUtils.equals(action, "download_mcs"))
            {
                Intent downloadIntent = createDownloadIntent();
                downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                pendingIntent = PendingIntent.getActivity(this, 0, downloadIntent, 0);
            }

            // The three checks are independent, but one action string can match only one of them.
            if (TextUtils.equals(action, "donate"))
            {
                Intent donateIntent = createDonateIntent();
                // Unlike the store intents, this one keeps the existing task and does not clear
                // it.
                donateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // All three actions use request code 0 and no flags.
                pendingIntent = PendingIntent.getActivity(this, 0, donateIntent, 0);
            }
        }

        // Title and body come from the notification payload, and pendingIntent may still be null
        // here.
        NotificationHelper.showNotification(this, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), pendingIntent);
    }
}
