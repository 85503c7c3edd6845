package com.tallarex.magiccardmarketeuprices;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.tallarex.magiccardmarketeuprices.activities.MainActivity;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import priceapi.PriceApiServer;

/**
 * Runs the app under Robolectric against its own copy of the price API stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    protected MagicCardsPrice app;
    protected PriceApiServer server;
    protected Path data;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startApi() throws Exception
    {
        Path folder = Files.createTempDirectory("priceapi");
        data = Files.copy(Paths.get("stubs/priceapi/data.json"), folder.resolve("data.json"));
        Files.createDirectory(folder.resolve("img"));
        Files.copy(Paths.get("stubs/priceapi/img/DOE.png"), folder.resolve("img/DOE.png"));
        server = new PriceApiServer(folder, 0);
        System.setProperty("priceApi.url", server.baseUrl());
        System.setProperty("firebase.database.imgURL", server.baseUrl().replaceAll("/$", ""));

        app = (MagicCardsPrice) RuntimeEnvironment.getApplication();
        // The application was created before the database stand-in held this host.
        app.initImgUrl();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.tallarex.magiccardmarketeuprices.com.squareup.picasso");
    }

    @After
    public void stopAll()
    {
        // Only the top screen is still resumed; the ones it covers are stopped.
        for (int i = 0; i < controllers.size(); i++)
        {
            if (i == 0) controllers.get(i).pause().stop();
            controllers.get(i).destroy();
        }
        // EventBus posts to the main thread through one Handler message at a time: one left
        // unhandled at the end of a test would hold back every later post.
        settle();
        server.stop();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Starts a screen over the current one, which is paused and, once covered, stopped, as on a
     * device.
     */
    protected <T extends Activity> T start(Class<T> type, Intent intent)
    {
        ActivityController<?> covered = controllers.isEmpty() ? null : controllers.get(0);
        if (covered != null) covered.pause();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        if (covered != null) covered.stop();
        controllers.add(0, controller);
        settle();
        return controller.get();
    }

    /**
     * Leaves the top screen, as the back key does: the screen that it covered starts again.
     */
    protected void back()
    {
        ActivityController<?> left = controllers.remove(0);
        left.get().finish();
        left.pause();
        if (!controllers.isEmpty()) controllers.get(0).restart().resume();
        left.stop().destroy();
        settle();
    }

    /**
     * Starts the launcher and waits for its pages, which it shows once the start-up data came.
     */
    protected MainActivity startMain()
    {
        MainActivity main = start(MainActivity.class, null);
        waitFor(() -> main.findViewById(R.id.sets_list) != null);
        return main;
    }

    /**
     * Starts the activity that the given one started last.
     */
    protected Activity startNext(Activity from)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try
        {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        }
        catch (ClassNotFoundException e)
        {
            throw new AssertionError(e);
        }
    }

    protected void settle()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Runs the main looper until the API's answers have made the condition true.
     */
    protected void waitFor(BooleanSupplier condition)
    {
        for (int i = 0; i < 500; i++)
        {
            settle();
            if (condition.getAsBoolean())
            {
                settle();
                return;
            }
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T page(MainActivity main, Class<T> type)
    {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
        {
            if (type.isInstance(fragment)) return (T) fragment;
        }
        throw new AssertionError("no page " + type);
    }

    protected static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static int rows(View root, int listId)
    {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) root.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    protected View row(View root, int listId, int position)
    {
        settle();
        return ((RecyclerView) root.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    protected void select(View root, int spinnerId, int position)
    {
        Spinner spinner = root.findViewById(spinnerId);
        spinner.setSelection(position);
        if (spinner.getOnItemSelectedListener() != null)
        {
            spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        }
        settle();
    }

    /**
     * Changes a card's prices in the stand-in's data, as the price API's owner would.
     */
    protected void setPrices(long cardId, double trend, double lowest) throws Exception
    {
        JSONObject json = new JSONObject(Files.readString(data));
        JSONArray cards = json.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++)
        {
            if (cards.getJSONObject(i).getLong("id") == cardId)
            {
                cards.getJSONObject(i).getJSONObject("prices").put("trend", trend).put("lowest_ex", lowest)
                        .put("trend_foil", trend * 2).put("lowest_ex_foil", lowest * 2);
            }
        }
        Files.writeString(data, json.toString());
    }

    protected void setRate(String currency, double rate) throws Exception
    {
        JSONObject json = new JSONObject(Files.readString(data));
        JSONArray currencies = json.getJSONArray("currencies");
        for (int i = 0; i < currencies.length(); i++)
        {
            if (currencies.getJSONObject(i).getString("short_code").equals(currency)) currencies.getJSONObject(i).put("rate", rate);
        }
        Files.writeString(data, json.toString());
    }
}
