package com.tallarex.magiccardmarketeuprices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tallarex.magiccardmarketeuprices.activities.MainActivity;
import com.tallarex.magiccardmarketeuprices.activities.SetDetailActivity;

import org.junit.Test;

import app.ui.fragments.SetsFragment;

public class SetsTest extends AppTest
{
    @Test
    public void filtersSortsAndOpensASet() throws Exception
    {
        setPrices(101, 10, 8);
        MainActivity main = startMain();
        View sets = page(main, SetsFragment.class).getView();

        EditText filter = sets.findViewById(R.id.sets_filter_box);
        filter.setText("tides");
        filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, rows(sets, R.id.sets_list));
        assertEquals("Tides of Glass", text(row(sets, R.id.sets_list, 0), R.id.name_lb));
        sets.findViewById(R.id.clear_search_button).performClick();
        assertEquals(3, rows(sets, R.id.sets_list));

        select(sets, R.id.filter_spinner, 4);
        assertEquals("Ancient Vaults", text(row(sets, R.id.sets_list, 0), R.id.name_lb));
        select(sets, R.id.filter_spinner, 5);
        assertEquals("Tides of Glass", text(row(sets, R.id.sets_list, 0), R.id.name_lb));
        select(sets, R.id.filter_spinner, 3);
        assertEquals("Ancient Vaults", text(row(sets, R.id.sets_list, 0), R.id.name_lb));
        select(sets, R.id.filter_spinner, 2);
        assertEquals("Dawn of Embers", text(row(sets, R.id.sets_list, 0), R.id.name_lb));

        row(sets, R.id.sets_list, 0).performClick();
        waitFor(() -> app.getPricesHolder() != null);
        Activity set = startNext(main);
        assertTrue(set instanceof SetDetailActivity);
        View root = set.findViewById(android.R.id.content);
        assertEquals("Dawn of Embers", text(root, R.id.title_name_lb));
        assertEquals(4, rows(root, R.id.cards_list));
        assertEquals("Ember Drake", text(row(root, R.id.cards_list, 0), R.id.name_lb));
        assertEquals("10.00 €", text(row(root, R.id.cards_list, 0), R.id.trendprice_lb));
    }
}
