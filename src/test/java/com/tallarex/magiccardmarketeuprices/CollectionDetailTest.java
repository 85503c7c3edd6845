/*
 * Exercises the collection detail screen on a database seeded through DeckStore and CardStore.
 * open creates the decks Main and Side, stores the given cards in Main with their totals, and
 * starts the screen on Main's id. Each test acts on the screen's views and checks both what it
 * shows and what the stores hold afterwards. cards(0) and cards(1) read Main and Side in the order
 * open created them. Price checks are sums over the two fixture cards.
 */
package com.tallarex.magiccardmarketeuprices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallarex.magiccardmarketeuprices.activities.CollectionDetailActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.database.CardStore;
import app.database.DeckStore;
import app.model.Card;
import app.model.Holding;

public class CollectionDetailTest extends AppTest
{
    /**
     * DRAKE counts as two non-foil copies at trend 10 and lowest 8. SERPENT is one foil copy, so
     * its foil prices of 12 and 9 are the ones summed, as the totals checked below show.
     */
    private static final Card DRAKE = new Card(101, "Ember Drake", "Dawn of Embers", "/img/DOE.png", "mythic", 10, 8, 20, 16, "site", 2, false, false, 3);
    private static final Card SERPENT = new Card(105, "Glass Serpent", "Tides of Glass", "/img/TOG.png", "rare", 4, 3, 12, 9, "site", 1, false, true, 5);

    private Holding main;
    private CollectionDetailActivity activity;
    private View root;

    private void open(Card... cards)
    {
        DeckStore.createDeck("Main", app.getDatabase());
        DeckStore.createDeck("Side", app.getDatabase());
        for (Card card : cards)
        {
            // Main is read again on each pass, so the Holding given to the store is loaded after
            // the previous card's totals were written.
            main = DeckStore.loadDecks(app.getDatabase()).get(0);
            CardStore.saveCard(card, app.getDatabase(), false);
            DeckStore.addCardToDeck(main, card, card.getQuantity(), app.getDatabase());
            DeckStore.increaseDeckTotals(main, card, card.getQuantity(), app.getDatabase());
        }
        main = DeckStore.loadDecks(app.getDatabase()).get(0);
        activity = start(CollectionDetailActivity.class, new Intent().putExtra("collectionId", main.getId()));
        root = activity.findViewById(android.R.id.content);
    }

    private void edit(String name)
    {
        for (int i = 0; i < rows(root, R.id.cards_list); i++)
        {
            // Each row with a matching name is long-clicked to open the actions panel for that
            // card; the checks below confirm the panel opened on it.
            if (text(row(root, R.id.cards_list, i), R.id.name_lb).equals(name)) row(root, R.id.cards_list, i).performLongClick();
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.collection_actions).getVisibility());
        assertEquals(name, text(root, R.id.card_name));
    }

    private List<Card> cards(int deck)
    {
        return DeckStore.loadDeckCards(DeckStore.loadDecks(app.getDatabase()).get(deck), app.getDatabase());
    }

    @Test
    public void filtersAndSortsTheCards()
    {
        open(DRAKE, SERPENT);
        EditText filter = root.findViewById(R.id.cards_filter_box);
        // Upper-case GLASS still keeps Glass Serpent, so the filter ignores case.
        filter.setText("GLASS");
        filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, rows(root, R.id.cards_list));
        root.findViewById(R.id.clear_search_button).performClick();
        assertEquals(2, rows(root, R.id.cards_list));

        // Positions 5 and 0 put Glass Serpent first, and positions 1 and 6 put Ember Drake first.
        select(root, R.id.filter_spinner, 5);
        assertEquals("Glass Serpent", text(row(root, R.id.cards_list, 0), R.id.name_lb));
        select(root, R.id.filter_spinner, 1);
        assertEquals("Ember Drake", text(row(root, R.id.cards_list, 0), R.id.name_lb));
        select(root, R.id.filter_spinner, 0);
        assertEquals("Glass Serpent", text(row(root, R.id.cards_list, 0), R.id.name_lb));
        select(root, R.id.filter_spinner, 6);
        assertEquals("Ember Drake", text(row(root, R.id.cards_list, 0), R.id.name_lb));
    }

    @Test
    public void updatesQuantitiesMovesAndRemovesCards()
    {
        open(DRAKE, SERPENT);
        edit("Ember Drake");
        EditText quantity = root.findViewById(R.id.collection_card_quantity_field);
        assertEquals("2", quantity.getText().toString());
        // Two increments and one decrement take the field from 2 to 3.
        root.findViewById(R.id.increment_quantity_button).performClick();
        root.findViewById(R.id.increment_quantity_button).performClick();
        root.findViewById(R.id.decrement_quantity_button).performClick();
        assertEquals("3", quantity.getText().toString());
        // A cleared field counts as 1.
        quantity.setText("");
        root.findViewById(R.id.increment_quantity_button).performClick();
        assertEquals("2", quantity.getText().toString());
        quantity.setText("4");
        root.findViewById(R.id.update_card_button).performClick();
        assertEquals(activity.getString(R.string.toast_card_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("5 cards", text(root, R.id.title_quantity_lb));
        // 4 × 10 plus the foil Serpent's 12 gives 52. 4 × 8 + 9 gives 41, and 4 + 1 gives 5 cards.
        assertEquals("52.00 €", text(root, R.id.trend_price));
        assertEquals("41.00 €", text(root, R.id.lowestex_price));

        edit("Ember Drake");
        Spinner move = root.findViewById(R.id.move_collection);
        // Position 1 of the move spinner names Side, so selecting it sends the edited card there
        // on update.
        assertEquals("Side", ((TextView) move.getAdapter().getView(1, null, move)).getText().toString());
        select(root, R.id.move_collection, 1);
        root.findViewById(R.id.update_card_button).performClick();
        assertEquals(1, cards(0).size());
        assertEquals(4, (int) cards(1).get(0).getQuantity());
        // Side holds the 4 Drakes at 4 × 10 = 40, and Main's trend falls to the Serpent's 12.
        assertEquals(40, DeckStore.loadDecks(app.getDatabase()).get(1).getValue(), 0.001);
        assertEquals("12.00 €", text(root, R.id.trend_price));

        // A second move into the same collection adds to its current totals.
        edit("Glass Serpent");
        select(root, R.id.move_collection, 1);
        root.findViewById(R.id.update_card_button).performClick();
        Holding side = DeckStore.loadDecks(app.getDatabase()).get(1);
        // 40 + 12 = 52 and 4 + 1 = 5, which leaves Main empty.
        assertEquals(52, side.getValue(), 0.001);
        assertEquals(5, (int) side.getQuantity());
        assertEquals(0, rows(root, R.id.cards_list));
        assertEquals("0 cards", text(root, R.id.title_quantity_lb));
    }

    @Test
    public void addsFromSearchRenamesSharesAndExports() throws Exception
    {
        open(DRAKE);
        root.findViewById(R.id.add_card_button).performClick();
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        // Adding a card opens the search for a result with the foil option on; the answer is fed
        // back under result code 1.
        assertTrue(search.intent.getBooleanExtra("showFoilOption", false));
        shadowOf(activity).receiveResult(search.intent, 1, new Intent().putExtra("card", SERPENT));
        assertEquals(2, rows(root, R.id.cards_list));
        assertEquals("3 cards", text(root, R.id.title_quantity_lb));

        root.findViewById(R.id.rename_collection_button).performClick();
        ((EditText) root.findViewById(R.id.rename_collection_field)).setText("Side");
        root.findViewById(R.id.rename_button).performClick();
        // A name already used by another collection is refused with an error toast, and the title
        // stays Main.
        assertEquals(activity.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Main", text(root, R.id.title_name_lb));
        ((EditText) root.findViewById(R.id.rename_collection_field)).setText(" Legacy ");
        // The padded name is trimmed before it is shown and stored.
        root.findViewById(R.id.rename_button).performClick();
        assertEquals("Legacy", text(root, R.id.title_name_lb));
        assertEquals("Legacy", DeckStore.loadDeck(main.getId(), app.getDatabase()).getName());

        root.findViewById(R.id.share_collection_button).performClick();
        // The started intent carries the share intent in EXTRA_INTENT, as Intent.createChooser
        // builds it.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The trend value is 2 × 10 + 12 = 32. The foil Serpent is marked (F) and lists lowest
        // then trend, 9 and 12.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Legacy\n----------------------\nTrend Value: 32.00 €"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("1x Glass Serpent (F)\nTides of Glass\n9.00 € <-> 12.00 €"));

        // The export puts these set codes in brackets after each name and marks foil copies with
        // *F*.
        app.setExpansionCodes(Map.of("Dawn of Embers", "DOE", "Tides of Glass", "TOG"));
        // The export writes to external storage, so the permission is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root.findViewById(R.id.export_collection_button).performClick();
        assertEquals(activity.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
        File[] exported = new File(Environment.getExternalStorageDirectory(), "MagicCardsPrice/collections").listFiles();
        assertTrue(exported[0].getName().startsWith("Legacy_"));
        String list = Files.readString(exported[0].toPath());
        assertTrue(list.contains("2x Ember Drake (DOE)\n") && list.contains("1x Glass Serpent (TOG) *F*\n"));

        edit("Glass Serpent");
        // Removing the Serpent leaves only the 2 Drakes.
        root.findViewById(R.id.remove_button).performClick();
        assertEquals(1, rows(root, R.id.cards_list));
        assertEquals("2 cards", text(root, R.id.title_quantity_lb));
    }
}
