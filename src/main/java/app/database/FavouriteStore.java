/*
 * Reads and flips the favourite flag of rows in mcp_cards. The add and remove methods only update
 * an existing row, so a card with no row yields false. loadFavourites builds every matching row
 * into a Card marked as favourite.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Card;

import java.util.ArrayList;

public class FavouriteStore {

	public static ArrayList<Card> loadFavourites(SQLiteDatabase db) {
		ArrayList<Card> cards = new ArrayList<>();
		Cursor cur = db.query("mcp_cards", new String[]{ "id", "name", "expansion", "image", "site", "rarity",
				"trend", "lowest", "lowest_ex", "lowest_foil" }, "favourite= 1", null,null,null,null);
		if (cur.moveToFirst()) {
			do {
				int id = cur.getInt(0);
				String name = cur.getString(1);
				String expansion = cur.getString(2);
				String image = cur.getString(3);
				String site = cur.getString(4);
				String rarity = cur.getString(5);
				double trendPrice = cur.getDouble(6);
				double lowestPrice = cur.getDouble(7);
				double trendPriceFoil = cur.getDouble(8);
				double lowestPriceFoil = cur.getDouble(9);
				// Every row here matched favourite = 1, so the flag is passed as true without
				// reading it.
				cards.add(new Card(id, name, expansion, image, rarity, trendPrice, lowestPrice, trendPriceFoil,
						lowestPriceFoil, site, true, null));
			} while (cur.moveToNext());
		}
		cur.close();
		return cards;
	}

	public static boolean isFavourite(Card card, SQLiteDatabase db) {
		// The numeric id is concatenated into the selection instead of being bound as an argument.
		Cursor cur = db.query("mcp_cards", new String[]{ "id" }, "id="+card.getId()+" AND favourite = 1", null,
				null,null,null);
		boolean isFavourite = !(cur.getCount() == 0);
		cur.close();
		return isFavourite;
	}

	public static boolean removeFavourite(Card card, SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put("favourite", 0);
		// SQLite counts a matched row as affected even when the flag already had this value, so
		// repeat calls still return true.
		int affected = db.update("mcp_cards", cv, "id = ?", new String[]{ card.toString() });
		return affected == 1;
	}

	public static boolean addFavourite(Card card, SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put("favourite", 1);
		int affected = db.update("mcp_cards", cv, "id = ?", new String[]{ card.toString() });
		return affected == 1;
	}

}
