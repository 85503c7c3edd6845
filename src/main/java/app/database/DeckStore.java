/*
 * Keeps decks in mcp_decks and their card links in mcp_cards_decks, where a link is matched by
 * card, deck and foil flag, so foil and plain copies of a card are separate rows. Each deck's
 * trend, lowest and nr_cards totals are stored columns that the link methods leave alone.
 * increaseDeckTotals and decreaseDeckTotals recompute them from the Holding's values and write
 * them through updateDeckTotals.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Card;
import app.model.Holding;

import java.util.ArrayList;

public class DeckStore {

	public static boolean addCardToDeck(Holding deck, Card card, int quantity, SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put("deck_id", deck.getId());
		cv.put("card_id", card.getId());
		cv.put("quantity", quantity);
		// The boolean is stored as 1 or 0, which removeCardFromDeck and setCardQuantity match as
		// text.
		cv.put("foil", card.isFoil());
		return db.insert("mcp_cards_decks", null, cv) != -1;
	}

	public static boolean createDeck(String name, SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		// A new deck starts with no cards and zero totals. A duplicate name breaks the UNIQUE
		// constraint, so insert returns -1 and this returns false.
		cv.put("nr_cards", 0);
		cv.put("trend", 0);
		cv.put("lowest", 0);
		return db.insert("mcp_decks", null, cv) != -1;
	}

	public static ArrayList<Holding> loadDecks(SQLiteDatabase db) {
		ArrayList<Holding> decks = new ArrayList<>();
		Cursor cur = db.query("mcp_decks", new String[]{ "id", "name", "nr_cards", "trend", "lowest" }, null, null,
				null, null, "name" );
		if (cur.moveToFirst()) {
			do {
				int id = cur.getInt(0);
				String name = cur.getString(1);
				int nrCards = cur.getInt(2);
				double trend = cur.getDouble(3);
				double lowest = cur.getDouble(4);
				// Holding takes lowest before trend, the reverse of the column order read above.
				decks.add(new Holding(id, name, nrCards, lowest, trend));
			} while (cur.moveToNext());
		}
		cur.close();
		return decks;
	}

	public static ArrayList<Card> loadDeckCards(Holding deck, SQLiteDatabase db) {
		ArrayList<Card> cards = new ArrayList<>();
		// Columns are read by position: 0 to 10 are mcp_cards in creation order, then the link
		// table's deck_id (11), card_id (12), quantity (13) and foil (14). Changing either table's
		// column order breaks these indices.
		Cursor cur = db.rawQuery("SELECT * FROM mcp_cards INNER JOIN mcp_cards_decks ON mcp_cards.id = mcp_cards_decks" +
				".card_id WHERE mcp_cards_decks.deck_id = ?", new String[]{ deck.toString() });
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
				boolean fav = cur.getInt(10) == 1;
				int quantity = cur.getInt(13);
				boolean foil = cur.getInt(14) == 1;
				cards.add(new Card(id, name, expansion, image, rarity, trendPrice, lowestPrice, trendPriceFoil,
						lowestPriceFoil, site, quantity, fav, foil, null));
			} while (cur.moveToNext());
		}
		cur.close();
		return cards;
	}

	public static Holding loadDeck(Integer id, SQLiteDatabase db) {
		Cursor cur = db.query("mcp_decks", new String[]{ "id", "name", "nr_cards", "trend", "lowest" }, "id= ?",
				new String[]{ id.toString() }, null, null, null);
		// Stays null when no deck has this id.
		Holding deck = null;
		if (cur.moveToFirst()) {
			int deckId = cur.getInt(0);
			String deckName = cur.getString(1);
			int quantity = cur.getInt(2);
			double trend = cur.getDouble(3);
			double lowest = cur.getDouble(4);
			deck = new Holding(deckId, deckName, quantity, lowest, trend);
		}
		cur.close();
		return deck;
	}

	public static boolean removeCardFromDeck(Holding deck, Card card, SQLiteDatabase db) {
		// Only links with the card's foil flag are removed, so deleting a foil copy leaves the
		// plain one. The result is true if at least one row went.
		return db.delete("mcp_cards_decks", "card_id = ? AND deck_id = ? AND foil = ?",
				new String[]{ card.toString(), deck.toString(), card.isFoil() ? "1" : "0" }) > 0;
	}

	public static boolean deleteDeck(Integer id, SQLiteDatabase db) {
		long deleteFKs = db.delete("mcp_cards_decks", "deck_id = ?", new String[]{ id.toString() });
		long deleteDeck = db.delete("mcp_decks", "id= ?", new String[]{ id.toString() });
		// Links are deleted first, and the result hinges on the deck row, so a deck with no cards
		// still returns true.
		return deleteDeck > 0 && deleteFKs > -1;
	}

	public static boolean setCardQuantity(Holding deck, Card card, int quantity, SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put("quantity", quantity);
		int affected = db.update("mcp_cards_decks", cv, "card_id = ? AND deck_id = ? AND foil = ?",
				new String[]{ card.toString(), deck.toString(), card.isFoil() ? "1" : "0" });
		return affected == 1;
	}

	public static boolean increaseDeckTotals(Holding deck, Card card, int quantity, SQLiteDatabase db) {
		// UPDATE MCPDecks
		double existingValue = deck.getValue();
		double existingPrice = deck.getPrice();
		// Foil cards use the foil prices. Example: with value 10.0, price 8.0 and 12 cards, adding
		// 2 foil cards at trend foil 3.0 and lowest foil 2.5 gives 16.0, 13.0 and 14. The value is
		// written as trend and the price as lowest.
		double newValue = existingValue + (quantity * (card.isFoil() ? card.getTrendPriceFoil() : card.getTrendPrice()));
		double newPrice = existingPrice + (quantity * (card.isFoil() ? card.getLowestPriceFoil() : card.getLowestPrice()));
		return updateDeckTotals(deck, newValue, newPrice, deck.getQuantity() + quantity, db);
	}

	public static boolean decreaseDeckTotals(Holding deck, Card card, int quantity, SQLiteDatabase db) {
		double existingValue = deck.getValue();
		double existingPrice = deck.getPrice();
		double newValue = existingValue - ((quantity) * (card.isFoil() ? card.getTrendPriceFoil() : card.getTrendPrice()));
		double newPrice = existingPrice - ((quantity) * (card.isFoil() ? card.getLowestPriceFoil() : card.getLowestPrice()));
		// Nothing clamps at zero, so removing more than the recorded count gives negative totals.
		// Neither method changes the Holding itself.
		return updateDeckTotals(deck, newValue, newPrice, deck.getQuantity() - quantity, db);
	}

	/**
	 * name is UNIQUE in mcp_decks, so a name that another deck has leaves the row as it is and
	 * this returns false.
	 */
	public static boolean renameDeck(Holding deck, String name, SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		// CONFLICT_IGNORE makes a name clash report zero affected rows instead of raising a
		// constraint exception.
		int affected = db.updateWithOnConflict("mcp_decks", cv, "id = ?", new String[]{ deck.toString() }, SQLiteDatabase.CONFLICT_IGNORE);
		return affected == 1;
	}

	public static boolean updateDeckTotals(Holding deck, double trend, double lowest, int nrCards, SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put("trend", trend);
		cv.put("lowest", lowest);
		cv.put("nr_cards", nrCards);
		// The three columns are overwritten with the given absolute values, not added to.
		int affected = db.update("mcp_decks", cv, "id = ?", new String[]{ deck.toString() });
		return affected == 1;
	}


}
