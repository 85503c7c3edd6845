/*
 * Asks the API for the donors once in onCreate. When a DONORS_LIST_UPDATED event arrives, it fills
 * two vertical lists from the donors and recent donors held by the MagicCardsPrice singleton. The
 * handler reads nothing from the event itself, so the lists show whatever the singleton holds at
 * that moment. The sticky subscription lets an update posted while the screen was stopped be
 * applied when it starts.
 */
package com.tallarex.magiccardmarketeuprices.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallarex.magiccardmarketeuprices.R;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

import app.adapter.DonorsAdapter;
import app.api.response.DonorsListListener;
import app.model.events.EventMessage;
import app.model.types.EventType;
import app.net.listener.NotifyErrorListener;
import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The donors and the recent donors, as the API lists them.
 */
public class DonorsListActivity extends AppCompatActivity {

    private RecyclerView donorsList;
    private RecyclerView recentDonorsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donors_list);
        donorsList = (RecyclerView) findViewById(R.id.donors_list);
        // Each RecyclerView gets its layout manager here, before any adapter exists, because the
        // adapters only arrive later with the event.
        donorsList.setLayoutManager(new LinearLayoutManager(this));
        recentDonorsList = (RecyclerView) findViewById(R.id.recent_donors_list);
        recentDonorsList.setLayoutManager(new LinearLayoutManager(this));

        AppUtils.request("donors", new DonorsListListener(), new NotifyErrorListener());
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
     * Removing the sticky event keeps a later opening of this screen from drawing these lists
     * before its own request answers. Each event replaces both adapters rather than updating them.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(EventMessage event) {
        if (event.getType() == EventType.DONORS_LIST_UPDATED) {
            EventBus.getDefault().removeStickyEvent(event);
            MagicCardsPrice prices = MagicCardsPrice.getInstance();
            donorsList.setAdapter(new DonorsAdapter(prices.getDonors()));
            recentDonorsList.setAdapter(new DonorsAdapter(prices.getRecentDonors()));
        }
    }
}
