/*
 * Parses one product reply twice, once for prices and once for legalities, and posts both in a
 * sticky event as a two-item array.
 */
package app.api.response;

import com.android.volley.Response;

import app.net.parser.LegalitiesParser;
import app.net.parser.PricesParser;
import app.model.events.EventMessage;
import app.model.types.EventType;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ProductDetailListener implements Response.Listener<JSONObject> {

    @Override
    public void onResponse(JSONObject response) {
        PricesParser pricesParser = new PricesParser(response);
        LegalitiesParser legalitiesParser = new LegalitiesParser(response);

        // Subscribers read prices at index 0 and legalities at index 1, so this order must match
        // theirs.
        Object[] result = new Object[]{ pricesParser.parsePrices(), legalitiesParser.parseLegalities() };
        EventBus.getDefault().postSticky(new EventMessage(EventType.PRODUCT_DETAIL_RECEIVED, result));
    }
}
