/*
 * Lets the user type a name and send it as a donation request to the API, then reacts to a
 * DONATION_SUCCESS event on the EventBus by showing the thanks label and disabling the button. The
 * activity is registered on the bus only between onStart and onStop. Because the subscription is
 * sticky, a success posted while the screen was stopped is still delivered when it starts again.
 */
package com.tallarex.magiccardmarketeuprices.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.tallarex.magiccardmarketeuprices.R;

import app.api.response.DonationResponseListener;
import app.model.events.EventMessage;
import app.model.types.EventType;
import app.net.listener.NotifyErrorListener;
import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Opened from a "donate" notification: sends a donation under the user's name to the API and
 * thanks the user once it is taken.
 */
public class DonateActivity extends AppCompatActivity {

    private EditText nameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
        nameField = (EditText) findViewById(R.id.donor_name_field);
        findViewById(R.id.donate_button).setOnClickListener(donateListener);
    }

    /**
     * A blank or whitespace-only name sends nothing. The name is passed through Uri.encode so
     * characters such as spaces or '&' cannot break the query string, e.g. "Ann & Bob" goes out as
     * "Ann%20%26%20Bob".
     */
    View.OnClickListener donateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String name = nameField.getText().toString().trim();
            if (name.isEmpty()) {
                return;
            }
            AppUtils.hideKeyboard(v);
            AppUtils.request("donate?name=" + Uri.encode(name), new DonationResponseListener(), new NotifyErrorListener());
            AppUtils.logEvent("donate");
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The sticky event is removed once handled; left on the bus, it would be delivered again at
     * the next registration and show the thanks at once on a later visit. Disabling the button
     * stops a second donation from this screen.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(EventMessage event) {
        if (event.getType() == EventType.DONATION_SUCCESS) {
            EventBus.getDefault().removeStickyEvent(event);
            findViewById(R.id.thanks_lb).setVisibility(View.VISIBLE);
            findViewById(R.id.donate_button).setEnabled(false);
        }
    }
}
