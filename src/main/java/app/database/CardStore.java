/*
 * Stores cards in the mcp_cards table. saveCard calls hasCard to choose between inserting a full
 * row and refreshing only the four price columns through updateCardPrices. For a card that is
 * already saved, name, image and the other fields change only through updateCardImage. Updates
 * report success only when exactly one row changed.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Card;

public class CardStore {

	/**
	 * An existing card keeps its name, image and favourite flag; the favourite argument applies only
	 * when a new row is inserted.
	 */
	public static boolean saveCard(Card card, SQLiteDatabase db, boolean favourite) {
		boolean saved = false;
		if (CardStore.hasCard(card, db)) {
			// We have the card so simply update the prices
			saved = CardStore.updateCardPrices(db, card, card.getTrendPrice(), card.getLowestPrice(),
					card.getTrendPriceFoil(), card.getLowestPriceFoil());
		} else {
			ContentValues cv = new ContentValues();
			cv.put("id", card.getId());
			cv.put("name", card.getName());
			cv.put("expansion", card.getExpansion());
			cv.put("image", card.getImage());
			cv.put("site", card.getSite());
			cv.put("rarity", card.getRarity());
			cv.put("trend", card.getTrendPrice());
			cv.put("lowest", card.getLowestPrice());
			// The foil trend price goes into the lowest_ex column, the same mapping
			// updateCardPrices uses.
			cv.put("lowest_ex", card.getTrendPriceFoil());
			cv.put("lowest_foil", card.getLowestPriceFoil());
			cv.put("favourite", favourite ? 1: 0);
			// insert returns -1 on error, including a clash on the id primary key.
			saved = db.insert("mcp_cards", null, cv) != -1;
		}
		return saved;
	}

	public static boolean hasCard(Card card, SQLiteDatabase db) {
		Cursor cur = db.query("mcp_cards", new String[]{ "id" }, "id= ?", new String[]{ card.toString() },null,null,null);
		// Any number of matching rows counts as present, and the cursor is closed before the
		// result is returned.
		boolean hasCard = !(cur.getCount() == 0);
		cur.close();
		return hasCard;
	}

	public static boolean updateCardImage(SQLiteDatabase db, Card card, String path) {
		ContentValues cv = new ContentValues();
		cv.put("image", path);
		if (cv.size() > 0) {
			int affected = db.update("mcp_cards", cv, "id = ?", new String[]{ card.toString() });
			return affected == 1;
		}
		return false;
	}

	/**
	 * Null prices are skipped, so their columns keep the stored values; with all four null no
	 * query runs and the result is false. Example: passing only priceLowest = 1.2 updates just the
	 * lowest column.
	 */
	public static boolean updateCardPrices(SQLiteDatabase db, Card card, Double priceTrend, Double priceLowest, Double priceTrendFoil, Double priceLowestFoil) {
		ContentValues cv = new ContentValues();
		if (priceTrend != null) {
			cv.put("trend", priceTrend);
		}
		if (priceLowest != null) {
			cv.put("lowest", priceLowest);
		}
		if (priceTrendFoil != null) {
			cv.put("lowest_ex", priceTrendFoil);
		}
		if (priceLowestFoil != null) {
			cv.put("lowest_foil", priceLowestFoil);
		}
		if (cv.size() > 0) {
			int affected = db.update("mcp_cards", cv, "id = ?", new String[]{ card.toString() });
			return affected == 1;
		}
		return false;
	}

}
