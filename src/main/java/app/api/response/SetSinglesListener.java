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
    private long setIndex;

    public SetSinglesListener(MagicCardsPrice prices, long index) {
        this.prices = prices;
        this.setIndex = index;
    }

    @Override
    public void onResponse(JSONObject response) {
        CardsResponseParser parser = new CardsResponseParser(response);
        OrderedSparseArray<Card> cards = parser.parseCards();
        // Sets are looked up by position in the listeners list; setIndex is narrowed to int for
        // that.
        Record set = (Record) prices.getSets().get((int)setIndex);

        // Sums are filled only while both are zero, so another response for the same set does not
        // add its cards twice.
        if (set.getTrendSum() == 0 && set.getLowestSum() == 0) {
            for (Card card : cards.valuesInOrder()) {
                set.addTrend(card.getTrendPrice());
                set.addLowest(card.getLowestPrice());
            }
        }

        prices.setSingles(cards);
        EventBus.getDefault().postSticky(new EventMessage(EventType.START_SET_SINGLES, setIndex));

        AppUtils.hideLoading();
    }
}
