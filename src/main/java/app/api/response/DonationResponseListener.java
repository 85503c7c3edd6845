/*
 * Reads the boolean data field of a donation reply and posts a sticky success event only when it
 * is true. A false value posts nothing, and a malformed reply only prints the exception.
 */
package app.api.response;

import com.android.volley.Response;

import app.model.events.EventMessage;
import app.model.types.EventType;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DonationResponseListener implements Response.Listener<JSONObject> {

    @Override
    public void onResponse(JSONObject response) {
        try {
            boolean result = response.getBoolean("data");

            if (result) {
                EventBus.getDefault().postSticky(new EventMessage(EventType.DONATION_SUCCESS));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
