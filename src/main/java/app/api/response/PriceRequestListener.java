/*
 * Passes the whole price reply, with the shared MagicCardsPrice, to a new StartupTask and starts
 * it. All parsing and storing happens in that task, not here.
 */
package app.api.response;

import com.android.volley.Response;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

import app.task.StartupTask;

import org.json.JSONObject;

public class PriceRequestListener implements Response.Listener<JSONObject> {

    private MagicCardsPrice prices;

    public PriceRequestListener(MagicCardsPrice prices) {
        this.prices = prices;
    }

    @Override
    public void onResponse(JSONObject response) {
        StartupTask task = new StartupTask(prices, response);
        task.execute();
    }
}
