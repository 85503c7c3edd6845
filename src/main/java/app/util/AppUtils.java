package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;
import com.tallarex.magiccardmarketeuprices.R;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

import app.api.response.PriceRequestListener;
import app.model.Currency;
import app.model.Filter;
import app.model.Tally;
import app.net.listener.RetryErrorListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Helpers shared by the screens: prices in the chosen currency, the sort filters and search
 * languages, the loader and card preview overlays, and the one place that sends API requests.
 */
public class AppUtils
{
    private static final String TAG = "MagicCardsPrice";

    /**
     * Language codes of the API, in the order of getLanguages(); the index is the language id.
     */
    public static final String[] LANGUAGE_CODES = { "en", "fr", "de", "es", "it", "pt" };

    private static final int[] LANGUAGE_NAMES = { R.string.language_en, R.string.language_fr, R.string.language_de,
            R.string.language_es, R.string.language_it, R.string.language_pt };

    private static final int[] LANGUAGE_FLAGS = { R.drawable.flag_en, R.drawable.flag_fr, R.drawable.flag_de,
            R.drawable.flag_es, R.drawable.flag_it, R.drawable.flag_pt };

    /**
     * Side of one expansion icon in the expansion_icons sheet, which holds them row by row.
     */
    private static final int ICON_SIZE = 21;

    private static RequestQueue requestQueue;

    public static View.OnClickListener emptyClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {}
    };

    /**
     * A tap on the shadow closes the panel that holds it.
     */
    public static View.OnClickListener shadowClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ((View) v.getParent()).setVisibility(View.GONE);
        }
    };

    /**
     * Sends a GET request to the price API; path goes after the API's base address.
     */
    public static void request(String path, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        // Prices change on the server, so answers are not cached and a refresh always asks again.
        if (requestQueue == null)
        {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }

        requestQueue.add(new JsonObjectRequest(Request.Method.GET, MagicCardsPrice.buildApiUrl(path), null, listener, errorListener));
    }

    /**
     * Formats a EUR amount in the chosen currency, e.g. "5.00 $" for 2.50 at a rate of 2; without
     * a known currency the amount stays in euro. A null amount shows as "-".
     */
    public static String formatPrice(Double price)
    {
        if (price == null)
        {
            return "-";
        }

        Currency currency = MagicCardsPrice.getInstance().getSelectedCurrency();
        double rate = currency != null && currency.getRate() != null ? currency.getRate() : 1;
        String symbol = currency != null ? currency.getSymbol() : "€";

        return String.format(Locale.US, "%.2f %s", price * rate, symbol);
    }

    /**
     * The sort choices of the filter spinners; a choice whose sortOrder or sortType is 0 leaves
     * that list's order unchanged.
     */
    public static List<Filter> getFilters()
    {
        Context context = MagicCardsPrice.getInstance();
        List<Filter> filters = new ArrayList<>();

        filters.add(new Filter(context.getString(R.string.filter_price_desc), R.drawable.ic_sort_price, 1, 0));
        filters.add(new Filter(context.getString(R.string.filter_price_asc), R.drawable.ic_sort_price, 2, 0));
        filters.add(new Filter(context.getString(R.string.filter_date_desc), R.drawable.ic_sort_date, 0, 1));
        filters.add(new Filter(context.getString(R.string.filter_date_asc), R.drawable.ic_sort_date, 0, 2));
        filters.add(new Filter(context.getString(R.string.filter_name_asc), R.drawable.ic_sort_name, 5, 3));
        filters.add(new Filter(context.getString(R.string.filter_name_desc), R.drawable.ic_sort_name, 6, 4));
        filters.add(new Filter(context.getString(R.string.filter_quantity_desc), R.drawable.ic_sort_quantity, 3, 0));
        filters.add(new Filter(context.getString(R.string.filter_quantity_asc), R.drawable.ic_sort_quantity, 4, 0));

        return filters;
    }

    /**
     * The search languages, each with its name and its flag as the icon; the index is the
     * stored search language.
     */
    public static Tally[] getLanguages()
    {
        Context context = MagicCardsPrice.getInstance();
        Tally[] languages = new Tally[LANGUAGE_CODES.length];

        for (int i = 0; i < LANGUAGE_CODES.length; i++)
        {
            languages[i] = new Tally(context.getString(LANGUAGE_NAMES[i]), LANGUAGE_CODES[i], LANGUAGE_FLAGS[i]);
        }

        return languages;
    }

    /**
     * Returns -1 for a code that is not among LANGUAGE_CODES.
     */
    public static int languageCodeToId(String code)
    {
        return Arrays.asList(LANGUAGE_CODES).indexOf(code);
    }

    public static void hideKeyboard(View view)
    {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void logEvent(String name)
    {
        Log.d(TAG, "event " + name);
    }

    public static void logClick()
    {
        Log.d(TAG, "click");
    }

    public static void onRequestError()
    {
        hideLoading();
        Toast.makeText(MagicCardsPrice.getInstance(), R.string.toast_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes the activity's preview and loader overlays the ones that the helpers below show.
     */
    public static void useOverlays(Activity activity)
    {
        MagicCardsPrice prices = MagicCardsPrice.getInstance();
        prices.setPreviewLayout((RelativeLayout) activity.findViewById(R.id.imagePreview));
        prices.setLoaderLayout((RelativeLayout) activity.findViewById(R.id.loader));
    }

    public static void showLoading()
    {
        MagicCardsPrice.getInstance().getLoaderLayout().setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before a screen has handed its loader over, as on a screen opened from a
     * notification.
     */
    public static void hideLoading()
    {
        RelativeLayout loader = MagicCardsPrice.getInstance().getLoaderLayout();

        if (loader != null)
        {
            loader.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the preview overlay of the current screen with an empty card preview and shows it.
     */
    public static RelativeLayout createPreviewLayout()
    {
        RelativeLayout layout = MagicCardsPrice.getInstance().getPreviewLayout();
        layout.removeAllViews();
        View.inflate(layout.getContext(), R.layout.card_preview, layout);
        layout.setVisibility(View.VISIBLE);

        return layout;
    }

    public static void dismissPreview()
    {
        RelativeLayout layout = MagicCardsPrice.getInstance().getPreviewLayout();
        layout.setVisibility(View.GONE);
        layout.removeAllViews();
    }

    /**
     * Cuts an expansion's icon out of the expansion_icons sheet, which is decoded once and kept.
     */
    public static Bitmap decodeImage(Integer icon)
    {
        MagicCardsPrice prices = MagicCardsPrice.getInstance();

        if (prices.getIconSheet() == null)
        {
            prices.setIconSheet(BitmapFactory.decodeResource(prices.getResources(), R.drawable.expansion_icons));
        }

        Bitmap sheet = prices.getIconSheet();
        int columns = sheet.getWidth() / ICON_SIZE;

        return Bitmap.createBitmap(sheet, (icon % columns) * ICON_SIZE, (icon / columns) * ICON_SIZE, ICON_SIZE, ICON_SIZE);
    }

    /**
     * Fades into the screen just started from the current one.
     */
    public static void animateTransition()
    {
        Activity activity = (Activity) MagicCardsPrice.getInstance().getPreviewLayout().getContext();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Settings and the database are written through at once, so nothing is left to save.
     */
    public static boolean isDirty()
    {
        return false;
    }

    public static void saveChanges() {}

    /**
     * True while the start-up data (currencies and sets) have not arrived.
     */
    public static boolean isRefreshNeeded()
    {
        return MagicCardsPrice.getInstance().getCurrencies().isEmpty();
    }

    /**
     * Asks the API for the start-up data again.
     */
    public static void refreshData()
    {
        showLoading();
        request("startup", new PriceRequestListener(MagicCardsPrice.getInstance()), new RetryErrorListener());
    }
}
