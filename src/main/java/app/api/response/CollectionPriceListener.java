/*
 * Refreshes the stored prices of one deck from a price reply and recomputes its totals. The deck's
 * cards come from the database, and the reply is parsed into cards keyed by id. Each stored card
 * is updated from its match before its value is added up. The totals are saved through DeckStore,
 * then a sticky event reports whether the quantity changed and the loading indicator is hidden.
 */
package app.api.response;

import android.util.SparseArray;

import com.android.volley.Response;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

import app.net.parser.CardsResponseParser;
import app.database.CardStore;
import app.database.DeckStore;
import app.model.events.EventMessage;
import app.model.Card;
import app.model.Holding;
import app.model.types.EventType;
import app.util.AppUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CollectionPriceListener implements Response.Listener<JSONObject> {

    private MagicCardsPrice prices;
    private Holding deck;

    public CollectionPriceListener(MagicCardsPrice prices, Holding deck) {
        this.prices = prices;
        this.deck = deck;
    }

    @Override
    public void onResponse(JSONObject response) {
        ArrayList<Card> collectionCards = DeckStore.loadDeckCards(deck, prices.getDatabase());
        CardsResponseParser parser = new CardsResponseParser(response);
        SparseArray<Card> cards = parser.parseCards();

        double collectionValue = 0;
        int totalCount = 0;
        double minCollectionValue = 0;
        double value;
        double minValue;

        for (Card card : collectionCards) {
            // A card missing from the response keeps its stored image and prices, and still counts
            // in the totals.
            Card source = cards.get((int)card.getId());
            if (source == null) {
                source = card;
            }

            CardStore.updateCardImage(prices.getDatabase(), card, source.getImage());
            // Each price is passed only when it differs from the stored one, and null otherwise.
            // When the card was missing from the reply, source is the card itself, so all four are
            // null.
            CardStore.updateCardPrices(prices.getDatabase(), card,
                    (card.getTrendPrice() != source.getTrendPrice()) ? source.getTrendPrice() : null,
                    (card.getLowestPrice() != source.getLowestPrice()) ? source.getLowestPrice() : null,
                    (card.getTrendPriceFoil() != source.getTrendPriceFoil()) ? source.getTrendPriceFoil() : null,
                    (card.getLowestPriceFoil() != source.getLowestPriceFoil()) ? source.getLowestPriceFoil() : null);

            // Value uses the foil or regular trend price according to the card's own foil flag,
            // and the minimum uses the lowest price the same way; e.g. 3 foil copies at a foil
            // trend of 2.5 add 7.5 to the collection value.
            value = card.getQuantity();
            value *= card.isFoil() ? source.getTrendPriceFoil() : source.getTrendPrice();

            minValue = card.getQuantity();
            minValue *= card.isFoil() ? source.getLowestPriceFoil() : source.getLowestPrice();

            collectionValue += value;
            minCollectionValue += minValue;
            totalCount += card.getQuantity();
        }

        boolean quantityChanged = DeckStore.updateDeckTotals(deck, collectionValue, minCollectionValue, totalCount, prices.getDatabase());
        // The flag becomes 1 or 0 in the event. Because the event is sticky, it also reaches
        // subscribers that register later.
        EventBus.getDefault().postSticky(new EventMessage(EventType.COLLECTION_PRICE_UPDATED, quantityChanged ? 1 : 0));
        AppUtils.hideLoading();
    }
}
