/*
 * Parses the singles of one set from a reply, stores them on MagicCardsPrice in reply order and
 * posts a sticky event carrying the set id, then hides the loading indicator.
 */
package app.api.response;

import com.android.volley.Response;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

import app.net.parser.CardsResponseParser;
import app.model.events.EventMessage;
import app.model.Card;
import app.model.Record;
import app.model.types.EventType;
import app.util.AppUtils;
import app.util.OrderedSparseArray;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SetSinglesListener implements Response.Listener<JSONObject> {

    private MagicCardsPrice prices;
    private long setId;

    public SetSinglesListener(MagicCardsPrice prices, long setId) {
        this.prices = prices;
        this.setId = setId;
    }

    @Override
    public void onResponse(JSONObject response) {
        CardsResponseParser parser = new CardsResponseParser(response);
        OrderedSparseArray<Card> cards = parser.parseCards();
        // Sets are keyed by their id, narrowed to int.
        Record set = prices.getSets().get((int)setId);

        // The set's sums are filled only while both are zero, so a repeat load does not add the
        // same cards twice; e.g. singles with trends 1.5 and 2.0 give a trend sum of 3.5.
        if (set.getTrendSum() == 0 && set.getLowestSum() == 0) {
            for (Card card : cards.valuesInOrder()) {
                set.addTrend(card.getTrendPrice());
                set.addLowest(card.getLowestPrice());
            }
        }

        prices.setSingles(cards);
        EventBus.getDefault().postSticky(new EventMessage(EventType.START_SET_SINGLES, setId));

        AppUtils.hideLoading();
    }
}
