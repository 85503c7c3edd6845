/*
 * Shows one stored collection, loaded by the "collectionId" intent extra, and lets the user
 * filter, sort, edit, move, remove, rename, add, share and export its cards. The `collection`
 * field holds the deck and its totals. `visibleCards` holds the cards on screen, and
 * `selectedIndex` points into that list for the edit panel. Each store write is followed by
 * `reloadCollection`/`refreshSummary` and an `EventMessage(COLLECTIONS_CHANGED)` post so other
 * screens can refresh. `onCreate` must load the deck and bind views before anything touches
 * labels, the recycler or the spinners, and `loadCollections` must run before `selectCard` uses
 * `availableCollections`.
 */
package com.tallarex.magiccardmarketeuprices.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.tallarex.magiccardmarketeuprices.R;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

import app.adapter.CollectionCardsAdapter;
import app.adapter.CollectionSpinnerAdapter;
import app.adapter.FilterAdapter;
import app.database.CardStore;
import app.database.DeckStore;
import app.model.events.EventMessage;
import app.model.Card;
import app.model.Filter;
import app.model.Holding;
import app.state.StateHolder;
import app.core.common.state.eventbus.EventBusHelper;
import app.model.types.EventType;
import app.util.AppUtils;
import app.util.CardComparators;
import app.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Single screen whose inner listener fields all act on the shared fields below, so a change to one
 * listener usually affects what the others read.
 */
public class CollectionDetailActivity extends AppCompatActivity {

    private TextView titleLabel;

    private TextView quantityLabel;

    private TextView trendPriceLabel;

    private TextView lowestPriceLabel;

    private TextView cardNameLabel;

    private View shadowView;

    private Button updateButton;

    private Button removeButton;

    private EditText quantityField;

    private RelativeLayout actionsLayout;

    private RecyclerView cardsRecycler;

    private EditText filterField;

    private ImageButton clearSearchButton;

    private FloatingActionButton addCardButton;

    private FloatingActionMenu fabMenu;

    private FloatingActionButton renameCollectionButton;

    private Button renameButton;

    private Button cancelButton;

    private CardView cardOptionsCard;

    private CardView renameCard;

    private EditText renameField;

    private Spinner filterSpinner;

    private Spinner moveSpinner;

    private FloatingActionButton shareButton;

    private FloatingActionButton nfcButton;

    private ImageButton incrementButton;

    private ImageButton decrementButton;

    private FloatingActionButton exportButton;

    /**
     * The deck being shown, re-read from the store by `reloadCollection` after writes so its name,
     * quantity and both price totals match what `refreshSummary` displays.
     */
    private Holding collection;

    private MagicCardsPrice priceSource;

    /**
     * Cards currently in the recycler. It is replaced by `applyFilter`, sorted in place by
     * `filterSelectedListener`, and shrunk by the remove and move actions; `selectCard`,
     * `updateListener`, `removeListener` and `buildShareText` all read it.
     */
    private List<Card> visibleCards;

    /**
     * Every stored deck, loaded once in `loadCollections` and used as the choices in the move
     * spinner.
     */
    private List<Holding> availableCollections;

    /**
     * Position in `visibleCards` of the card open in the edit panel, so it is only valid while
     * that list keeps the order it had when `selectCard` ran.
     */
    private int selectedIndex;

    /**
     * True means no name filter is active; the search action sets it false and the clear button
     * sets it back.
     */
    private boolean showAllCards;

    /**
     * Reference to this activity for the inner listeners, whose own `this` is the listener object.
     */
    private CollectionDetailActivity activity;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Order matters: the deck must exist before `refreshSummary`, and views must be bound
        // before `applyFilter` (recycler), `setupFilterSpinner` and `bindListeners`.
        // `loadCollections` also shows the NFC button, so it needs the bound views too.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_detail);

        activity = this;
        priceSource = MagicCardsPrice.getInstance();
        showAllCards = true;

        reloadCollection();

        bindViews();
        applyFilter();
        refreshSummary();
        setupFilterSpinner();
        bindListeners();
        loadCollections();
    }

    /**
     * Sticky delivery on the main thread means a `StateHolder` posted while this screen was
     * stopped still arrives when `onStart` registers.
     */
    @Subscribe(sticky=true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onHandleMessage(StateHolder stateReceived){
        EventBusHelper.handleEvent(this, stateReceived);
        // Removing the sticky event after handling stops it from being delivered again on the next
        // registration.
        EventBus.getDefault().removeStickyEvent(stateReceived);
    }


    @Override
    public void onRequestPermissionsResult(int requestcode,String permissions[], int[] grantResults){
        // Code 8 is the request code passed by `exportListener`, so only that permission prompt
        // leads here. A grant retries the export; a denial or an empty result shows a toast.
        switch (requestcode){
            case 8:
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    exportCollection();
                }
                else{
                    Toast.makeText(this, R.string.write_permission_required_export, Toast.LENGTH_SHORT).show();
                }
            default:
                break;
        }
    }

    /**
     * Reloads the current collection to pick up the latest
     */
    private void reloadCollection() {
        // Without the extra the id falls back to 0, and the deck loaded then depends on
        // `DeckStore.loadDeck`.
        int deckId = getIntent().getIntExtra("collectionId", 0);
        collection = DeckStore.loadDeck(deckId, priceSource.getDatabase());
    }


    /**
     * Remove a card from a collection.
     *
     * @param card       The card to remove
     * @param collection The collection to remove the card from
     */
    private boolean removeCardFromCollection(final Card card, final Holding collection) {
        // Deck totals are lowered only after the card row is removed, by the card's current
        // quantity. For example, removing a card held 3 times subtracts 3 copies' worth.
        boolean success = DeckStore.removeCardFromDeck(collection, card, priceSource.getDatabase());
        if(success) {
            DeckStore.decreaseDeckTotals(collection, card, card.getQuantity(), priceSource.getDatabase());
        }
        return success;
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

    private void setupFilterSpinner() {
        // The spinner's positions follow the order of this list, and `bindListeners` preselects
        // position 4 of it.
        List<Filter> filters = AppUtils.getFilters();

        FilterAdapter filterAdapter = new FilterAdapter(this, R.layout.list_filters_item, filters);
        filterSpinner.setAdapter(filterAdapter);
    }

    /**
     * Binds the various control listeners.
     */
    private void bindListeners() {
        shadowView.setOnClickListener(AppUtils.emptyClickListener);
        removeButton.setOnClickListener(removeListener);
        updateButton.setOnClickListener(updateListener);
        filterField.setOnEditorActionListener(editorActionListener);
        clearSearchButton.setOnClickListener(clearListener);
        addCardButton.setOnClickListener(addListener);
        renameCollectionButton.setOnClickListener(showRenameListener);
        cancelButton.setOnClickListener(cancelListener);
        renameButton.setOnClickListener(renameListener);
        filterField.setOnEditorActionListener(editorActionListener);
        shareButton.setOnClickListener(shareListener);
        filterSpinner.setSelected(false);
        // Set before the listener is attached on the next line, so this call does not itself run a
        // sort.
        filterSpinner.setSelection(4,false); // Set default selected filter
        filterSpinner.setOnItemSelectedListener(filterSelectedListener);
        incrementButton.setOnClickListener(incrementListener);
        decrementButton.setOnClickListener(decrementListener);
        exportButton.setOnClickListener(exportListener);
    }

    /**
     * Refresh the collection summary information.
     */
    private void refreshSummary() {
        titleLabel.setText(collection.getName());
        // Both prices go through `AppUtils.formatPrice`: `getValue` is the trend total and
        // `getPrice` the lowest total, matching the labels and the share text.
        quantityLabel.setText(getString(R.string.cards_quantity, collection.getQuantity()));
        trendPriceLabel.setText(AppUtils.formatPrice(collection.getValue()));
        lowestPriceLabel.setText(AppUtils.formatPrice(collection.getPrice()));

    }

    /**
     * Maps the various views to variables.
     */
    private void bindViews() {
        // Every later method assumes these fields are set, so this must run before any view is
        // used.
        titleLabel = (TextView) findViewById(R.id.title_name_lb);
        quantityLabel = (TextView) findViewById(R.id.title_quantity_lb);
        trendPriceLabel = (TextView) findViewById(R.id.trend_price);
        lowestPriceLabel = (TextView) findViewById(R.id.lowestex_price);
        shadowView = findViewById(R.id.collections_shadow);
        updateButton = (Button) findViewById(R.id.update_card_button);
        removeButton = (Button) findViewById(R.id.remove_button);
        quantityField = (EditText) findViewById(R.id.collection_card_quantity_field);
        actionsLayout = (RelativeLayout) findViewById(R.id.collection_actions);
        cardsRecycler = (RecyclerView) findViewById(R.id.cards_list);
        filterField = (EditText) findViewById(R.id.cards_filter_box);
        clearSearchButton = (ImageButton) findViewById(R.id.clear_search_button);
        cardNameLabel = (TextView) findViewById(R.id.card_name);
        addCardButton = (FloatingActionButton) findViewById(R.id.add_card_button);
        fabMenu = (FloatingActionMenu) findViewById(R.id.fab);
        renameCollectionButton = (FloatingActionButton) findViewById(R.id.rename_collection_button);
        renameButton = (Button) findViewById(R.id.rename_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        cardOptionsCard = (CardView) findViewById(R.id.card_options_card);
        renameCard = (CardView) findViewById(R.id.rename_collection);
        renameField = (EditText) findViewById(R.id.rename_collection_field);
        filterSpinner = (Spinner) findViewById(R.id.filter_spinner);
        shareButton = (FloatingActionButton) findViewById(R.id.share_collection_button);
        nfcButton = (FloatingActionButton) findViewById(R.id.nfc_button);
        incrementButton = (ImageButton) findViewById(R.id.increment_quantity_button);
        decrementButton = (ImageButton) findViewById(R.id.decrement_quantity_button);
        exportButton = (FloatingActionButton) findViewById(R.id.export_collection_button);
        moveSpinner = (Spinner) findViewById(R.id.move_collection);
    }

    /**
     * Moves a card to a collection. Will add to the collection if the card is not in the collection. However, if the
     * card already exists in a collection, will increase quantity by the source cards quantity.
     *
     * @param card The card to move
     * @param deck The collection to move to
     */
    private boolean moveCardToCollection(final Card card, final Holding deck) {
        boolean isSuccessful;
        // The target deck is read fresh from the store, and `indexOf` matches by `Card.equals`,
        // which decides whether a card counts as already present.
        List<Card> cards = DeckStore.loadDeckCards(deck, priceSource.getDatabase());
        int existingCardIndex = cards.indexOf(card);
        // Not present: the card is saved, linked with its own quantity, and its totals are added.
        // Each call runs regardless of the others, and the result is true only if all three report
        // success.
        if (existingCardIndex == -1) {
            // Target collection does not have the card
            boolean cardSaved = CardStore.saveCard(card, priceSource.getDatabase(), false);
            boolean cardAdded = DeckStore.addCardToDeck(deck, card, card.getQuantity(), priceSource.getDatabase());
            boolean totalsIncreased = DeckStore.increaseDeckTotals(deck, card, card.getQuantity(), priceSource.getDatabase());
            isSuccessful = cardAdded && totalsIncreased && cardSaved;
        } else {
            Card existingCard = cards.get(existingCardIndex);
            // Already present: quantities are summed. For example, moving 2 copies onto an
            // existing 3 stores 5, while totals grow only by the 2 moved copies.
            boolean quantitySet = DeckStore.setCardQuantity(deck, card, card.getQuantity() + existingCard.getQuantity(), priceSource.getDatabase());
            boolean totalsIncreased = DeckStore.increaseDeckTotals(deck, card, card.getQuantity(), priceSource.getDatabase());
            isSuccessful = quantitySet && totalsIncreased;
        }
        return isSuccessful;
    }




    /**
     * Loads all available collections.
     */
    private void loadCollections() {
        // Only shows the NFC button when supported; it is never hidden here.
        updateNfcButton();
        // Get all collections
        availableCollections = DeckStore.loadDecks(priceSource.getDatabase());
        AppUtils.logEvent("check_collection_details");
    }

    /**
     * Runs the filter against cards in the current collection.
     */
    private void applyFilter() {
        // Always starts from the stored cards, so a sort chosen earlier in the spinner is not
        // reapplied to the new list.
        List<Card> cards = DeckStore.loadDeckCards(collection, priceSource.getDatabase());
        if (!showAllCards) {
            // Apply filter
            final String keyword = filterField.getText().toString().trim().toLowerCase();
            List<Card> filteredCards = new ArrayList<>();
            for (int i = 0; i < cards.size(); i++) {
                Card card = cards.get(i);
                String cardName = card.getName().toLowerCase();
                if (cardName.contains(keyword)) {
                    filteredCards.add(card);
                }
            }
            cards = filteredCards;

        }
        // `visibleCards` is replaced by the new list, so any earlier `selectedIndex` refers to the
        // old one until `selectCard` runs again.
        showCards(cards);
        visibleCards = cards;
    }

    /**
     * Show the cards in the recycler view.
     *
     * @param cards The cards to use in the recycler view.
     */
    public void showCards(List<Card> cards) {
        // A new adapter is built on every call, which also redraws the list after in-place edits.
        // The layout manager is created only on the first call and reused afterwards.
        cardsRecycler.setHasFixedSize(true);
        CollectionCardsAdapter cardsAdapter = new CollectionCardsAdapter(cards, this);
        cardsRecycler.setAdapter(cardsAdapter);
        if (cardsRecycler.getLayoutManager() == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            cardsRecycler.setLayoutManager(linearLayoutManager);
        }
    }

    /**
     * Selects the card and shows the editing controls.
     *
     * @param index The selected card index.
     */
    public void selectCard(int index) {
        selectedIndex = index;
        Card card = visibleCards.get(index);
        cardNameLabel.setText(card.getName());
        quantityField.setText(getString(R.string.format_number_to_string, card.getQuantity()));

        // The spinner is rebuilt from `availableCollections` and preselects the current deck, so
        // `updateListener` only moves the card when the user picks a different entry.
        CollectionSpinnerAdapter collectionSpinnerAdapter = new CollectionSpinnerAdapter(activity, R.layout.collections_spinner_item, availableCollections);
        moveSpinner.setAdapter(collectionSpinnerAdapter);
        moveSpinner.setSelection(availableCollections.indexOf(collection), false);

        // The same overlay hosts both panels, so showing the card options hides the rename panel.
        cardOptionsCard.setVisibility(View.VISIBLE);
        renameCard.setVisibility(View.GONE);
        actionsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Runs for every result, including cancelled ones, so any loading indicator is cleared.
        AppUtils.hideLoading();
        // Only result code 1 carries a card. Request code 5 is the one `addListener` uses when
        // opening the search screen.
        switch (resultCode) {
            case 1:
                Card card = (Card) intent.getExtras().getSerializable("card");
                switch (requestCode) {
                    case 5:
                        if (card != null) {
                            // Adding from search reuses the move logic, so a card already in the
                            // deck has its quantity increased instead of being duplicated.
                            boolean cardAdded = moveCardToCollection(card, collection);
                            if (cardAdded) {
                                // Update display
                                applyFilter();
                                reloadCollection();
                                refreshSummary();
                                AppUtils.logEvent("add_to_collection");
                                EventBus.getDefault().post(new EventMessage(EventType.COLLECTIONS_CHANGED));
                                Toast.makeText(this, R.string.toast_card_added_collection, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(this, R.string.toast_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
                break;
        }
    }

    // LISTENERS

    /**
     * The listener used when the action to show the rename option is selected.
     */
    View.OnClickListener showRenameListener = new View.OnClickListener() {
        // Collapses the floating menu and shows the rename panel in the shared overlay, hiding the
        // card options.
        @Override
        public void onClick(View v) {
            fabMenu.close(true);
            cardOptionsCard.setVisibility(View.GONE);
            renameCard.setVisibility(View.VISIBLE);
            actionsLayout.setVisibility(View.VISIBLE);
        }
    };


    /**
     * The listener used when the activity detects the Rename Collection option has been selected.
     */
    public View.OnClickListener renameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtils.logEvent("rename_collection");
            // The trimmed text is passed as is. Whether an empty name is accepted is up to
            // `DeckStore.renameDeck`.
            String name = renameField.getText().toString().trim();
            boolean isSuccessful = DeckStore.renameDeck(collection, name, priceSource.getDatabase());
            if (isSuccessful) {
                // The in-memory deck gets the new name only after the store accepts it, so the
                // title never shows a name that was not saved.
                collection.setName(name);
                refreshSummary();
                renameCard.setVisibility(View.GONE);
                actionsLayout.setVisibility(View.GONE);
                renameField.setText("");
                // Update the main activity and list
                EventBus.getDefault().post(new EventMessage(EventType.COLLECTIONS_CHANGED));
                Toast.makeText(getBaseContext(), getString(R.string.toast_collection_renamed), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), getString(R.string.toast_error), Toast.LENGTH_SHORT).show();
            }
            AppUtils.hideKeyboard(v);
        }
    };


    /**
     * The listener used when the activity detects the Cancel button has been selected.
     */
    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides both panels and the overlay and clears the rename text. Any quantity typed in
            // the card panel stays until the next `selectCard`.
            cardOptionsCard.setVisibility(View.GONE);
            renameCard.setVisibility(View.GONE);
            actionsLayout.setVisibility(View.GONE);
            renameField.setText("");
        }
    };


    /**
     * The listener used when the activity detects the Update button has been selected.
     */
    public View.OnClickListener updateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handles two independent changes in one press: a new quantity, then a move to the
            // deck picked in the spinner. Either one alone can trigger the refresh at the end.
            Card card = visibleCards.get(selectedIndex);
            int quantity = card.getQuantity();
            boolean isSuccessful = false;
            // `readQuantity` turns a blank field into 1, and a value of 0 or below is raised to 1,
            // so a card can't be zeroed out through this field.
            int newQuantity = readQuantity();
            // Ensure that the quantity provided is greater than 0
            newQuantity = (newQuantity > 0) ? newQuantity : 1;
            if (newQuantity != quantity) {
                // Quantity has been changed, set the new quantity in the current collection
                isSuccessful = DeckStore.setCardQuantity(collection, card, newQuantity, priceSource.getDatabase());
                // Update the total
                if (isSuccessful) {
                    // Foil cards are priced with their foil trend and lowest values, everywhere in
                    // this screen.
                    double trendPrice = card.isFoil() ? card.getTrendPriceFoil() : card.getTrendPrice();
                    // Old totals come off before the new ones are added. For example, with a trend
                    // price of 2.0 and quantity going from 3 to 5, 6.0 is subtracted here and
                    // `increaseDeckTotals` is then called for 5 copies.
                    double currentPrice = trendPrice * quantity;
                    double lowPrice = card.isFoil() ? card.getLowestPriceFoil() : card.getLowestPrice();
                    // Remove the old quantity from the collection totals
                    collection.setValue(
                            (collection.getValue() - (currentPrice)));
                    collection.setPrice(
                            (collection.getPrice() - (quantity * lowPrice)));
                    collection.setQuantity(collection.getQuantity() - quantity);
                    // Add the totals back for the new quantity
                    DeckStore.increaseDeckTotals(collection, card, newQuantity, priceSource.getDatabase());
                    // The card object keeps the new quantity, so a move in the same press carries
                    // the updated count. `reloadCollection` then replaces the in-memory deck with
                    // the stored one.
                    card.setQuantity(newQuantity);
                    reloadCollection();
                }
            }
            // The spinner was preset to the current deck in `selectCard`. Comparing ids, not
            // objects, decides whether a move was requested.
            Holding selectedDeck = (Holding) moveSpinner.getSelectedItem();
            if (selectedDeck.getId() != collection.getId()) {
                // Perform a move, remove the card from the collection and add to new collection
                if (removeCardFromCollection(visibleCards.get(selectedIndex), collection)) {
                    visibleCards.remove(selectedIndex);
                }
                moveCardToCollection(card, DeckStore.loadDeck(selectedDeck.getId(), priceSource.getDatabase()));
                // Marks the press as successful so the list, summary and other screens are
                // refreshed after a move.
                isSuccessful = true;
                reloadCollection();
                AppUtils.logEvent("collections_card_move");
            }
            // Update the view
            if (isSuccessful) {
                // `showCards` reuses `visibleCards` rather than re-filtering, so the current
                // filter and sort order stay as they were.
                showCards(visibleCards);
                refreshSummary();
                // Update the main activity and list
                EventBus.getDefault().post(new EventMessage(EventType.COLLECTIONS_CHANGED));
                Toast.makeText(getBaseContext(), getString(R.string.toast_card_updated), Toast.LENGTH_SHORT).show();
            }
            quantityField.setText("");
            AppUtils.hideKeyboard(v);
            actionsLayout.setVisibility(View.GONE);
        }
    };


    /**
     * The listener used when the user selects the remove card button.
     */
    public View.OnClickListener removeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The selected card must still be at `selectedIndex`; a successful store removal is
            // followed by dropping it from the visible list so list and store agree.
            Card card = visibleCards.get(selectedIndex);
            if (removeCardFromCollection(card, collection)) {
                // Update the view
                visibleCards.remove(selectedIndex);
                showCards(visibleCards);
                // Reload after the store update so the summary shows the lowered totals written by
                // `decreaseDeckTotals`.
                reloadCollection();
                refreshSummary();
                actionsLayout.setVisibility(View.GONE);
                AppUtils.hideKeyboard(v);
                AppUtils.logEvent("remove_from_collection");
                // Update the main activity and list
                EventBus.getDefault().post(new EventMessage(EventType.COLLECTIONS_CHANGED));
                Toast.makeText(getBaseContext(), getString(R.string.toast_card_removed), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), getString(R.string.toast_error), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Collapses the menu and opens the search screen with request code 5; the chosen card comes
     * back through `onActivityResult`.
     */
    public View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fabMenu.close(true);
            AppUtils.logEvent("add_to_collection_direct");
            Intent searchPage = new Intent(getBaseContext(), SearchActivity.class);
            // Tells the search screen to offer the foil choice, since foil and normal copies are
            // priced differently here.
            searchPage.putExtra("showFoilOption", true);
            startActivityForResult(searchPage, 5);
        }
    };


    /**
     * The listener used when the activity detects the action selection.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action is consumed. Any other action returns false so the
            // default handling runs.
            boolean isHandled = false;
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    // Enters filtered mode before `applyFilter`, which reads this flag to decide
                    // whether to apply the typed keyword.
                    showAllCards = false;
                    AppUtils.hideKeyboard(v);
                    applyFilter();
                    isHandled = true;
                    AppUtils.logEvent("filter_collection_card");
                    break;
            }
            return isHandled;
        }
    };


    /**
     * The listener used when a user selects the clear button to remove any filter.
     */
    View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing when no filter is active. Otherwise the emptied keyword matches every
            // name, so `applyFilter` shows all cards before the flag is reset.
            if (!showAllCards) {
                filterField.setText("");
                applyFilter();
                showAllCards = true;
            }
        }
    };


    /**
     * Sorts `visibleCards` in place, so the new order also holds for card selection and the share
     * text.
     */
    AdapterView.OnItemSelectedListener filterSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Filter filter = (Filter) parent.getSelectedItem();
            List<Card> cards = visibleCards;
            // Sort orders 1 to 6 map to price, count and name, each descending or ascending. Any
            // other order leaves the list as it is but still redraws it.
            int sortOrder = filter.getSortOrder();
            switch (sortOrder) {
                case 1:
                    Collections.sort(cards, CardComparators.cardPriceDescending);
                    AppUtils.logEvent("filter_set_phl");
                    break;
                case 2:
                    Collections.sort(cards, CardComparators.cardPriceAscending);
                    AppUtils.logEvent("filter_set_plh");
                    break;
                case 3:
                    Collections.sort(cards, CardComparators.cardCountDescending);
                    AppUtils.logEvent("filter_set_qhl");
                    break;
                case 4:
                    Collections.sort(cards, CardComparators.cardCountAscending);
                    AppUtils.logEvent("filter_set_qlh");
                    break;
                case 5:
                    Collections.sort(cards, CardComparators.cardNameAscending);
                    AppUtils.logEvent("filter_set_naz");
                    break;
                case 6:
                    Collections.sort(cards, CardComparators.cardNameDescending);
                    AppUtils.logEvent("filter_set_nza");
                    break;
            }
            showCards(cards);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shares the text from `buildShareText`, which lists only the cards currently visible,
            // so an active name filter narrows what is shared.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);

            sendIntent.setType("text/plain");
            // Opens the chooser as a separate document task.
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject, collection.getName()));
            sendIntent.putExtra(Intent.EXTRA_TEXT, buildShareText());
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_info)));
            fabMenu.close(false);
            AppUtils.logEvent("share_collection");
        }
    };



    /**
     * The quantity typed in the field; a blank field counts as 1.
     */
    private int readQuantity(){
        // A blank field counts as 1. Any other text goes to `Integer.parseInt`, which throws
        // `NumberFormatException` for non-numeric input.
        String inputQuantity = quantityField.getText().toString().trim();
        return inputQuantity.equals("") ? 1 : Integer.parseInt(inputQuantity);
    }

    public View.OnClickListener incrementListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // Starts from the parsed field, so a blank field steps to 2.
            int currentQuantity = readQuantity();
            int newQuantity = currentQuantity + 1;
            quantityField.setText(getString(R.string.format_number_to_string, newQuantity));
        }
    };

    public View.OnClickListener decrementListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            int quantity = readQuantity();
            // Stops at 1, and a blank field reads as 1, so the button never lowers the field below
            // 1.
            if (quantity <=1){
                return;
            }
            else{
                int newQuantity = quantity -1;
                quantityField.setText(getString(R.string.format_number_to_string, newQuantity));
            }
        }
    };

    public View.OnClickListener exportListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // Without write permission, a rationale case only shows a toast. Otherwise the
            // permission is requested with code 8 and the export is retried in
            // `onRequestPermissionsResult` when it is granted.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    Toast.makeText(v.getContext(), R.string.write_permission_required_export, Toast.LENGTH_SHORT).show();
                }
                else{
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8);
                }
            }
            else{
                exportCollection();
            }
        }
    };

    /**
     * Called from `loadCollections`; the button starts in whatever visibility the layout gives it.
     */
    public void updateNfcButton(){
        if (priceSource.hasNfc()){
            nfcButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Builds a header with the deck name and both totals, then one block per visible card. For
     * example, a foil card held 2 times gives "2x Name (F)", then its expansion, then "lowest <->
     * trend" using foil prices.
     */
    public String buildShareText(){
        StringBuilder out = new StringBuilder();
        out.append(collection.getName());
        out.append("\n----------------------\n");
        out.append("Trend Value: " + AppUtils.formatPrice(collection.getValue()));
        out.append("\nLowest Value: " + AppUtils.formatPrice(collection.getPrice()));

        out.append("\n----------------------\n\n");
        for (Card card : visibleCards){
            out.append(card.getQuantity());
            out.append("x ");
            out.append(card.getName());
            out.append(card.isFoil() ? " (F)\n" : "\n");
            out.append(card.getExpansion());
            out.append("\n");
            double lowestPrice = card.isFoil() ? card.getLowestPriceFoil() : card.getLowestPrice();
            double trendPrice = card.isFoil() ? card.getTrendPriceFoil() : card.getTrendPrice();
            out.append(AppUtils.formatPrice(lowestPrice));
            out.append(" <-> ");
            out.append(AppUtils.formatPrice(trendPrice));
            out.append("\n\n");
        }
        return out.toString();
    }

    public void exportCollection(){
        // Writes under a fixed folder in external storage, creating it and any missing parents on
        // first export.
        File exportDir = new File(Environment.getExternalStorageDirectory() + "/MagicCardsPrice/collections");

        if (!exportDir.exists()){
            exportDir.mkdirs();
        }

        // Unlike sharing, export reads every card in the deck from the store, ignoring the current
        // filter and sort.
        List<Card> cards = DeckStore.loadDeckCards(collection, priceSource.getDatabase());
        StringBuilder list = new StringBuilder();
        for (Card card : cards){
            // Each line has the form "quantity x name (code)", with " *F*" appended for foil
            // cards, one card per line.
            list.append(card.getQuantity());
            list.append("x ");
            list.append(card.getName());
            // The expansion is mapped through getExpansionCodes. With no entry for it, "%s" prints
            // "null".
            String expansionCode = priceSource.getExpansionCodes().get(card.getExpansion());
            list.append(String.format(" (%s)", expansionCode));
            if (card.isFoil()){
                list.append(" *F*");
            }
            list.append("\n");
        }
        // Determine the file name
        File exportFile = new File(exportDir.getAbsolutePath() + "/" + collection.getName().trim().replace(' ','_') + "_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm").format(new Date()) + ".txt");
        // The result toast depends only on whether `FileUtils.writeString` reports success.
        if (FileUtils.writeString(exportFile, list.toString())){
            Toast.makeText(this, R.string.export_success, Toast.LENGTH_SHORT).show();
        }
        else{
            Toast.makeText(this, R.string.export_error, Toast.LENGTH_SHORT).show();
        }
    }
}
