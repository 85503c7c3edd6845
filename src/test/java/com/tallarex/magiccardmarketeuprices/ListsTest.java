/*
 * Drives the favourites and collections pages of the main screen against the local database and a
 * price server seeded through setPrices. Cards and decks are written through CardStore and
 * DeckStore before the activity starts, so the pages read them when they first load. Each refresh
 * then fetches prices for the stored card ids, and the tests poll with waitFor until a row's text
 * changes. A second card, whose id is never given prices, checks that a refresh keeps stored
 * prices for cards the server does not answer for.
 */
package com.tallarex.magiccardmarketeuprices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tallarex.magiccardmarketeuprices.activities.CollectionDetailActivity;
import com.tallarex.magiccardmarketeuprices.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.database.CardStore;
import app.database.DeckStore;
import app.model.Card;
import app.model.Holding;
import app.ui.fragments.CollectionsFragment;
import app.ui.fragments.FavouritesFragment;

/**
 * The favourites and collections pages.
 */
public class ListsTest extends AppTest
{
    /**
     * Stores a trend and lowest of 1, so the pages show "1.00 €" before any refresh, and 2 and 2
     * in the foil positions. The quantity is the caller's, and id 101 is the id that setPrices
     * gives new prices to in these tests.
     */
    private static Card drake(int quantity)
    {
        return new Card(101, "Ember Drake", "Dawn of Embers", "/img/DOE.png", "mythic", 1, 1, 2, 2, "site", quantity, false, false, 3);
    }

    // A card the price API no longer serves
    private static Card retired()
    {
        // Id 999 never gets prices from setPrices, so after a refresh its rows still show the
        // stored trend of 1.
        return new Card(999, "Old Relic", "Dawn of Embers", "/img/DOE.png", "rare", 1, 1, 1, 1, "site", 1, false, false, 3);
    }

    @Test
    public void favouritesShowTheirCurrentPricesAfterARefresh() throws Exception
    {
        // The trailing true is used for both cards here, and the favourites page then lists both
        // of them, drake first.
        CardStore.saveCard(drake(1), app.getDatabase(), true);
        CardStore.saveCard(retired(), app.getDatabase(), true);
        // Only id 101 gets new prices: trend 42 and lowest 30.
        setPrices(101, 42, 30);
        MainActivity main = startMain();
        View favourites = page(main, FavouritesFragment.class).getView();
        // Before the refresh, the first row shows the drake's stored trend of 1.
        assertEquals("1.00 €", text(row(favourites, R.id.cards_list, 0), R.id.trendprice_lb));

        favourites.findViewById(R.id.refresh_button).performClick();
        // The refresh finishes in the background, so the test polls the row text instead of
        // reading it right after the click.
        waitFor(() -> text(row(favourites, R.id.cards_list, 0), R.id.trendprice_lb).equals("42.00 €"));
        // The retired card keeps "1.00 €" because the server gave no new price for it.
        assertEquals("1.00 €", text(row(favourites, R.id.cards_list, 1), R.id.trendprice_lb));
        // The loader is hidden again once the refresh is done.
        assertEquals(View.GONE, main.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void collectionsAreCreatedSortedAndDeleted()
    {
        MainActivity main = startMain();
        View collections = page(main, CollectionsFragment.class).getView();
        EditText name = collections.findViewById(R.id.collection_name_field);

        name.setText("Modern");
        collections.findViewById(R.id.create_collection_button).performClick();
        // settle lets the create step finish before the toast and the rows are read.
        settle();
        assertEquals(main.getString(R.string.toast_collection_created), ShadowToast.getTextOfLatestToast());
        name.setText("Modern");
        collections.findViewById(R.id.create_collection_button).performClick();
        assertEquals(main.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());
        name.setText("Aggro");
        collections.findViewById(R.id.create_collection_button).performClick();
        settle();
        assertEquals(2, rows(collections, R.id.collections_list));

        // Gives one deck a trend total of 50, so the sort options have a difference to order by.
        DeckStore.updateDeckTotals(DeckStore.loadDecks(app.getDatabase()).get(1), 50, 40, 9, app.getDatabase());
        // Spinner option 0 puts "Modern" first, while options 4 and 7 below put "Aggro" first.
        select(collections, R.id.filter_spinner, 0);
        assertEquals("Modern", text(row(collections, R.id.collections_list, 0), R.id.name_lb));
        select(collections, R.id.filter_spinner, 4);
        assertEquals("Aggro", text(row(collections, R.id.collections_list, 0), R.id.name_lb));
        select(collections, R.id.filter_spinner, 7);
        assertEquals("Aggro", text(row(collections, R.id.collections_list, 0), R.id.name_lb));

        // Filled and renamed on its screen, it shows its new name, count and total on return.
        row(collections, R.id.collections_list, 0).performClick();
        // startNext picks up the detail activity that the row click launched.
        CollectionDetailActivity detail = (CollectionDetailActivity) startNext(main);
        // The clicked row passes its deck's id as the "collectionId" extra. That id matches the
        // first deck that loadDecks returns.
        assertEquals(DeckStore.loadDecks(app.getDatabase()).get(0).getId(), detail.getIntent().getIntExtra("collectionId", -1));
        View root = detail.findViewById(android.R.id.content);
        root.findViewById(R.id.add_card_button).performClick();
        // The add button opens a search for a result. Answering it with result code 1 and drake(3)
        // acts as picking three drakes.
        ShadowActivity.IntentForResult search = shadowOf(detail).getNextStartedActivityForResult();
        shadowOf(detail).receiveResult(search.intent, 1, new Intent().putExtra("card", drake(3)));
        root.findViewById(R.id.rename_collection_button).performClick();
        ((EditText) root.findViewById(R.id.rename_collection_field)).setText("Burn");
        root.findViewById(R.id.rename_button).performClick();
        // Going back returns to the main screen, where the collections row is shown again with the
        // changed deck.
        back();
        View renamed = row(collections, R.id.collections_list, 0);
        assertEquals("Burn", text(renamed, R.id.name_lb));
        assertEquals("3 cards", text(renamed, R.id.quantity_lb));
        // 3 cards at a stored trend of 1 gives 3 × 1 = "3.00 €".
        assertEquals("3.00 €", text(renamed, R.id.trendprice_lb));

        // Deletion uses the name typed in the field, not the selected row, so "Burn" is entered
        // first.
        name.setText("Burn");
        collections.findViewById(R.id.delete_collection_button).performClick();
        settle();
        // Only "Modern" is left after deleting "Burn".
        assertEquals(1, rows(collections, R.id.collections_list));
        assertEquals("Modern", text(row(collections, R.id.collections_list, 0), R.id.name_lb));
    }

    @Test
    public void aRefreshBringsCurrentPricesIntoTheCollectionTotals() throws Exception
    {
        // One deck holds 2 drakes and 1 retired card. Both cards are saved with false, so they
        // reach the page only through the deck.
        DeckStore.createDeck("Modern", app.getDatabase());
        Holding deck = DeckStore.loadDecks(app.getDatabase()).get(0);
        CardStore.saveCard(drake(2), app.getDatabase(), false);
        DeckStore.addCardToDeck(deck, drake(2), 2, app.getDatabase());
        CardStore.saveCard(retired(), app.getDatabase(), false);
        DeckStore.addCardToDeck(deck, retired(), 1, app.getDatabase());
        // The drake's trend becomes 10 and its lowest 8. The retired card keeps its stored 1 and
        // 1.
        setPrices(101, 10, 8);
        MainActivity main = startMain();
        View collections = page(main, CollectionsFragment.class).getView();

        // The card the API no longer serves counts at its stored prices.
        collections.findViewById(R.id.refresh_button).performClick();
        // Trend total is 2 × 10 + 1 × 1 = 21.
        waitFor(() -> text(row(collections, R.id.collections_list, 0), R.id.trendprice_lb).equals("21.00 €"));
        // The count adds the quantities: 2 + 1 = 3.
        assertEquals("3 cards", text(row(collections, R.id.collections_list, 0), R.id.quantity_lb));
        // The stored deck price is 2 × 8 + 1 × 1 = 17, so the refresh also writes the new totals
        // back to the database.
        assertEquals(17, DeckStore.loadDeck(deck.getId(), app.getDatabase()).getPrice(), 0.001);
        assertEquals(View.GONE, main.findViewById(R.id.loader).getVisibility());
    }
}
