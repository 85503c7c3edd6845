/*
 * Reads data.prices, an object keyed by language code, into one PriceByLanguage per key, with the
 * code mapped to an id by AppUtils.languageCodeToId.
 */
package app.net.parser;

import app.model.PriceByLanguage;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PricesParser {
	private JSONObject json;

	public PricesParser(JSONObject json) {
		this.json = json;
	}

	public ArrayList<PriceByLanguage> parsePrices() {
		ArrayList<PriceByLanguage> parsed = new ArrayList<>();

		try {
			JSONObject data = json.getJSONObject("data");
			JSONObject prices = data.getJSONObject("prices");
			Iterator<String> keyIterator = prices.keys();

			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				JSONObject price = prices.getJSONObject(key);

				// An absent normal or foil price becomes null rather than zero.
				Double normal = price.has("normal") ? price.getDouble("normal") : null;
				Double foil = price.has("foil") ? price.getDouble("foil") : null;

				parsed.add(new PriceByLanguage(AppUtils.languageCodeToId(key), normal, foil));
			}
		} catch (JSONException e) {
			// Unexpected response
		}

		// If an exception ends the loop midway, the entries added before it are still returned.
		return parsed;
	}
}
