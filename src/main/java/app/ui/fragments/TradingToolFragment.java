package app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallarex.magiccardmarketeuprices.R;
import com.tallarex.magiccardmarketeuprices.activities.SearchActivity;
import app.adapter.TradingToolAdapter;
import app.model.Card;
import app.model.events.EventMessage;
import app.model.types.EventType;
import app.model.parser.CardJsonParser;
import app.model.types.TraderType;
import app.util.AppUtils;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Main screen of the Trading Tool comparison
 */
public class TradingToolFragment extends Fragment {

    private View rootView;
    private MagicCardsPrice priceStore;
    private RecyclerView traderAList;
    private RecyclerView traderBList;
    private Button addTraderAButton;
    private Button addTraderBButton;
    private Button clearTraderAButton;
    private Button clearTraderBButton;
    private TextView trendPriceTraderA;
    private TextView trendPriceTraderB;
    private TextView lowestExPriceTraderA;
    private TextView lowestExPriceTraderB;
    private TextView trendDifference;
    private TextView lowestExDifference;
    private List<Card> traderACards;
    private List<Card> traderBCards;

    // Edit card panel
    private RelativeLayout actionsLayout;
    private TextView cardNameText;
    private EditText quantityField;
    private CheckBox foilCheckBox;
    private Button updateCardButton;
    private Button removeCardButton;
    private View shadowView;
    /**
     * Index into the list of selectedTrader, set only by showEditPanel and used directly by the
     * update and remove listeners.
     */
    private int selectedIndex;
    private TraderType selectedTrader;

    // Totals
    private Double[] traderATotals;
    private Double[] traderBTotals;


    /**
     * Called when the fragment view is created
     *
     * @param inflater           view inflater
     * @param container          parent container
     * @param savedInstanceState saved state for the view
     * @return this object's view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Fill the rootView variable
        rootView = inflater.inflate(R.layout.fragment_trading_tool, container, false);

        // Initialize class variables
        this.priceStore = MagicCardsPrice.getInstance();
        this.traderACards = new ArrayList<>();
        this.traderBCards = new ArrayList<>();
        // Both totals hold {trend, lowest ex} and start at zero so updateDifferences can subtract
        // before either side has been computed.
        this.traderATotals = new Double[]{0D, 0D};
        this.traderBTotals = new Double[]{0D, 0D};

        // Get views
        bindViews();

        // Set listeners
        setListeners();

        // Show cards and total
        refreshAll();

        // Return views
        return rootView;
    }


    /**
     * Called on app resume
     */
    @Override
    public void onResume() {

        // Callback
        super.onResume();

        // Check if we have to reload the data
        if (AppUtils.isRefreshNeeded()) {
            AppUtils.refreshData();
        }
    }


    /**
     * Called on activity start
     */
    @Override
    public void onStart() {

        super.onStart();

        // Register this fragment with EventBus (used to trigger re-drawing data)
        EventBus.getDefault().register(this);
    }


    /**
     * Called on activity stop
     */
    @Override
    public void onStop() {

        // Callback
        super.onStop();

        // Un-register this fragment from EventBus (used to trigger re-drawing data)
        EventBus.getDefault().unregister(this);

        // Check if we have to reload the data
        if (AppUtils.isRefreshNeeded()) {
            AppUtils.refreshData();
        }
    }


    /**
     * Method called when a new event is found in EventBus
     *
     * @param event the event object
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    public void onMessageEvent(EventMessage event) {

        // Check the event type
        switch (event.getType()) {

            case CURRENCY_CHANGED:
                // The rows show prices too, so both lists are redrawn with their totals.
                refreshTrader(TraderType.TRADERA);
                refreshTrader(TraderType.TRADERB);
                // Removing the sticky event after handling keeps it from being replayed on every
                // later registration.
                EventBus.getDefault().removeStickyEvent(event);
                break;

            case TRADING_TOOL_UPDATED:
                updateAllTotals();
                EventBus.getDefault().removeStickyEvent(event);
                break;

        }
    }


    /**
     * Method called when the search activity returns a card
     *
     * @param requestCode request ID
     * @param resultCode  result ID
     * @param data        card data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Callback
        super.onActivityResult(requestCode, resultCode, data);

        // Cast parent activity
        Activity activity = getActivity();

        // Set activity elems
        priceStore.setPreviewLayout((RelativeLayout) activity.findViewById(R.id.imagePreview));
        priceStore.setLoaderLayout((RelativeLayout) activity.findViewById(R.id.loader));

        // Update the trader list
        if (resultCode == 1) {

            // Get the returned card
            Card card = (Card) data.getExtras().getSerializable("card");

            // Show card and save the list
            switch (requestCode) {

                // Request code 10 comes from the Trader A add button and 20 from the Trader B add
                // button, so these must stay in step with startActivityForResult.
                case 10:
                    if (card != null) {
                        traderACards.add(card);
                        refreshTrader(TraderType.TRADERA);
                        saveTraderA();
                    }
                    break;

                case 20:
                    if (card != null) {
                        traderBCards.add(card);
                        refreshTrader(TraderType.TRADERB);
                        saveTraderB();
                    }
                    break;
            }

            // Re-enable buttons
            updateButtonsEnabled();

            // Trigger auto-refresh
            EventBus.getDefault().postSticky(new EventMessage(EventType.TRADING_TOOL_UPDATED));
        }
    }


    /**
     * Refresh the fragment data
     */
    public void refreshAll() {

        // Load cards
        loadCards();

        // Re-render totals
        updateAllTotals();

        // Re-enable buttons
        updateButtonsEnabled();
    }


    /**
     * Bind class variables to views
     */
    private void bindViews() {

        // Get views
        this.traderAList = (RecyclerView) rootView.findViewById(R.id.cards_list_trader_a);
        this.traderBList = (RecyclerView) rootView.findViewById(R.id.cards_list_trader_b);
        this.addTraderAButton = (Button) rootView.findViewById(R.id.trading_tool_add_trader_a);
        this.addTraderBButton = (Button) rootView.findViewById(R.id.trading_tool_add_trader_b);
        this.trendPriceTraderA = (TextView) rootView.findViewById(R.id.trend_price_trader_a);
        this.trendPriceTraderB = (TextView) rootView.findViewById(R.id.trend_price_trader_b);
        this.lowestExPriceTraderA = (TextView) rootView.findViewById(R.id.lowestex_price_trader_a);
        this.lowestExPriceTraderB = (TextView) rootView.findViewById(R.id.lowestex_price_trader_b);

        // Edit panel
        this.cardNameText = (TextView) rootView.findViewById(R.id.card_name);
        this.quantityField = (EditText) rootView.findViewById(R.id.quantity_field);
        this.foilCheckBox = (CheckBox) rootView.findViewById(R.id.foil_checkbox);
        this.updateCardButton = (Button) rootView.findViewById(R.id.update_card_button);
        this.removeCardButton = (Button) rootView.findViewById(R.id.remove_card_button);
        this.actionsLayout = (RelativeLayout) rootView.findViewById(R.id.actions);
        this.shadowView = rootView.findViewById(R.id.shadow);
        this.lowestExDifference = (TextView) rootView.findViewById(R.id.lowestex_difference);
        this.trendDifference = (TextView) rootView.findViewById(R.id.trend_difference);

        // Clear buttons
        this.clearTraderAButton = (Button) rootView.findViewById(R.id.trading_tool_clear_trader_a);
        this.clearTraderBButton = (Button) rootView.findViewById(R.id.trading_tool_clear_trader_b);
    }


    /**
     * Set the traders lists data
     */
    private void loadCards() {

        // Get list of traders
        String traderACardsString = this.priceStore.getTraderList(TraderType.TRADERA);
        String traderBCardsString = this.priceStore.getTraderList(TraderType.TRADERB);
        CardJsonParser parser;

        try {

            // Instatiate the card parser
            parser = new CardJsonParser();

            // Add cards to Trader A
            if (!traderACardsString.equals("")) {
                JSONArray cardsArray = new JSONArray(traderACardsString);
                for (int i = 0; i < cardsArray.length(); i++) {
                    try {
                        traderACards.add(parser.parseCard(cardsArray.getJSONObject(i)));
                    } catch (JSONException e) {
                        // A malformed entry is skipped; the other cards still load.
                    }
                }
            }

            // Add cards to Trader B
            if (!traderBCardsString.equals("")) {
                JSONArray cardsArray = new JSONArray(traderBCardsString);
                for (int i = 0; i < cardsArray.length(); i++) {
                    try {
                        traderBCards.add(parser.parseCard(cardsArray.getJSONObject(i)));
                    } catch (JSONException e) {
                        // A malformed entry is skipped; the other cards still load.
                    }
                }
            }

        } catch (JSONException e) {
            // When a stored list is not a JSON array, this returns before either list is drawn.
            return;
        }

        // Draw the cards
        refreshTrader(TraderType.TRADERA);
        refreshTrader(TraderType.TRADERB);
    }


    /**
     * Save the card list for Trader A
     */
    private void saveTraderA() {

        // Save the list
        JSONArray jsonCards = new JSONArray();

        // If any card fails to serialise, nothing is written and the previously stored list is
        // kept.
        for (Card card : this.traderACards) {
            try {
                jsonCards.put(card.toJson());
            } catch (JSONException ex) {
                return;
            }
        }

        this.priceStore.setTraderList(TraderType.TRADERA, jsonCards.toString());
    }


    /**
     * Save the card list for Trader B
     */
    private void saveTraderB() {

        // Save the list
        JSONArray jsonCards = new JSONArray();

        // If any card fails to serialise, nothing is written and the previously stored list is
        // kept.
        for (Card card : this.traderBCards) {
            try {
                jsonCards.put(card.toJson());
            } catch (JSONException ex) {
                return;
            }
        }

        this.priceStore.setTraderList(TraderType.TRADERB, jsonCards.toString());
    }


    /**
     * Show the cards list for the given trader
     *
     * @param trader the trader type being shown
     */
    private void refreshTrader(TraderType trader) {

        // Redraws the list and recomputes that trader's totals, which also refreshes both
        // differences.
        switch (trader) {

            case TRADERA:
                setupTraderAList();
                updateTraderATotals();
                break;

            case TRADERB:
                setupTraderBList();
                updateTraderBTotals();
                break;
        }
    }


    /**
     * Set listeners for the buttons and views
     */
    private void setListeners() {

        this.addTraderAButton.setOnClickListener(addTraderAClickListener);
        this.addTraderBButton.setOnClickListener(addTraderBClickListener);
        this.shadowView.setOnClickListener(AppUtils.shadowClickListener);
        this.updateCardButton.setOnClickListener(updateClickListener);
        this.removeCardButton.setOnClickListener(removeClickListener);
        // A short press on a clear button only shows a warning; clearing needs a long press.
        this.clearTraderAButton.setOnClickListener(avoidMistakesClickListener);
        this.clearTraderBButton.setOnClickListener(avoidMistakesClickListener);
        this.clearTraderAButton.setLongClickable(true);
        this.clearTraderAButton.setOnLongClickListener(clearTraderALongClickListener);
        this.clearTraderBButton.setLongClickable(true);
        this.clearTraderBButton.setOnLongClickListener(clearTraderBLongClickListener);
    }


    /**
     * Prompt to avoid mistakes
     */
    private View.OnClickListener avoidMistakesClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Toast.makeText(v.getContext(), R.string.toast_avoid_mistakes, Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Clear Trader A
     */
    private View.OnLongClickListener clearTraderALongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            // Clear lists
            traderACards.clear();
            refreshTrader(TraderType.TRADERA);
            updateTraderATotals();
            // Stores the empty string that loadCards reads as "no saved cards".
            priceStore.setTraderList(TraderType.TRADERA, "");
            AppUtils.logEvent("clear_tt");
            // Returning true consumes the long click, so no click follows it.
            return true;
        }
    };


    /**
     * Clear Trader B
     */
    private View.OnLongClickListener clearTraderBLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            // Clear lists
            traderBCards.clear();
            refreshTrader(TraderType.TRADERB);
            updateTraderBTotals();
            // Stores the empty string that loadCards reads as "no saved cards".
            priceStore.setTraderList(TraderType.TRADERB, "");
            AppUtils.logEvent("clear_tt");
            // Returning true consumes the long click, so no click follows it.
            return true;
        }
    };


    /**
     * Add new Trader A card into the list
     */
    private View.OnClickListener addTraderAClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Call search activity
            Intent cardSelectIntent = new Intent(getActivity(), SearchActivity.class);
            // Asks the search screen to offer the foil option; the chosen card comes back through
            // onActivityResult with request code 10.
            cardSelectIntent.putExtra("showFoilOption", true);
            startActivityForResult(cardSelectIntent, 10);
        }
    };


    /**
     * Add new Trader B card into the list
     */
    private View.OnClickListener addTraderBClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Call search activity
            Intent cardSelectIntent = new Intent(getActivity(), SearchActivity.class);
            cardSelectIntent.putExtra("showFoilOption", true);
            // Same as Trader A, but request code 20 routes the card into the Trader B list.
            startActivityForResult(cardSelectIntent, 20);
        }
    };


    /**
     * Update item from card list
     */
    private View.OnClickListener updateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int quantity;
            String text = quantityField.getText().toString();
            // An empty field or a value of zero or below falls back to a quantity of 1, e.g. "0"
            // becomes 1 while "4" stays 4.
            if (!text.equals("") && Integer.parseInt(text) > 0) {
                quantity = Integer.parseInt(text);
            } else {
                quantity = 1;
            }
            boolean isFoil = foilCheckBox.isChecked();

            // Relies on showEditPanel having set selectedTrader and selectedIndex for the card
            // being edited.
            switch (selectedTrader) {

                case TRADERA:
                    Card cardA = traderACards.get(selectedIndex);
                    cardA.setQuantity(quantity);
                    cardA.setFoil(isFoil);
                    refreshTrader(TraderType.TRADERA);
                    updateTraderATotals();
                    // Saves after the in-place change so the stored list matches what is shown.
                    saveTraderA();
                    break;

                case TRADERB:
                    Card cardB = traderBCards.get(selectedIndex);
                    cardB.setQuantity(quantity);
                    cardB.setFoil(isFoil);
                    refreshTrader(TraderType.TRADERB);
                    updateTraderBTotals();
                    saveTraderB();
                    break;
            }

            // Re-enable buttons
            updateButtonsEnabled();

            // Hide panel
            actionsLayout.setVisibility(RelativeLayout.GONE);
        }
    };


    /**
     * Remove item from card list
     */
    private View.OnClickListener removeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Removing by index shifts later cards down, so selectedIndex is only valid until the
            // panel is shown again.
            switch (selectedTrader) {

                case TRADERA:
                    traderACards.remove(selectedIndex);
                    refreshTrader(TraderType.TRADERA);
                    updateTraderATotals();
                    saveTraderA();
                    break;

                case TRADERB:
                    traderBCards.remove(selectedIndex);
                    refreshTrader(TraderType.TRADERB);
                    updateTraderBTotals();
                    saveTraderB();
                    break;
            }

            // Re-enable buttons
            updateButtonsEnabled();

            // Hide panel
            actionsLayout.setVisibility(RelativeLayout.GONE);
        }
    };


    /**
     * Set up the Trader A cards list
     */
    private void setupTraderAList() {

        // Setup the list
        traderAList.setHasFixedSize(true);
        // A new adapter is built on every refresh over the same list object.
        TradingToolAdapter traderAAdapter = new TradingToolAdapter(traderACards, this, TraderType.TRADERA);
        traderAList.setAdapter(traderAAdapter);

        // Setup the layout if not defined
        if (traderAList.getLayoutManager() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            traderAList.setLayoutManager(layoutManager);
        }
    }


    /**
     * Set up the Trader B cards list
     */
    private void setupTraderBList() {

        // Setup the list
        traderBList.setHasFixedSize(true);
        TradingToolAdapter traderBAdapter = new TradingToolAdapter(traderBCards, this, TraderType.TRADERB);
        traderBList.setAdapter(traderBAdapter);

        // Setup the layout if not defined
        if (traderBList.getLayoutManager() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            traderBList.setLayoutManager(layoutManager);
        }
    }


    /**
     * Update difference amounts
     */
    private void updateDifferences() {

        // Differences are Trader A minus Trader B, e.g. A trend 12.00 and B trend 9.50 shows 2.50;
        // a negative value means B's side is worth more.
        this.trendDifference.setText(AppUtils.formatPrice(this.traderATotals[0] - this.traderBTotals[0]));
        this.lowestExDifference.setText(AppUtils.formatPrice(this.traderATotals[1] - this.traderBTotals[1]));
    }


    /**
     * Update Trader A totals
     */
    private void updateTraderATotals() {

        // Replaces the array instead of mutating it, so updateDifferences always reads a complete
        // pair.
        this.traderATotals = computeTotals(this.traderACards);

        this.trendPriceTraderA.setText(AppUtils.formatPrice(traderATotals[0]));
        this.lowestExPriceTraderA.setText(AppUtils.formatPrice(traderATotals[1]));

        updateDifferences();
    }


    /**
     * Update Trader B totals
     */
    private void updateTraderBTotals() {

        this.traderBTotals = computeTotals(this.traderBCards);

        this.trendPriceTraderB.setText(AppUtils.formatPrice(traderBTotals[0]));
        this.lowestExPriceTraderB.setText(AppUtils.formatPrice(traderBTotals[1]));

        updateDifferences();
    }


    /**
     * Update all totals
     */
    private void updateAllTotals() {

        // Each call also updates the differences, so after the second call they use fresh totals
        // for both traders.
        updateTraderATotals();
        updateTraderBTotals();
    }


    /**
     * Compute prices for a trader
     *
     * @param cards the trader's cards
     * @return the total amounts: first index = trend,
     *         second index = lowest ex
     */
    private Double[] computeTotals(List<Card> cards) {

        // Compute prices
        Double trendTotalAmount = 0D;
        Double lowestExTotalAmount = 0D;

        // An empty list yields {0, 0}.
        for (Card card : cards) {

            // Foil cards use the foil prices, e.g. quantity 3 at a foil trend price of 2.50 adds
            // 7.50 to the trend total.
            if (card.isFoil()) {
                trendTotalAmount += card.getTrendPriceFoil() * card.getQuantity();
                lowestExTotalAmount += card.getLowestPriceFoil() * card.getQuantity();
            } else {
                trendTotalAmount += card.getTrendPrice() * card.getQuantity();
                lowestExTotalAmount += card.getLowestPrice() * card.getQuantity();
            }
        }

        // Index 0 is the trend total and index 1 the lowest ex total; callers index the result
        // this way.
        return new Double[]{trendTotalAmount, lowestExTotalAmount};
    }


    /**
     * Show the panel to edit card info
     *
     * @param card    The card being edited
     * @param index   The index of the card in the list
     * @param trader  The trader list to which the card belongs
     */
    public void showEditPanel(Card card, int index, TraderType trader) {

        // Re-init selected item
        this.selectedTrader = trader;
        this.selectedIndex = index;

        // Fill the edit panel
        cardNameText.setText(card.getName());
        // Fills the field with the current quantity so an untouched update keeps it.
        quantityField.setText(getString(R.string.format_number_to_string, card.getQuantity()));
        foilCheckBox.setChecked(card.isFoil());

        // Show edit panel
        actionsLayout.setVisibility(RelativeLayout.VISIBLE);
    }


    /**
     * Enable or disable the clear buttons
     */
    private void updateButtonsEnabled() {

        // A clear button is disabled while its list is empty, so the long press cannot fire on an
        // empty list.
        if (this.traderACards.size() == 0) {
            this.clearTraderAButton.setEnabled(false);
        } else {
            this.clearTraderAButton.setEnabled(true);
        }

        if (this.traderBCards.size() == 0) {
            this.clearTraderBButton.setEnabled(false);
        } else {
            this.clearTraderBButton.setEnabled(true);
        }
    }
}
