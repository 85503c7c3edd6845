/*
 * Handles a card validation reply: it unwraps the data object, stores the currencies it carries,
 * and turns the status and type fields into one CardStatus event on the default EventBus. Valid
 * replies are routed by type to a card, collection or empty event. Anything else becomes a
 * not-valid event with no list mode. Every event carries the tag from the reply, so subscribers
 * can match it to their request.
 */
package app.api.response;

import com.android.volley.Response;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

import app.net.parser.CardsResponseParser;
import app.net.parser.CurrencyParser;
import app.model.events.CardStatus;
import app.model.types.ListMode;
import app.model.types.ValidityState;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CardValidationListener implements Response.Listener<JSONObject> {

    /**
     * Only the card type carries a parsed card. The nested card object is both given to the parser
     * and passed to parseCard.
     */
    private void handleCardResponse(JSONObject jObject) throws JSONException {
        String tag = jObject.getString("tag");
        JSONObject json = jObject.getJSONObject("card");
        CardsResponseParser parser = new CardsResponseParser(json);
        CardStatus status = new CardStatus(tag, ValidityState.VALID, ListMode.CARD, parser.parseCard(json));
        EventBus.getDefault().post(status);
    }

    private void handleCollectionResponse(JSONObject jObject) throws JSONException {
        String tag = jObject.getString("tag");
        CardStatus status = new CardStatus(tag, ValidityState.VALID, ListMode.COLLECTION, null);
        EventBus.getDefault().post(status);
    }

    private void handleEmptyResponse(JSONObject jObject) throws JSONException {
        String tag = jObject.getString("tag");
        CardStatus status = new CardStatus(tag, ValidityState.VALID, ListMode.EMPTY, null);
        EventBus.getDefault().post(status);
    }

    private void handleInvalidResponse(JSONObject jObject) throws JSONException {
        String tag = jObject.getString("tag");
        CardStatus status = new CardStatus(tag, ValidityState.NOT_VALID, null, null);
        EventBus.getDefault().post(status);
    }

    private void dispatchValidResponse(JSONObject jObject) throws JSONException {
        String type = jObject.getString("type");

        // A type other than card, collection or empty posts no event at all.
        switch (type) {
            case "card":
                handleCardResponse(jObject);
                break;
            case "collection":
                handleCollectionResponse(jObject);
                break;
            case "empty":
                handleEmptyResponse(jObject);
                break;
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            response = response.getJSONObject("data");

            String status = response.getString("status");
            // Currencies are stored before the status check, so they are updated for invalid
            // replies too.
            MagicCardsPrice.getInstance().setCurrencies(new CurrencyParser().parseCurrencies(response));

            if (status.equals("valid")) {
                dispatchValidResponse(response);
            } else {
                handleInvalidResponse(response);
            }

        } catch (JSONException e) {
            // A missing field anywhere stops handling and posts no event, so a subscriber waiting
            // on the tag hears nothing.
            e.printStackTrace();
        }
    }
}
