package com.tallarex.magiccardmarketeuprices.activities;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallarex.magiccardmarketeuprices.R;
import com.tallarex.magiccardmarketeuprices.customviews.LanguagePricesView;

import app.api.response.ProductDetailListener;
import app.model.Card;
import app.model.Legality;
import app.model.PriceByLanguage;
import app.model.events.EventMessage;
import app.model.types.EventType;
import app.net.listener.SilentErrorListener;
import app.util.AppUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * One card, from the "card" extra, then its prices by language and its legalities as the API's
 * product detail brings them.
 */
public class CardDetailActivity extends AppCompatActivity {

    private LinearLayout container;
    private TextView legalitiesLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail);
        container = (LinearLayout) findViewById(R.id.card_detail_container);
        legalitiesLabel = (TextView) findViewById(R.id.legalities_lb);

        Card card = (Card) getIntent().getSerializableExtra("card");
        ((TextView) findViewById(R.id.name_lb)).setText(card.getName());
        ((TextView) findViewById(R.id.expansion_lb)).setText(card.getExpansion());
        ((TextView) findViewById(R.id.rarity_lb)).setText(card.getRarity());
        ((TextView) findViewById(R.id.trend_price)).setText(getString(R.string.trend_price, AppUtils.formatPrice(card.getTrendPrice())));
        ((TextView) findViewById(R.id.lowestex_price)).setText(getString(R.string.lowest_price, AppUtils.formatPrice(card.getLowestPrice())));

        // The detail only adds to what is shown, so a failure passes unseen.
        // An answer that comes once the user has left this screen is dropped: kept as a sticky
        // event, it would show on the next card's detail.
        AppUtils.request("cards/" + card.getId(), new ProductDetailListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isFinishing()) {
                    super.onResponse(response);
                }
            }
        }, new SilentErrorListener());
        AppUtils.logEvent("card_detail");
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ProductDetailListener sends the prices at index 0 of the result and the legalities, null
     * when the response has none, at index 1.
     */
    @SuppressWarnings("unchecked")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(EventMessage event) {
        if (event.getType() != EventType.PRODUCT_DETAIL_RECEIVED) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(event);

        List<PriceByLanguage> prices = (List<PriceByLanguage>) event.getResult()[0];
        container.addView(new LanguagePricesView(this, null, prices), container.indexOfChild(legalitiesLabel));

        Legality legality = (Legality) event.getResult()[1];
        if (legality != null) {
            legalitiesLabel.setText(getString(R.string.legalities, legality.getVintage(), legality.getLegacy(),
                    legality.getModern(), legality.getStandard(), legality.getCommander(), legality.getPauper(),
                    legality.getPioneer(), legality.getBrawl()));
        }
    }
}
