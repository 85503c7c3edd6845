package app.net.parser;

import app.model.Card;
import app.util.OrderedSparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardsResponseParser {
	private JSONObject json;
	private OrderedSparseArray<Card> cards;

	public CardsResponseParser(JSONObject json) {
		this.json = json;
		cards = new OrderedSparseArray<>();
	}

	private void parseCardList() throws JSONException {
		JSONArray cardJson = json.getJSONArray("data");

		for (int i = 0; i < cardJson.length(); i++) {
			try {
				Card card = parseCard(cardJson.getJSONObject(i));
				// The long id is truncated to an int key, so ids above Integer.MAX_VALUE wrap. For
				// example, 2147483648 becomes -2147483648.
				cards.put((int) card.getId(), card);
			} catch (JSONException e) {
				// An element that fails is skipped; the rest of the list is still read.
			}
		}
	}

	private void parseSingleCard() throws JSONException {
		JSONObject cardJson = json.getJSONObject("data");
		Card card = parseCard(cardJson);
		cards.put((int) card.getId(), card);
	}

	// "data" is either an array of cards or a single card object
	public OrderedSparseArray<Card> parseCards() {
		try {
			parseCardList();
		} catch (JSONException e) {
			// Reached when "data" is not an array.
			try {
				parseSingleCard();
			} catch (JSONException e1) {
				// When both shapes fail, whatever was collected is returned, possibly empty.
				return cards;
			}
		}

		return cards;
	}

	public Card parseCard(JSONObject json) throws JSONException {
		long id = json.getLong("id");
		String name = json.getString("loc_name");
		String expansionName = json.getString("expansion_name");
		Integer expansionIcon = json.getInt("expansion_icon");

		String imagePath = json.getString("image_path");
		// Drops the first character, e.g. "/a.png" becomes "a.png". An empty path stays empty.
		imagePath = imagePath.isEmpty() ? imagePath : imagePath.substring(1);

		String siteLink = json.getString("site_link");
		String rarity = json.getString("rarity");

		JSONObject priceJson = json.getJSONObject("prices");
		Double trendPrice = priceJson.getDouble("trend");
		Double lowestPrice = priceJson.getDouble("lowest_ex");
		Double trendPriceFoil = priceJson.getDouble("trend_foil");
		Double lowestPriceFoil = priceJson.getDouble("lowest_ex_foil");

		// Parsed cards always start with fav false, foil false and quantity null.
		return new Card(id, name, expansionName, imagePath, rarity, trendPrice, lowestPrice, trendPriceFoil, lowestPriceFoil, siteLink, false, expansionIcon);
	}

}
