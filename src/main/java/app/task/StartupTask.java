/*
 * doInBackground fills three fields from the response. onPostExecute runs after it on the main
 * thread and reads them, so these fields are the only hand-off between the two. Parsing is all or
 * nothing: one bad set, date or expansion makes it return false. Then nothing is stored, and
 * onRequestError hides the loader and shows the error toast.
 */
package app.task;

import android.os.AsyncTask;

import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

import app.model.Currency;
import app.model.Record;
import app.model.events.EventMessage;
import app.model.types.EventType;
import app.net.parser.CurrencyParser;
import app.util.AppUtils;
import app.util.OrderedSparseArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the start-up response off the main thread: the currencies, the sets keyed by set id in
 * the API's order, and the expansion codes by expansion name. Once stored, a sticky
 * CURRENCY_CHANGED tells the screens that prices and sets can be shown.
 */
public class StartupTask extends AsyncTask<Void, Void, Boolean>
{
    private MagicCardsPrice prices;
    private JSONObject response;
    private HashMap<String, Currency> currencies;
    private OrderedSparseArray<Record> sets;
    private HashMap<String, String> expansions;

    public StartupTask(MagicCardsPrice prices, JSONObject response)
    {
        this.prices = prices;
        this.response = response;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        try
        {
            currencies = new CurrencyParser().parseCurrencies(response);

            sets = new OrderedSparseArray<>();
            // A fixed pattern with Locale.US reads dates such as "2019-05-03" the same way on any
            // device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            JSONArray setsJson = response.getJSONArray("sets");
            for (int i = 0; i < setsJson.length(); i++)
            {
                JSONObject set = setsJson.getJSONObject(i);
                long id = set.getLong("id");
                // The id is narrowed to int for the sparse-array key, while the Record keeps the
                // full long. An id beyond int range would wrap to a different key.
                sets.put((int) id, new Record(id, set.getString("name"), set.getInt("count"), set.getString("code"),
                        dateFormat.parse(set.getString("date")), set.getBoolean("new")));
            }

            expansions = new HashMap<>();
            JSONObject expansionsJson = response.getJSONObject("expansions");
            Iterator<String> names = expansionsJson.keys();
            while (names.hasNext())
            {
                String name = names.next();
                expansions.put(name, expansionsJson.getString(name));
            }

            return true;
        }
        catch (JSONException | ParseException e)
        {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean parsed)
    {
        if (!parsed)
        {
            AppUtils.onRequestError();
            return;
        }

        // The data is stored before the event is posted, so subscribers that read MagicCardsPrice
        // see it.
        prices.setCurrencies(currencies);
        prices.setSets(sets);
        prices.setExpansionCodes(expansions);
        AppUtils.hideLoading();
        // The event is sticky, so a screen that registers later still gets it on registering.
        // CollectionsFragment and FavouritesFragment leave this one in place for the other pages.
        EventBus.getDefault().postSticky(new EventMessage(EventType.CURRENCY_CHANGED));
    }
}
