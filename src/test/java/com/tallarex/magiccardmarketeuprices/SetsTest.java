/*
 * Exercises the sets page: search filtering, the sort spinner, and opening a set's detail screen.
 * The served data file is edited before the main activity starts, adding a fourth, newer set with
 * one card, and later counts rely on it. The test checks that the chosen sort order survives a
 * filter and a clear. It then checks a set screen whose totals equal its single card's prices.
 */
package com.tallarex.magiccardmarketeuprices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tallarex.magiccardmarketeuprices.activities.MainActivity;
import com.tallarex.magiccardmarketeuprices.activities.SetDetailActivity;

import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

import app.ui.fragments.SetsFragment;

public class SetsTest extends AppTest
{
    /**
     * Setting the text alone does not filter the list; firing the search editor action on the
     * field applies it.
     */
    private void search(EditText filter, String text)
    {
        filter.setText(text);
        filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void filtersSortsAndOpensASet() throws Exception
    {
        // Gives id 101 a trend of 10 and a lowest of 8, the prices the opened set later shows.
        setPrices(101, 10, 8);
        // The newest set comes last in the API's data, with an icon far down the icon sheet.
        JSONObject json = new JSONObject(Files.readString(data));
        json.getJSONArray("sets").put(new JSONObject().put("id", 20).put("name", "Frozen Peaks").put("code", "FRP")
                .put("date", "2025-02-01").put("new", true).put("icon", 250));
        // The first card is copied through toString, so changing the copy's id to 120 and its set
        // to 20 leaves the original entry as it was.
        json.getJSONArray("cards").put(new JSONObject(json.getJSONArray("cards").getJSONObject(0).toString()).put("id", 120).put("set", 20));
        // The file is written back before startMain, so the app loads the added set and card.
        Files.writeString(data, json.toString());
        MainActivity main = startMain();
        View sets = page(main, SetsFragment.class).getView();
        // The new set is listed first in the default order.
        assertEquals("Frozen Peaks", text(row(sets, R.id.sets_list, 0), R.id.name_lb));

        EditText filter = sets.findViewById(R.id.sets_filter_box);
        search(filter, "tides");
        assertEquals(1, rows(sets, R.id.sets_list));
        assertEquals("Tides of Glass", text(row(sets, R.id.sets_list, 0), R.id.name_lb));
        sets.findViewById(R.id.clear_search_button).performClick();
        // Clearing the search brings back all 3 served sets plus the added one.
        assertEquals(4, rows(sets, R.id.sets_list));

        // Option 4 puts "Ancient Vaults" first and option 5 puts "Tides of Glass" first.
        select(sets, R.id.filter_spinner, 4);
        assertEquals("Ancient Vaults", text(row(sets, R.id.sets_list, 0), R.id.name_lb));
        select(sets, R.id.filter_spinner, 5);
        assertEquals("Tides of Glass", text(row(sets, R.id.sets_list, 0), R.id.name_lb));
        // The chosen order holds through a filter and a clear.
        search(filter, "of");
        // "of" matches only "Tides of Glass" and "Dawn of Embers", so 2 rows remain, still under
        // option 5's order.
        assertEquals(2, rows(sets, R.id.sets_list));
        assertEquals("Tides of Glass", text(row(sets, R.id.sets_list, 0), R.id.name_lb));
        sets.findViewById(R.id.clear_search_button).performClick();
        assertEquals("Tides of Glass", text(row(sets, R.id.sets_list, 0), R.id.name_lb));
        select(sets, R.id.filter_spinner, 3);
        assertEquals("Ancient Vaults", text(row(sets, R.id.sets_list, 0), R.id.name_lb));
        select(sets, R.id.filter_spinner, 2);
        assertEquals("Frozen Peaks", text(row(sets, R.id.sets_list, 0), R.id.name_lb));

        row(sets, R.id.sets_list, 0).performClick();
        // The set screen is checked only once the singles data has loaded.
        waitFor(() -> app.getSingles() != null);
        Activity set = startNext(main);
        assertTrue(set instanceof SetDetailActivity);
        View root = set.findViewById(android.R.id.content);
        assertEquals("Frozen Peaks", text(root, R.id.title_name_lb));
        // With one card at 10 and 8, the set's totals equal that card's prices.
        assertEquals("Trend: 10.00 €", text(root, R.id.trend_price));
        assertEquals("Lowest: 8.00 €", text(root, R.id.lowestex_price));
        assertEquals(1, rows(root, R.id.cards_list));
        assertEquals("Ember Drake", text(row(root, R.id.cards_list, 0), R.id.name_lb));
        assertEquals("10.00 €", text(row(root, R.id.cards_list, 0), R.id.trendprice_lb));
    }
}
