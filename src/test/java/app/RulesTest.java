/*
 * Robolectric tests of the deck, card and favourite stores against the app's SQLite database, plus
 * the JSON parsers, OrderedSparseArray, the comparators, the Legality labels and FileUtils. The
 * database comes from the MagicCardsPrice singleton. The store tests assume it holds no decks or
 * cards when each test starts, e.g. they expect exactly two decks after creating two. Helpers
 * build cards with fixed prices and read deck rows back, so every expected total below can be
 * traced by hand.
 */
package app;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.database.CardStore;
import app.database.DeckStore;
import app.database.FavouriteStore;
import app.model.Card;
import app.model.Holding;
import app.model.KeyValue;
import app.model.Legality;
import app.model.PriceByLanguage;
import app.model.Record;
import app.model.parser.CardJsonParser;
import app.net.parser.CardsResponseParser;
import app.net.parser.CurrencyParser;
import app.net.parser.LegalitiesParser;
import app.net.parser.ListingParser;
import app.net.parser.PricesParser;
import app.util.CardComparators;
import app.util.FileUtils;
import app.util.OrderedSparseArray;

import com.tallarex.magiccardmarketeuprices.R;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Robolectric runner supplies the Android classes (SQLiteDatabase, DatabaseUtils, resource
 * ids) on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * TemporaryFolder gives the file test a fresh directory for each test and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SQLiteDatabase db;

    @Before
    public void setUp() {
        db = MagicCardsPrice.getInstance().getDatabase();
    }

    // Prices: trend 2.5, lowest 1.0, foil trend 10.0, foil lowest 8.0.
    private static Card card(long id, String name, boolean foil, int quantity) {
        // Quantity is the eleventh argument and the foil flag the thirteenth. The last argument
        // must not be null for a card to parse back from JSON, as cardJsonRoundTripsAndNeedsAnIcon
        // shows.
        return new Card(id, name, "Set", "img", "R", 2.5, 1.0, 10.0, 8.0, "site", quantity, false, foil, 7);
    }

    /**
     * createDeck returns only a boolean, so the new deck is found again by name. An AssertionError
     * is thrown if it did not load.
     */
    private Holding deck(String name) {
        assertTrue(DeckStore.createDeck(name, db));
        for (Holding h : DeckStore.loadDecks(db)) {
            if (h.getName().equals(name)) return h;
        }
        throw new AssertionError("deck not loaded: " + name);
    }

    // Deck row quantities keyed by card id, plus "F" for a foil row.
    private Map<String, Integer> quantities(Holding deck) {
        // For card 1, a normal row is keyed "1" and a foil row "1F". Two rows with the same id and
        // foil flag would collapse into one entry.
        Map<String, Integer> m = new HashMap<>();
        for (Card c : DeckStore.loadDeckCards(deck, db)) m.put(c.getId() + (c.isFoil() ? "F" : ""), c.getQuantity());
        return m;
    }

    private static List<Double> prices(Card c) {
        return List.of(c.getTrendPrice(), c.getLowestPrice(), c.getTrendPriceFoil(), c.getLowestPriceFoil());
    }

    /**
     * The 1e-9 tolerance absorbs rounding in the summed doubles.
     */
    private static void assertTotals(Holding d, int nrCards, double value, double price) {
        assertEquals(nrCards, d.getQuantity());
        assertEquals(value, d.getValue(), 1e-9);
        assertEquals(price, d.getPrice(), 1e-9);
    }

    @Test
    public void deckTotalsUseFoilPricesForFoilCards() {
        Holding d = deck("A");
        // Three normal copies add 3 × 2.5 = 7.5 to the value and 3 × 1.0 = 3.0 to the price. The
        // two foil copies then use the foil prices: 7.5 + 2 × 10.0 = 27.5 and 3.0 + 2 × 8.0 =
        // 19.0, with the count at 5.
        assertTrue(DeckStore.increaseDeckTotals(d, card(1, "Bolt", false, 3), 3, db));
        // The deck is reloaded so the assertion checks the stored totals, not the in-memory
        // Holding.
        d = DeckStore.loadDeck(d.getId(), db);
        assertTotals(d, 3, 7.5, 3.0);
        assertTrue(DeckStore.increaseDeckTotals(d, card(1, "Bolt", true, 2), 2, db));
        d = DeckStore.loadDeck(d.getId(), db);
        assertTotals(d, 5, 27.5, 19.0);
        assertTrue(DeckStore.decreaseDeckTotals(d, card(1, "Bolt", true, 2), 2, db));
        assertTotals(DeckStore.loadDeck(d.getId(), db), 3, 7.5, 3.0);
        // trend is stored as the value, lowest as the price
        assertTrue(DeckStore.updateDeckTotals(d, 4.0, 1.5, 9, db));
        // updateDeckTotals sets the totals rather than adding to them: count 9, not 12. get(0) is
        // deck A because it is the only deck.
        assertTotals(DeckStore.loadDecks(db).get(0), 9, 4.0, 1.5);
        // An id with no deck row makes the update return false.
        assertFalse(DeckStore.updateDeckTotals(new Holding(999, "x", 0, 0, 0), 1, 1, 1, db));
    }

    @Test
    public void foilAndNonFoilCopiesAreSeparateRows() {
        Holding d = deck("A");
        Card normal = card(1, "Bolt", false, 2), foil = card(1, "Bolt", true, 1);
        // Saving with true also marks the card as a favourite, as the favourite tests show; here
        // it only creates the card row that both deck rows share.
        assertTrue(CardStore.saveCard(normal, db, true));
        assertTrue(DeckStore.addCardToDeck(d, normal, 2, db));
        assertTrue(DeckStore.addCardToDeck(d, foil, 1, db));
        assertEquals(Map.of("1", 2, "1F", 1), quantities(d));
        Card loaded = DeckStore.loadDeckCards(d, db).get(0);
        assertEquals("Bolt", loaded.getName());
        // The name and all four prices come from the shared card row, whichever deck row is
        // loaded.
        assertEquals(List.of(2.5, 1.0, 10.0, 8.0), prices(loaded));

        // setCardQuantity sets an absolute count, on the foil row only; the normal row stays at 2.
        assertTrue(DeckStore.setCardQuantity(d, foil, 5, db));
        assertEquals(Map.of("1", 2, "1F", 5), quantities(d));
        assertTrue(DeckStore.removeCardFromDeck(d, normal, db));
        // Removing a row that is already gone returns false.
        assertFalse(DeckStore.removeCardFromDeck(d, normal, db));
        assertEquals(Map.of("1F", 5), quantities(d));
    }

    @Test
    public void moveMergesIntoTheMatchingRowOfTheTargetDeck() {
        Holding a = deck("A"), b = deck("B");
        Card bolt = card(1, "Bolt", false, 3);
        CardStore.saveCard(bolt, db, false);
        DeckStore.addCardToDeck(a, bolt, 3, db);
        DeckStore.addCardToDeck(b, bolt, 2, db);
        DeckStore.addCardToDeck(b, card(1, "Bolt", true, 4), 4, db);
        // As CollectionDetailActivity does: remove from source, merge into the target's equal card.
        assertTrue(DeckStore.removeCardFromDeck(a, bolt, db));
        List<Card> target = DeckStore.loadDeckCards(b, db);
        // indexOf relies on Card.equals. The assertFalse below checks that it matched the normal
        // row, not the foil row with 4.
        Card existing = target.get(target.indexOf(bolt));
        assertFalse(existing.isFoil());
        assertTrue(DeckStore.setCardQuantity(b, bolt, 3 + existing.getQuantity(), db));
        assertTrue(DeckStore.loadDeckCards(a, db).isEmpty());
        assertEquals(Map.of("1", 5, "1F", 4), quantities(b));
    }

    @Test
    public void createDeckRefusesDuplicateAndDeleteDeckRemovesLinks() {
        Holding a = deck("A"), b = deck("B");
        // A duplicate name is refused and no third deck appears.
        assertFalse(DeckStore.createDeck("A", db));
        assertEquals(2, DeckStore.loadDecks(db).size());
        Card bolt = card(1, "Bolt", false, 1);
        CardStore.saveCard(bolt, db, false);
        DeckStore.addCardToDeck(a, bolt, 1, db);
        DeckStore.addCardToDeck(b, bolt, 1, db);

        assertTrue(DeckStore.deleteDeck(a.getId(), db));
        assertNull(DeckStore.loadDeck(a.getId(), db));
        // The link rows of the deleted deck are gone, while the same card's link to B remains.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "mcp_cards_decks", "deck_id = " + a.getId()));
        assertEquals(Map.of("1", 1), quantities(b));
        // Deleting an already deleted deck returns false, while a deck with no cards still
        // deletes.
        assertFalse(DeckStore.deleteDeck(a.getId(), db));
        assertTrue(DeckStore.deleteDeck(deck("Empty").getId(), db));
    }

    @Test
    public void saveCardUpdatesPricesAndKeepsFavourite() {
        assertTrue(CardStore.saveCard(card(1, "Bolt", false, 1), db, true));
        // This constructor takes no quantity, and the name differs. The second save changes the
        // prices only, as the name still read back as "Bolt" shows.
        Card repriced = new Card(1, "Renamed", "Set", "img", "R", 3.0, 2.0, 12.0, 9.0, "site", false, 7);
        assertTrue(CardStore.saveCard(repriced, db, false));
        // Saving the same id again updates the one row instead of adding another.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "mcp_cards"));
        List<Card> favourites = FavouriteStore.loadFavourites(db);
        assertEquals(1, favourites.size());
        Card c = favourites.get(0);
        assertEquals("Bolt", c.getName());
        assertEquals(List.of(3.0, 2.0, 12.0, 9.0), prices(c));
    }

    @Test
    public void favouritesAddRemoveOnlySavedCards() {
        Card bolt = card(1, "Bolt", false, 1), ox = card(2, "Ox", false, 1);
        // A card that has not been saved cannot become a favourite.
        assertFalse(FavouriteStore.addFavourite(bolt, db));
        assertFalse(FavouriteStore.isFavourite(bolt, db));
        CardStore.saveCard(bolt, db, false);
        CardStore.saveCard(ox, db, false);
        assertFalse(FavouriteStore.isFavourite(bolt, db));
        assertTrue(FavouriteStore.addFavourite(bolt, db));
        assertTrue(FavouriteStore.isFavourite(bolt, db));
        assertFalse(FavouriteStore.isFavourite(ox, db));
        // The list comparison relies on Card.equals between the loaded card and the built one.
        assertEquals(List.of(bolt), FavouriteStore.loadFavourites(db));
        assertTrue(FavouriteStore.removeFavourite(bolt, db));
        assertFalse(FavouriteStore.isFavourite(bolt, db));
        assertTrue(FavouriteStore.loadFavourites(db).isEmpty());
    }

    private static String apiCard(int id, String name) {
        // image_path starts with "/", which the parser drops, giving "i.png". The integer prices
        // come back as doubles 2.0, 1.0, 4.0 and 3.0.
        return "{\"id\":" + id + ",\"loc_name\":\"" + name + "\",\"expansion_name\":\"Set\",\"expansion_icon\":3,"
                + "\"image_path\":\"/i.png\",\"site_link\":\"s\",\"rarity\":\"R\",\"prices\":{\"trend\":2,"
                + "\"lowest_ex\":1,\"trend_foil\":4,\"lowest_ex_foil\":3}}";
    }

    private static List<String> names(OrderedSparseArray<Card> cards) {
        List<String> names = new ArrayList<>();
        for (Card c : cards.valuesInOrder()) names.add(c.getName());
        return names;
    }

    private static OrderedSparseArray<Card> parseCards(String json) throws JSONException {
        return new CardsResponseParser(new JSONObject(json)).parseCards();
    }

    @Test
    public void cardsResponseParserShapesAndPartialResults() throws JSONException {
        OrderedSparseArray<Card> cards = parseCards("{\"data\":[" + apiCard(20, "B") + "," + apiCard(10, "A") + "]}");
        // The values keep the order of the data array, id 20 before id 10, while get looks a card
        // up by id.
        assertEquals(List.of("B", "A"), names(cards));
        Card a = cards.get(10);
        assertEquals("i.png", a.getImage());
        assertEquals(List.of(2.0, 1.0, 4.0, 3.0), prices(a));
        // A single object under "data", not wrapped in an array, is read as one card.
        assertEquals(List.of("A"), names(parseCards("{\"data\":" + apiCard(10, "A") + "}")));
        assertEquals(List.of("B"), names(parseCards("{\"data\":[" + apiCard(20, "B") + ",{\"id\":1}]}")));
        // A malformed element is skipped and the rest still read; an empty image path stays empty.
        cards = parseCards("{\"data\":[{\"id\":1}," + apiCard(20, "B") + "," + apiCard(30, "C").replace("/i.png", "") + "]}");
        assertEquals(List.of("B", "C"), names(cards));
        assertEquals("", cards.get(30).getImage());
        // A response with no "data" gives an empty result rather than an exception.
        assertEquals(0, parseCards("{}").size());
    }

    @Test
    public void currencyParserThrowsOnAMissingField() throws JSONException {
        CurrencyParser parser = new CurrencyParser();
        String usd = "\"short_code\":\"usd\",\"symbol\":\"$\",\"description\":\"Dollar\"";
        assertEquals(1.1, parser.parseCurrencies(new JSONObject("{\"currencies\":[{" + usd + ",\"rate\":1.1}]}"))
                .get("usd").getRate(), 0);
        // A currency without "rate" throws instead of taking a default.
        assertThrows(JSONException.class, () -> parser.parseCurrencies(new JSONObject("{\"currencies\":[{" + usd + "}]}")));
    }

    @Test
    public void legalitiesParserHandlesMissingData() throws JSONException {
        // Without "legalities" the parser returns null, which the card detail screen checks for.
        // Lower-case "banned" becomes "Banned", and a format that is absent reads "-".
        assertNull(new LegalitiesParser(new JSONObject("{\"data\":{}}")).parseLegalities());
        Legality l = new LegalitiesParser(new JSONObject("{\"data\":{\"legalities\":{\"modern\":\"banned\"}}}"))
                .parseLegalities();
        assertEquals("Banned", l.getModern());
        assertEquals("-", l.getVintage());
    }

    @Test
    public void pricesParserMapsLanguagesAndMissingPrices() throws JSONException {
        List<PriceByLanguage> prices = new PricesParser(new JSONObject(
                "{\"data\":{\"prices\":{\"de\":{\"normal\":1.5},\"xx\":{\"foil\":2}}}}")).parsePrices();
        assertEquals(2, prices.size());
        // "de" maps to its flag drawable; an unknown code such as "xx" gets 0. A price missing
        // from a language is null, not 0.
        assertEquals(R.drawable.flag_de, prices.get(0).getFlagResId());
        assertEquals(1.5, prices.get(0).getNormalPrice(), 0);
        assertNull(prices.get(0).getFoilPrice());
        assertEquals(0, prices.get(1).getFlagResId());
        assertNull(prices.get(1).getNormalPrice());
        assertEquals(2.0, prices.get(1).getFoilPrice(), 0);
        // A "data" array, instead of an object, gives an empty list.
        assertTrue(new PricesParser(new JSONObject("{\"data\":[]}")).parsePrices().isEmpty());
    }

    @Test
    public void listingParserReadsListsAndThrowsOnMissingOne() throws JSONException {
        ListingParser parser = new ListingParser();
        JSONObject data = new JSONObject("{\"donors\":[{\"name\":\"Ann\",\"date\":\"2020\"}],"
                + "\"recent\":[{\"name\":\"Bob\",\"date\":\"2021\"}]}");
        // Each donor becomes a KeyValue of name and date.
        KeyValue donor = parser.parseDonors(data).get(0);
        assertEquals("Ann", donor.getKey());
        assertEquals("2020", donor.getValue());
        assertEquals("Bob", parser.parseRecentDonors(data).get(0).getKey());
        // A missing "recent" list throws rather than giving an empty list.
        assertThrows(JSONException.class, () -> parser.parseRecentDonors(new JSONObject("{\"donors\":[]}")));
    }

    @Test
    public void cardJsonRoundTripsAndNeedsAnIcon() throws JSONException {
        CardJsonParser parser = new CardJsonParser();
        Card in = new Card(7, "Bolt", "Set", "img", "R", 2.5, 1.0, 10.0, 8.0, "site", 3, true, true, 4);
        // The round trip compares the JSON text, so every field has to survive parsing.
        assertEquals(in.toJson().toString(), parser.parseCard(in.toJson()).toJson().toString());
        Card noIcon = new Card(7, "Bolt", "Set", "img", "R", 2.5, 1.0, 10.0, 8.0, "site", 3, true, true, null);
        assertThrows(JSONException.class, () -> parser.parseCard(noIcon.toJson()));
    }

    @Test
    public void orderedSparseArrayKeepsInsertionOrder() {
        OrderedSparseArray<String> a = new OrderedSparseArray<>();
        a.put(30, "c");
        a.put(10, "a");
        a.put(20, "b");
        // Values come back in insertion order, not key order. valueAt and indexOfKey count
        // positions in that order.
        assertEquals(List.of("c", "a", "b"), a.valuesInOrder());
        assertEquals("a", a.valueAt(1));
        assertEquals(2, a.indexOfKey(20));
        a.remove(10);
        assertEquals(List.of("c", "b"), a.valuesInOrder());
        assertNull(a.get(10));
        // Removing key 10 shifts key 20 from position 2 to position 1.
        assertEquals(1, a.indexOfKey(20));
        // A key put again keeps one place; a missing key's removal does nothing; keyAt pairs with valueAt.
        a.put(20, "b2");
        a.remove(99);
        assertEquals(List.of("c", "b2"), a.valuesInOrder());
        assertEquals(2, a.size());
        assertEquals(30, a.keyAt(0));
        assertEquals("c", a.valueAt(0));
        a.clear();
        assertTrue(a.valuesInOrder().isEmpty());
        assertEquals(0, a.size());
    }

    /**
     * Checks the ascending order and that the descending comparator gives its exact reverse.
     */
    private static <T> void assertOrder(List<T> items, Comparator<T> asc, Comparator<T> desc, List<T> expectedAsc) {
        List<T> sorted = new ArrayList<>(items);
        sorted.sort(asc);
        assertEquals(expectedAsc, sorted);
        sorted = new ArrayList<>(items);
        sorted.sort(desc);
        List<T> reversed = new ArrayList<>(expectedAsc);
        Collections.reverse(reversed);
        assertEquals(reversed, sorted);
    }

    @Test
    public void comparatorsOrderCardsHoldingsAndSets() {
        // Ranked prices: x 3 (normal), y 5 (foil price, trend only 1), z 4 (normal).
        Card x = new Card(1, "apple", "S", "i", "R", 3, 0, 100, 0, "s", 2, false, false, 0);
        Card y = new Card(2, "Zed", "S", "i", "R", 1, 0, 5, 0, "s", 1, false, true, 0);
        Card z = new Card(3, "Mid", "S", "i", "R", 4, 0, 0, 0, "s", 3, false, false, 0);
        List<Card> cards = List.of(x, y, z);
        // Ranked prices 3, 4, 5 give x, z, y.
        assertOrder(cards, CardComparators.cardPriceAscending, CardComparators.cardPriceDescending, List.of(x, z, y));
        // Name order here is by character code: "Mid" < "Zed" < "apple".
        assertOrder(cards, CardComparators.cardNameAscending, CardComparators.cardNameDescending, List.of(z, y, x));
        // Counts 1, 2, 3 give y, x, z.
        assertOrder(cards, CardComparators.cardCountAscending, CardComparators.cardCountDescending, List.of(y, x, z));

        // From the orders below, the third argument is the count, the fourth the price and the
        // fifth the value, e.g. values 1, 2, 3 give h1, h2, h3.
        Holding h1 = new Holding(1, "Mox", 5, 7, 1), h2 = new Holding(2, "alpha", 1, 8, 2), h3 = new Holding(3, "Kor", 3, 1, 3);
        List<Holding> holdings = List.of(h3, h2, h1);
        assertOrder(holdings, CardComparators.itemValueAscending, CardComparators.itemValueDescending, List.of(h1, h2, h3));
        assertOrder(holdings, CardComparators.itemPriceAscending, CardComparators.itemPriceDescending, List.of(h3, h1, h2));
        assertOrder(holdings, CardComparators.itemCountAscending, CardComparators.itemCountDescending, List.of(h2, h3, h1));
        // Names again sort by character code: "Kor" < "Mox" < "alpha".
        assertOrder(holdings, CardComparators.itemNameAscending, CardComparators.itemNameDescending, List.of(h3, h1, h2));

        Record r1 = new Record(1, "Zen", 0, "MMM", new Date(2020), false);
        Record r2 = new Record(2, "alpha", 0, "ZZZ", new Date(2010), false);
        Record r3 = new Record(3, "Mox", 0, "AAA", new Date(2015), false);
        List<Record> sets = List.of(r1, r2, r3);
        // Only the relative order of the dates matters: 2010 < 2015 < 2020 gives r2, r3, r1. By
        // name, "Mox" < "Zen" < "alpha" gives r3, r1, r2.
        assertOrder(sets, CardComparators.setDateAscending, CardComparators.setDateDescending, List.of(r2, r3, r1));
        assertOrder(sets, CardComparators.setNameAscending, CardComparators.setNameDescending, List.of(r3, r1, r2));
    }

    @Test
    public void legalityLabels() {
        // Only the exact lower-case values get a label. null, the capitalised "Legal" and "other"
        // all read "-". The eighth value is not checked.
        Legality l = new Legality("legal", "banned", "not_legal", "restricted", null, "Legal", "other", "legal");
        assertEquals(List.of("Legal", "Banned", "Not Legal", "Restricted", "-", "-", "-"), List.of(l.getVintage(),
                l.getLegacy(), l.getModern(), l.getStandard(), l.getCommander(), l.getPauper(), l.getPioneer()));
    }

    @Test
    public void fileUtilsCopyAndWrite() throws Exception {
        File src = tmp.newFile("src");
        assertTrue(FileUtils.writeString(src, "old content"));
        // A second write replaces the content instead of appending to it.
        assertTrue(FileUtils.writeString(src, "hi"));
        assertEquals("hi", Files.readString(src.toPath()));
        File dest = new File(tmp.getRoot(), "dest");
        assertTrue(FileUtils.copyFile(src, dest));
        assertEquals("hi", Files.readString(dest.toPath()));
        // Copying from an empty source or a missing source returns false, as does writing into a
        // directory that does not exist.
        assertFalse(FileUtils.copyFile(tmp.newFile("empty"), new File(tmp.getRoot(), "c")));
        assertFalse(FileUtils.copyFile(new File(tmp.getRoot(), "missing"), new File(tmp.getRoot(), "d")));
        assertFalse(FileUtils.writeString(new File(tmp.getRoot(), "no/dir"), "s"));
    }
}
