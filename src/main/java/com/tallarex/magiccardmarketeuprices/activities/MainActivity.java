package com.tallarex.magiccardmarketeuprices.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tallarex.magiccardmarketeuprices.R;
import com.tallarex.magiccardmarketeuprices.customviews.TabsPagerView;

import app.model.events.EventMessage;
import app.model.types.EventType;
import app.ui.fragments.CollectionsFragment;
import app.ui.fragments.FavouritesFragment;
import app.ui.fragments.SetsFragment;
import app.ui.fragments.SettingsFragment;
import app.ui.fragments.TradingToolFragment;
import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher: asks the API for the start-up data, then shows the pages in tabs, with the card
 * preview and loader overlays above them.
 */
public class MainActivity extends AppCompatActivity {

    private static final int[] PAGE_TITLES = { R.string.tab_sets, R.string.tab_favourites, R.string.tab_collections,
            R.string.tab_trading_tool, R.string.tab_settings };

    private TabsPagerView pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pager = (TabsPagerView) findViewById(R.id.pager);
        AppUtils.useOverlays(this);

        // The pages need the currencies and sets, so they are shown once StartupTask has stored
        // them.
        if (AppUtils.isRefreshNeeded()) {
            AppUtils.refreshData();
        } else {
            showPages();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other screens hand their own overlays over while they are shown.
        AppUtils.useOverlays(this);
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
     * StartupTask posts CURRENCY_CHANGED once the start-up data are stored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(EventMessage event) {
        if (event.getType() == EventType.CURRENCY_CHANGED && pager.getAdapter() == null) {
            showPages();
        }
    }

    private void showPages() {
        final Fragment[] pages = { new SetsFragment(), new FavouritesFragment(), new CollectionsFragment(),
                new TradingToolFragment(), new SettingsFragment() };

        // Every page is kept alive, so each one follows the events while the app is open.
        pager.setOffscreenPageLimit(pages.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }
        });
    }
}
