/*
 * Feeds push messages to MessagingService as RemoteMessage bundles and checks the notification it
 * posts through Robolectric's notification shadow. The message's "action" value decides where a
 * tap on the notification leads: the donation screen, a store link, or nowhere. A second test goes
 * through the donation screen and checks that the donors list then shows the new donor.
 */
package com.tallarex.magiccardmarketeuprices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;
import com.tallarex.magiccardmarketeuprices.activities.DonateActivity;
import com.tallarex.magiccardmarketeuprices.activities.DonorsListActivity;
import com.tallarex.magiccardmarketeuprices.services.MessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Push notifications and the donation screen that one of them opens.
 */
public class MessagesTest extends AppTest
{
    /**
     * Builds a bundle with the notification keys that RemoteMessage reads for title and body. It
     * posts the bundle and returns the single notification that results. With a null action, the
     * concatenated title is "News null", and the asserts expect exactly that.
     */
    private Notification receive(String action)
    {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "News " + action);
        bundle.putString("gcm.n.body", "Body " + action);
        // For a null action the key is left out entirely, rather than stored as null.
        if (action != null) bundle.putString("action", action);
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(bundle));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is taken from index 0 and then all are cancelled, so the next receive
        // call finds only its own notification at index 0.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        manager.cancelAll();
        assertEquals("News " + action, shadowOf(notification).getContentTitle().toString());
        assertEquals("Body " + action, shadowOf(notification).getContentText().toString());
        return notification;
    }

    @Test
    public void eachActionOpensItsPage() throws Exception
    {
        // The device has a store app for market links.
        ComponentName store = new ComponentName("store.app", "store.app.Details");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        // getSavedIntent returns the intent wrapped in the notification's PendingIntent, so its
        // target can be checked without firing it.
        Intent donate = shadowOf(receive("donate").contentIntent).getSavedIntent();
        assertEquals(DonateActivity.class.getName(), donate.getComponent().getClassName());
        Intent feedback = shadowOf(receive("feedback").contentIntent).getSavedIntent();
        // Feedback points at the store page of the app's own package.
        assertEquals("market://details?id=com.tallarex.magiccardmarketeuprices", feedback.getDataString());
        Intent download = shadowOf(receive("download_mcs").contentIntent).getSavedIntent();
        assertTrue(download.getDataString().startsWith("market://details?id="));
        // A message with no action gets no tap intent at all.
        assertNull(receive(null).contentIntent);
        // The test also expects the device to be vibrating after the messages arrive.
        assertTrue(shadowOf(app.getSystemService(android.os.Vibrator.class)).isVibrating());
    }

    @Test
    public void aDonationJoinsTheDonors()
    {
        DonateActivity donate = start(DonateActivity.class, null);
        View root = donate.findViewById(android.R.id.content);
        ((EditText) root.findViewById(R.id.donor_name_field)).setText("Zoe");
        root.findViewById(R.id.donate_button).performClick();
        // The donation finishes in the background, and the thanks label shows only once it has.
        waitFor(() -> root.findViewById(R.id.thanks_lb).getVisibility() == View.VISIBLE);

        View donors = start(DonorsListActivity.class, null).findViewById(android.R.id.content);
        // Five rows is one more than the four that the donors page lists with no donation made.
        waitFor(() -> rows(donors, R.id.donors_list) == 5);
        // The donor just added heads the recent list.
        assertEquals("Zoe", text(row(donors, R.id.recent_donors_list, 0), R.id.all_donors_name_lb));
    }
}
