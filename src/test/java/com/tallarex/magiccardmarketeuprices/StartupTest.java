/*
 * Starts the main activity against the served data and checks the sets page, the currency list and
 * the expansion codes. It then starts it again with the server stopped to check the error path.
 */
package com.tallarex.magiccardmarketeuprices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.Spinner;

import com.tallarex.magiccardmarketeuprices.activities.MainActivity;
import com.tallarex.magiccardmarketeuprices.customviews.TabsPagerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.ui.fragments.SetsFragment;
import app.ui.fragments.SettingsFragment;

public class StartupTest extends AppTest
{
    @Test
    public void showsTheServedSetsAndCurrencies()
    {
        MainActivity main = startMain();

        View sets = page(main, SetsFragment.class).getView();
        // The three served sets are listed, the first one with 4 cards.
        assertEquals(3, rows(sets, R.id.sets_list));
        assertEquals("Dawn of Embers", text(row(sets, R.id.sets_list, 0), R.id.name_lb));
        assertEquals("4 cards", text(row(sets, R.id.sets_list, 0), R.id.quantity_lb));
        // The three served currencies fill the spinner.
        assertEquals(3, ((Spinner) page(main, SettingsFragment.class).getView().findViewById(R.id.currencies_spinner)).getCount());
        assertEquals("DOE", app.getExpansionCodes().get("Dawn of Embers"));
        assertEquals(View.GONE, main.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void aFailedRequestShowsTheErrorAndHidesTheLoader()
    {
        // The server is stopped before start, so the first request fails.
        server.stop();
        MainActivity main = start(MainActivity.class, null);

        waitFor(() -> main.getString(R.string.toast_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.findViewById(R.id.loader).getVisibility());
        // The pager gets no adapter, so no pages are built when the data request fails.
        assertNull(((TabsPagerView) main.findViewById(R.id.pager)).getAdapter());
    }
}
