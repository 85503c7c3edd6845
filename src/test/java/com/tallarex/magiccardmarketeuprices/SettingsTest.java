/*
 * Covers the settings page and how its choices reach the rest of the app. A currency change must
 * reprice the trading tool, favourites and collections pages already built in the same activity.
 * The search language is stored as the chosen spinner index. Database export and import go through
 * external storage, including a failed import from a broken backup. The last test goes through the
 * camera permission request, the tag key field, an outside link, the folder button with no app to
 * handle it, and the donors list.
 */
package com.tallarex.magiccardmarketeuprices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.tallarex.magiccardmarketeuprices.activities.DonorsListActivity;
import com.tallarex.magiccardmarketeuprices.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.database.CardStore;
import app.database.DeckStore;
import app.model.Card;
import app.model.types.TraderType;
import app.ui.fragments.CollectionsFragment;
import app.ui.fragments.FavouritesFragment;
import app.ui.fragments.SettingsFragment;
import app.ui.fragments.TradingToolFragment;

public class SettingsTest extends AppTest
{
    @Test
    public void aCurrencyChangeRepricesAndTheSearchLanguageIsStored() throws Exception
    {
        // At a usd rate of 2, each euro amount doubles once usd is chosen.
        setRate("usd", 2);
        // Trend 2.5 and lowest 2, with 5 and 4 in the foil positions.
        Card card = new Card(101, "Ember Drake", "Dawn of Embers", "/img/DOE.png", "mythic", 2.5, 2, 5, 4, "site", 1, false, false, 3);
        // Trader A's list is stored as JSON text, the same form the trading tool reads on start.
        app.setTraderList(TraderType.TRADERA, new JSONArray().put(card.toJson()).toString());
        CardStore.saveCard(card, app.getDatabase(), true);
        DeckStore.createDeck("Modern", app.getDatabase());
        // The deck's trend total of 50 becomes "100.00 $" after the switch.
        DeckStore.updateDeckTotals(DeckStore.loadDecks(app.getDatabase()).get(0), 50, 40, 9, app.getDatabase());
        MainActivity main = startMain();
        View tool = page(main, TradingToolFragment.class).getView();
        View settings = page(main, SettingsFragment.class).getView();
        assertEquals("2.50 €", text(tool, R.id.trend_price_trader_a));

        // The spinner index is taken from the key order of getCurrencies, so the spinner must list
        // the codes in that order.
        List<String> codes = Arrays.asList(app.getCurrencies().keySet().toArray(new String[0]));
        select(settings, R.id.currencies_spinner, codes.indexOf("usd"));
        assertEquals("usd", app.loadCurrency());
        // 2.50 × 2 = 5.00, and the "$" symbol is placed after the amount.
        assertEquals("5.00 $", text(tool, R.id.trend_price_trader_a));
        assertEquals("5.00 $", text(row(tool, R.id.cards_list_trader_a, 0), R.id.trendprice_lb));
        assertEquals("5.00 $", text(row(page(main, FavouritesFragment.class).getView(), R.id.cards_list, 0), R.id.trendprice_lb));
        // 50 × 2 = 100.00 on the collections row.
        assertEquals("100.00 $", text(row(page(main, CollectionsFragment.class).getView(), R.id.collections_list, 0), R.id.trendprice_lb));

        Spinner languages = settings.findViewById(R.id.default_search_lang_spinner);
        // The spinner lists six languages. Index 2 is "German", and choosing it stores the index 2
        // itself.
        assertEquals(6, languages.getCount());
        assertEquals("German", text(languages.getAdapter().getView(2, null, languages), R.id.generic_text));
        select(settings, R.id.default_search_lang_spinner, 2);
        assertEquals(2, app.getSearchLanguage());
        assertEquals(main.getString(R.string.setting_default_search_language_changed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDatabaseIsExportedThenImported() throws Exception
    {
        // Export writes to external storage, so write permission is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeckStore.createDeck("Kept", app.getDatabase());
        MainActivity main = startMain();
        View settings = page(main, SettingsFragment.class).getView();
        // Import stays disabled until an export has made a backup.
        assertFalse(settings.findViewById(R.id.setting_import_button).isEnabled());

        settings.findViewById(R.id.setting_export_button).performClick();
        assertEquals(main.getString(R.string.toast_database_exported), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.findViewById(R.id.setting_import_button).isEnabled());

        // Deleting the deck makes the import's effect visible: "Kept" comes back only from the
        // backup.
        DeckStore.deleteDeck(DeckStore.loadDecks(app.getDatabase()).get(0).getId(), app.getDatabase());
        settings.findViewById(R.id.setting_import_button).performClick();
        assertEquals(main.getString(R.string.toast_database_imported), ShadowToast.getTextOfLatestToast());
        assertEquals("Kept", DeckStore.loadDecks(app.getDatabase()).get(0).getName());

        // A backup that cannot be copied (here an empty file) leaves the current database in place.
        new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "MagicCardsPrice/backup/MagicCardsPrice")).close();
        settings.findViewById(R.id.setting_import_button).performClick();
        assertEquals(main.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());
        // Reopening before the check shows that "Kept" survives in a freshly opened database, not
        // only in the open handle.
        app.reopenDatabase();
        assertEquals("Kept", DeckStore.loadDecks(app.getDatabase()).get(0).getName());
    }

    @Test
    public void permissionsKeysLinksAndDonors()
    {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        MainActivity main = startMain();
        SettingsFragment fragment = page(main, SettingsFragment.class);
        View settings = fragment.getView();

        settings.findViewById(R.id.camera_permission_button).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Answering the fragment's request as granted disables the button and records the camera
        // permission.
        fragment.onRequestPermissionsResult(18, new String[]{ Manifest.permission.CAMERA }, new int[]{ PackageManager.PERMISSION_GRANTED });
        assertFalse(settings.findViewById(R.id.camera_permission_button).isEnabled());
        assertTrue(app.hasCameraPermission());

        assertEquals(View.VISIBLE, settings.findViewById(R.id.nfc_key_container).getVisibility());
        ((EditText) settings.findViewById(R.id.nfc_key_field)).setText(" tag-key ");
        settings.findViewById(R.id.nfc_key_save_button).performClick();
        assertEquals("tag-key", app.getNfcKey());

        settings.findViewById(R.id.facebook_group_button).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.facebook.com/groups/1000000000000001", link.getDataString());

        // With no app that opens folders, the folder button shows an error instead of crashing.
        shadowOf(app).checkActivities(true);
        settings.findViewById(R.id.setting_images_folder).performClick();
        assertEquals(main.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        settings.findViewById(R.id.setting_donors_list_button).performClick();
        DonorsListActivity donors = (DonorsListActivity) startNext(main);
        View root = donors.findViewById(android.R.id.content);
        // The donors page lists four donors, three of them in the recent list.
        waitFor(() -> rows(root, R.id.donors_list) == 4);
        assertEquals(3, rows(root, R.id.recent_donors_list));
        assertEquals("Dmitri", text(row(root, R.id.recent_donors_list, 0), R.id.all_donors_name_lb));
        assertEquals("2024-08-02", text(row(root, R.id.recent_donors_list, 0), R.id.all_donors_date_lb));
    }
}
