/*
 * Stand-in for the Android host: starts the app under Robolectric against the price API stand-in
 * and prints what the first screen shows. Run it with the start command of the README.
 */
package priceapi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.tallarex.magiccardmarketeuprices.R;
import com.tallarex.magiccardmarketeuprices.activities.MainActivity;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        PriceApiServer server = new PriceApiServer(Paths.get("stubs/priceapi"), Integer.getInteger("priceApi.port", 0));
        System.setProperty("priceApi.url", server.baseUrl());
        System.setProperty("firebase.database.imgURL", server.baseUrl().replaceAll("/$", ""));
        Robolectric.setupContentProvider(PicassoProvider.class, "com.tallarex.magiccardmarketeuprices.com.squareup.picasso");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView sets = null;
        for (int i = 0; i < 200 && (sets == null || sets.getChildCount() == 0); i++)
        {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            sets = activity.findViewById(R.id.sets_list);
            if (sets != null)
            {
                // A device sizes the list to its own screen, while this host measures it unbounded
                // and lays it out at a fixed 1080 by 1920 pixels, which lets RecyclerView create
                // its rows.
                sets.measure(0, 0);
                sets.layout(0, 0, 1080, 1920);
            }
        }

        System.out.println("First screen (" + activity.getTitle() + "), sets from " + server.baseUrl() + ":");
        for (int i = 0; sets != null && i < sets.getChildCount(); i++)
        {
            ViewGroup row = (ViewGroup) sets.getChildAt(i);
            StringBuilder line = new StringBuilder("  ");
            for (int j = 0; j < row.getChildCount(); j++)
            {
                View view = row.getChildAt(j);
                line.append(((TextView) view).getText()).append(j + 1 < row.getChildCount() ? " | " : "");
            }
            System.out.println(line);
        }
        server.stop();
    }
}
