/*
 * Builds or upgrades the SQLite schema for cards, decks and the links between them. createSchema
 * creates each table only if it is missing, then adds the foil column to an older three-column
 * link table and drops mcp_alarms. The link table must exist before addFoilColumn queries it.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseSchema {

	private static void addFoilColumn(SQLiteDatabase db) {
		Cursor cur = db.rawQuery("SELECT * FROM mcp_cards_decks", null);
		// A freshly created link table already has four columns, so only an older three-column
		// table gets altered. The column count is known even when the table has no rows.
		if (cur.getColumnCount() == 3) {
			db.execSQL("ALTER TABLE mcp_cards_decks ADD COLUMN foil BOOLEAN NOT NULL DEFAULT 0;");
		}
		cur.close();
	}

	private static void createDeckCardsTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS mcp_cards_decks ( deck_id INT NOT NULL, card_id INT NOT NULL, quantity " +
				"INT NOT NULL, foil BOOLEAN);");
	}

	private static void createCardsTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS mcp_cards ( id INT PRIMARY KEY NOT NULL, name TEXT NOT NULL, expansion " +
				"TEXT NOT NULL, image TEXT NOT NULL, site TEXT NOT NULL, rarity TEXT NOT NULL, trend REAL NOT NULL, " +
				"lowest REAL NOT NULL, lowest_ex REAL NOT NULL, lowest_foil REAL NOT NULL,favourite INT NOT NULL);");
	}

	private static void createDecksTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS mcp_decks ( id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL " +
				"UNIQUE, nr_cards INTEGER NOT NULL,trend REAL NOT NULL, lowest REAL NOT NULL);");
	}

	private static void dropAlarmsTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS mcp_alarms");
	}

	public static void createSchema(SQLiteDatabase db) {
		// Create the tables if needed
		createCardsTable(db);
		createDecksTable(db);
		createDeckCardsTable(db);
		addFoilColumn(db);
		dropAlarmsTable(db);
	}

}
