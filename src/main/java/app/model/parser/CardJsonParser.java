/*
 * Rebuilds a Card from the JSON that Card.toJson produces, reading the same keys and passing them
 * to the constructor that also takes quantity and foil.
 */
package app.model.parser;

import app.model.Card;

import org.json.JSONException;
import org.json.JSONObject;

public class CardJsonParser {
	public Card parseCard(JSONObject json) throws JSONException {
		Long id = json.getLong("id");
		String name = json.getString("name");
		String expansion = json.getString("expansion");
		String imagePath = json.getString("image");
		String rarity = json.getString("rarity");

		// The order is trend, lowest, trend foil, lowest foil, matching the Card constructor
		// arguments.
		Double prices[] = new Double[4];
		prices[0] = json.getDouble("trendPrice");
		prices[1] = json.getDouble("lowestPrice");
		prices[2] = json.getDouble("trendPriceFoil");
		prices[3] = json.getDouble("lowestPriceFoil");

		String siteLink = json.getString("site");
		// Every key is read with a get method, so a missing or unconvertible value, quantity
		// included, throws JSONException and no Card is returned.
		Integer quantity = json.getInt("quantity");
		Boolean fav = json.getBoolean("fav");
		Boolean foil = json.getBoolean("foil");

		Integer expansionIcon = json.getInt("icon");

		return new Card(id, name, expansion, imagePath, rarity, prices[0], prices[1], prices[2], prices[3], siteLink, quantity, fav, foil, expansionIcon);
	}
}
