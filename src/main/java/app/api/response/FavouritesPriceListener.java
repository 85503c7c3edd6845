/*
 * Refreshes the stored image and prices of each favourite card from a price reply. Favourites are
 * loaded from the database, and the reply is parsed into cards keyed by id. Each favourite with a
 * match is written back through CardStore. The number of price writes that CardStore reports as
 * done goes out in a sticky event, and then the loading indicator is hidden.
 */
package app.api.response;

import android.util.SparseArray;

import com.android.volley.Response;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

import app.net.parser.CardsResponseParser;
import app.database.CardStore;
import app.database.FavouriteStore;
import app.model.events.EventMessage;
import app.model.Card;
import app.model.types.EventType;
import app.util.AppUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FavouritesPriceListener implements Response.Listener<JSONObject> {

    private MagicCardsPrice prices;

    public FavouritesPriceListener(MagicCardsPrice prices) {
        this.prices = prices;
    }

    @Override
    public void onResponse(JSONObject response) {
        ArrayList<Card> favourites = FavouriteStore.loadFavourites(prices.getDatabase());
        CardsResponseParser parser = new CardsResponseParser(response);
        SparseArray<Card> cards = parser.parseCards();
        int updatedCount = 0;

        for (Card card : favourites) {
            // A favourite missing from the response keeps its stored image and prices.
            Card source = cards.get((int)card.getId());
            if (source == null) {
                continue;
            }

            CardStore.updateCardImage(prices.getDatabase(), card, source.getImage());
            // Only prices that differ from the stored ones are passed; equal ones go as null.
            boolean updated = CardStore.updateCardPrices(prices.getDatabase(), card,
                    (card.getTrendPrice() != source.getTrendPrice()) ? source.getTrendPrice() : null,
                    (card.getLowestPrice() != source.getLowestPrice()) ? source.getLowestPrice() : null,
                    (card.getTrendPriceFoil() != source.getTrendPriceFoil()) ? source.getTrendPriceFoil() : null,
                    (card.getLowestPriceFoil() != source.getLowestPriceFoil()) ? source.getLowestPriceFoil() : null);

            // Counts only favourites whose price write returned true; the result of the image
            // update is not counted.
            if (updated) {
                updatedCount++;
            }
        }

        EventBus.getDefault().postSticky(new EventMessage(EventType.FAVOURITES_PRICES_UPDATED,updatedCount));
        AppUtils.hideLoading();
    }
}
