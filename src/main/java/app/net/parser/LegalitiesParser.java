/*
 * Reads the per-format statuses under data.legalities of a response into a Legality. A format
 * whose key is absent gets null, which Legality shows as "-".
 */
package app.net.parser;

import app.model.Legality;

import org.json.JSONException;
import org.json.JSONObject;

public class LegalitiesParser {
	private JSONObject json;

	public LegalitiesParser(JSONObject json) {
		this.json = json;
	}

	public Legality parseLegalities() {
		try {
			JSONObject data = json.getJSONObject("data");
			JSONObject legalities = data.getJSONObject("legalities");

			String vintage = legalities.has("vintage") ? legalities.getString("vintage") : null;
			String legacy = legalities.has("legacy") ? legalities.getString("legacy") : null;
			String modern = legalities.has("modern") ? legalities.getString("modern") : null;
			String standard = legalities.has("standard") ? legalities.getString("standard") : null;
			String commander = legalities.has("commander") ? legalities.getString("commander") : null;
			String pauper = legalities.has("pauper") ? legalities.getString("pauper") : null;
			String pioneer = legalities.has("pioneer") ? legalities.getString("pioneer") : null;
			String brawl = legalities.has("brawl") ? legalities.getString("brawl") : null;

			return new Legality(vintage, legacy, modern, standard, commander, pauper, pioneer, brawl);
		} catch (JSONException e) {
			// A missing data or legalities object, or any other JSONException, gives null instead
			// of a Legality, so callers must check for null.
			return null;
		}
	}
}
