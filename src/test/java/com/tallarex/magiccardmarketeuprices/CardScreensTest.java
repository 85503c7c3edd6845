package com.tallarex.magiccardmarketeuprices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallarex.magiccardmarketeuprices.activities.CardDetailActivity;
import com.tallarex.magiccardmarketeuprices.activities.MainActivity;
import com.tallarex.magiccardmarketeuprices.activities.SearchActivity;
import com.tallarex.magiccardmarketeuprices.customviews.LanguagePricesView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.database.FavouriteStore;
import app.model.Card;
import app.ui.fragments.FavouritesFragment;
import app.ui.fragments.SetsFragment;

public class CardScreensTest extends AppTest
{
    @Test
    public void detailShowsPricesByLanguageAndLegalities() throws Exception
    {
        // The user leaves another card's detail before its answer comes; the main looper runs
        // only once the detail is gone, so its answer comes after.
        Card serpent = new Card(105, "Glass Serpent", "Tides of Glass", "/img/TOG.png", "rare", 16, 12, 40, 32, "site", false, 5);
        // This screen is created, started and resumed but never settled, so its request is still
        // unanswered when it is torn down.
        ActivityController<CardDetailActivity> left = Robolectric.buildActivity(CardDetailActivity.class,
                new Intent().putExtra("card", serpent)).create().start().resume();
        left.get().finish();
        left.pause().stop().destroy();
        Thread.sleep(300);
        settle();

        Card card = new Card(101, "Ember Drake", "Dawn of Embers", "/img/DOE.png", "mythic", 10, 8, 20, 16, "site", false, 3);
        Activity detail = start(CardDetailActivity.class, new Intent().putExtra("card", card));
        View root = detail.findViewById(android.R.id.content);
        // The trend line comes from the card in the intent (trend 10 with two decimals), so it can
        // be checked before any answer arrives.
        assertEquals("Trend: 10.00 €", text(root, R.id.trend_price));

        // Legalities are filled only from the API's answer, so a non-empty label shows that this
        // screen's request was handled.
        waitFor(() -> !text(root, R.id.legalities_lb).isEmpty());
        assertTrue(text(root, R.id.legalities_lb).contains("Modern: Banned\nStandard: Legal"));
        LinearLayout container = root.findViewById(R.id.card_detail_container);
        LanguagePricesView prices = (LanguagePricesView) container.getChildAt(container.getChildCount() - 2);
        // With the block taken as the second-to-last child, this requires the child before it not
        // to be one too, so only one block of language prices was added.
        assertFalse(container.getChildAt(container.getChildCount() - 3) instanceof LanguagePricesView);
        assertEquals(3, prices.getChildCount());
        assertEquals("Normal: 9.85 €", text(prices.getChildAt(0), R.id.price_by_lang_normal_price));
        // A missing foil price is shown as a dash.
        assertTrue(text(prices.getChildAt(1), R.id.price_by_lang_foil_price).equals("Foil: -"));
    }

    @Test
    public void previewLoadsTheImageAndMakesTheCardAFavourite()
    {
        MainActivity main = startMain();
        View sets = page(main, SetsFragment.class).getView();
        // Clicking the first set makes the app fetch its cards, and getSingles turns non-null once
        // they are stored; only then is the screen MainActivity launched started.
        row(sets, R.id.sets_list, 0).performClick();
        waitFor(() -> app.getSingles() != null);
        Activity set = startNext(main);
        View root = set.findViewById(android.R.id.content);

        assertTrue(row(root, R.id.cards_list, 0).performLongClick());
        View preview = set.findViewById(R.id.imagePreview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        ImageView image = preview.findViewById(R.id.imagePreviewSpot);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 100);

        preview.findViewById(R.id.preview_add_favourites).performClick();
        settle();
        // The first card in order is the one the first row showed and the preview acted on.
        Card card = app.getSingles().valuesInOrder().get(0);
        assertTrue(FavouriteStore.isFavourite(card, app.getDatabase()));

        image.performClick();
        assertEquals(View.GONE, preview.getVisibility());

        // The favourites page shows the card on return, and its own preview removes it.
        back();
        // back() restarts MainActivity, and its favourites page lists the card stored from the set
        // screen.
        View favourites = page(main, FavouritesFragment.class).getView();
        assertEquals("Ember Drake", text(row(favourites, R.id.cards_list, 0), R.id.name_lb));
        row(favourites, R.id.cards_list, 0).performLongClick();
        // On the launcher the same preview button removes the favourite, and the list empties
        // without leaving the page.
        main.findViewById(R.id.imagePreview).findViewById(R.id.preview_add_favourites).performClick();
        settle();
        assertFalse(FavouriteStore.isFavourite(card, app.getDatabase()));
        assertEquals(0, rows(favourites, R.id.cards_list));
    }

    @Test
    public void searchListsMatchesInTheSearchLanguageAndHandsBackThePick()
    {
        SearchActivity search = start(SearchActivity.class, new Intent().putExtra("showFoilOption", true));
        View root = search.findViewById(android.R.id.content);
        EditText field = root.findViewById(R.id.search_field);

        // A blank query lists nothing and shows no toast.
        field.setText("  ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(0, rows(root, R.id.cards_list));
        assertNull(ShadowToast.getLatestToast());

        app.setSearchLanguage(2);
        field.setText("glut");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(root, R.id.cards_list) == 2);
        assertEquals("Glutdrache", text(row(root, R.id.cards_list, 0), R.id.name_lb));

        CheckBox foil = root.findViewById(R.id.foil_checkbox);
        assertEquals(View.VISIBLE, foil.getVisibility());
        // With foil ticked, the pick is handed back under result code 1 as one foil copy, and the
        // screen finishes.
        foil.setChecked(true);
        row(root, R.id.cards_list, 0).performClick();
        assertEquals(1, shadowOf(search).getResultCode());
        Card picked = (Card) shadowOf(search).getResultIntent().getSerializableExtra("card");
        assertEquals(101, picked.getId());
        assertEquals(1, (int) picked.getQuantity());
        assertTrue(picked.isFoil());
        assertTrue(search.isFinishing());
    }
}
