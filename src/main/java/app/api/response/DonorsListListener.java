/*
 * Parses a donors reply into the full and recent donor lists, stores both on the shared
 * MagicCardsPrice instance taken at construction, then posts a sticky update event.
 */
package app.api.response;

import com.android.volley.Response;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

import app.net.parser.ListingParser;
import app.model.events.EventMessage;
import app.model.types.EventType;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DonorsListListener implements Response.Listener<JSONObject> {

    private MagicCardsPrice prices;

    public DonorsListListener() {
        this.prices = MagicCardsPrice.getInstance();
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // If the data object is missing, the exception is thrown here, so neither list is set
            // and no event is posted.
            response = response.getJSONObject("data");
            ListingParser parser = new ListingParser();

            prices.setDonors(parser.parseDonors(response));
            prices.setRecentDonors(parser.parseRecentDonors(response));
            // Posted only after both lists are set, so subscribers see the donors and the recent
            // donors together.
            EventBus.getDefault().postSticky(new EventMessage(EventType.DONORS_LIST_UPDATED));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
