/*
 * Turns the "currencies" array of a response into a map from short code to Currency.
 */
package app.net.parser;

import app.model.Currency;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyParser
{
    public HashMap<String, Currency> parseCurrencies(JSONObject response) throws JSONException
    {
        JSONArray codes = response.getJSONArray("currencies");
        HashMap<String, Currency> currencies = new HashMap<>();

        // Any entry missing a field throws JSONException out of the method, so no partial map is
        // returned; a repeated short code keeps the later entry.
        for (int i = 0; i < codes.length(); i++) {
            JSONObject code = codes.getJSONObject(i);
            String shortCode = code.getString("short_code");
            String symbol = code.getString("symbol");
            String description = code.getString("description");
            double rate = code.getDouble("rate");
            currencies.put(shortCode, new Currency(symbol, shortCode, description, rate));
        }

        return currencies;
    }
}
