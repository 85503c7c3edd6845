/*
 * Drives the trading tool, which compares two traders' card lists. Cards come in as SearchActivity
 * results. The totals and the differences between the two traders are recomputed on each change.
 * Each list is stored as JSON text, which a restarted activity reads back and which a malformed
 * entry does not break.
 */
package com.tallarex.magiccardmarketeuprices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tallarex.magiccardmarketeuprices.activities.MainActivity;
import com.tallarex.magiccardmarketeuprices.activities.SearchActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.model.Card;
import app.model.types.TraderType;
import app.ui.fragments.TradingToolFragment;

public class TradingToolTest extends AppTest
{
    /**
     * Foil prices are three times the normal ones. For example, trend 5 gives a foil trend of 15
     * and lowest 4 gives a foil lowest of 12.
     */
    private static Card card(long id, double trend, double lowest)
    {
        return new Card(id, "Card " + id, "Dawn of Embers", "/img/DOE.png", "rare", trend, lowest, trend * 3, lowest * 3, "site", 1, false, false, 3);
    }

    /**
     * Clicks an add button, checks that it opened SearchActivity for a result, and answers with
     * result code 1 and the card under "card". It settles so the lists and totals are updated
     * before returning.
     */
    private void add(MainActivity main, View tool, int button, Card card)
    {
        tool.findViewById(button).performClick();
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(search.intent, 1, new Intent().putExtra("card", card));
        settle();
    }

    @Test
    public void comparesTwoTradersAndKeepsTheirCards() throws Exception
    {
        MainActivity main = startMain();
        View tool = page(main, TradingToolFragment.class).getView();
        // The clear button stays disabled while trader A's list is empty.
        assertFalse(tool.findViewById(R.id.trading_tool_clear_trader_a).isEnabled());

        add(main, tool, R.id.trading_tool_add_trader_a, card(101, 5, 4));
        add(main, tool, R.id.trading_tool_add_trader_b, card(102, 2, 1.5));
        assertEquals("5.00 €", text(tool, R.id.trend_price_trader_a));
        // Trend difference is 5 - 2 = 3, and the lowest difference is 4 - 1.5 = 2.5.
        assertEquals("3.00 €", text(tool, R.id.trend_difference));
        assertEquals("2.50 €", text(tool, R.id.lowestex_difference));

        row(tool, R.id.cards_list_trader_a, 0).performClick();
        assertEquals(View.VISIBLE, tool.findViewById(R.id.actions).getVisibility());
        ((EditText) tool.findViewById(R.id.quantity_field)).setText("2");
        ((CheckBox) tool.findViewById(R.id.foil_checkbox)).setChecked(true);
        tool.findViewById(R.id.update_card_button).performClick();
        assertEquals(View.GONE, tool.findViewById(R.id.actions).getVisibility());
        // With foil and a quantity of 2, trend is 15 × 2 = 30 and lowest is 12 × 2 = 24. The trend
        // difference becomes 30 - 2 = 28.
        assertEquals("30.00 €", text(tool, R.id.trend_price_trader_a));
        assertEquals("24.00 €", text(tool, R.id.lowestex_price_trader_a));
        assertEquals("28.00 €", text(tool, R.id.trend_difference));

        row(tool, R.id.cards_list_trader_b, 0).performClick();
        tool.findViewById(R.id.remove_card_button).performClick();
        assertEquals(0, rows(tool, R.id.cards_list_trader_b));
        // With trader B empty, the difference is 30 - 0 = 30.
        assertEquals("30.00 €", text(tool, R.id.trend_difference));

        // A restart reads both lists back.
        MainActivity restarted = startMain();
        View again = page(restarted, TradingToolFragment.class).getView();
        assertEquals(1, rows(again, R.id.cards_list_trader_a));
        assertEquals("30.00 €", text(again, R.id.trend_price_trader_a));

        again.findViewById(R.id.trading_tool_clear_trader_a).performClick();
        // A plain click only shows a warning toast and keeps the list.
        assertEquals(restarted.getString(R.string.toast_avoid_mistakes), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(again, R.id.cards_list_trader_a));
        // A long click clears the list, resets the total to 0.00 and stores the list as empty
        // text.
        again.findViewById(R.id.trading_tool_clear_trader_a).performLongClick();
        assertEquals(0, rows(again, R.id.cards_list_trader_a));
        assertEquals("0.00 €", text(again, R.id.trend_price_trader_a));
        assertEquals("", app.getTraderList(TraderType.TRADERA));

        // A malformed stored entry leaves the other cards in place.
        app.setTraderList(TraderType.TRADERA, new JSONArray().put(new JSONObject().put("id", 1)).put(card(101, 5, 4).toJson()).toString());
        // The entry holding only an id is skipped, and the full card behind it still loads with
        // its 5.00 trend.
        View reloaded = page(startMain(), TradingToolFragment.class).getView();
        assertEquals(1, rows(reloaded, R.id.cards_list_trader_a));
        assertEquals("5.00 €", text(reloaded, R.id.trend_price_trader_a));
    }
}
