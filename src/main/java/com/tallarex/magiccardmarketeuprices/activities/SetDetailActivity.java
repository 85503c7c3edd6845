/*
 * Shows one set entirely from data already held by the MagicCardsPrice singleton, with no request
 * of its own: a header with name, card count and the trend and lowest price sums, then the stored
 * singles in their stored order. It looks up the set with the "setId" extra and reads the singles
 * as they are when onCreate runs. The singles therefore have to be stored before this screen
 * opens.
 */
package com.tallarex.magiccardmarketeuprices.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallarex.magiccardmarketeuprices.R;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

import app.adapter.CardsAdapter;
import app.model.Record;
import app.util.AppUtils;

/**
 * One set, from the "setId" extra: its name, card count and price sums, and the cards that
 * SetSinglesListener stored.
 */
public class SetDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_detail);
        AppUtils.useOverlays(this);

        MagicCardsPrice prices = MagicCardsPrice.getInstance();
        // The long extra is narrowed to int before it is passed to getSets().get. A missing extra
        // becomes 0.
        Record set = prices.getSets().get((int) getIntent().getLongExtra("setId", 0));

        ((TextView) findViewById(R.id.title_name_lb)).setText(set.getName());
        ((TextView) findViewById(R.id.title_quantity_lb)).setText(getString(R.string.cards_quantity, set.getCount()));
        ((TextView) findViewById(R.id.trend_price)).setText(getString(R.string.trend_price, AppUtils.formatPrice(set.getTrendSum())));
        ((TextView) findViewById(R.id.lowestex_price)).setText(getString(R.string.lowest_price, AppUtils.formatPrice(set.getLowestSum())));

        RecyclerView cardsList = (RecyclerView) findViewById(R.id.cards_list);
        cardsList.setLayoutManager(new LinearLayoutManager(this));
        // The list is built once from the singles present now; later changes to them do not reach
        // this adapter.
        cardsList.setAdapter(new CardsAdapter(prices.getSingles().valuesInOrder(), this, false));
    }
}
