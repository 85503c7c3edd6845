/*
 * Binds a list of cards into RecyclerView rows showing name, expansion, an optional expansion
 * icon, rarity in a rarity-specific colour and trend price, and wires each row's tap and long
 * press. A tap either opens CardDetailActivity with the card or, in search mode, hands the card to
 * the hosting SearchActivity. A long press opens an image preview built by AppUtils, loads the
 * card image with Picasso and puts a favourite toggle in it. The toggle writes through
 * FavouriteStore or CardStore against the database of the shared MagicCardsPrice instance, then
 * posts FAVOURITES_CHANGED on the default EventBus.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tallarex.magiccardmarketeuprices.R;
import com.tallarex.magiccardmarketeuprices.activities.CardDetailActivity;
import com.tallarex.magiccardmarketeuprices.activities.SearchActivity;
import app.database.CardStore;
import app.database.FavouriteStore;
import app.model.Card;
import app.model.events.EventMessage;
import app.model.types.EventType;
import app.util.AppUtils;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardViewHolder> {

    /**
     * Held by reference, not copied, so getItemCount and binding read the caller's list live; a
     * caller that changes it has to notify the adapter.
     */
    private List<Card> cards;
    /**
     * Used to start CardDetailActivity and, in search mode, cast to SearchActivity, so it must be
     * that activity whenever searchMode is true.
     */
    private Context context;
    private Boolean searchMode;
    /**
     * Shared singleton that supplies the image URL prefix and the database used by the long-press
     * preview and its favourite toggle.
     */
    MagicCardsPrice prices;

    public CardsAdapter(List<Card> cards, Context context, boolean searchMode) {
        this.cards = cards;
        this.context = context;
        this.searchMode = searchMode;
        this.prices = MagicCardsPrice.getInstance();
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {

        Card card = this.cards.get(position);
        holder.name.setText(card.getName());
        holder.expansion.setText(card.getExpansion());

        // Both branches set visibility because rows are recycled: a row that last showed an icon
        // would otherwise keep it for a card without one.
        if (card.getIcon() != null) {
            holder.expansionIcon.setVisibility(View.VISIBLE);
            holder.expansionIcon.setImageBitmap(AppUtils.decodeImage(card.getIcon()));
        } else {
            holder.expansionIcon.setVisibility(View.GONE);
        }

        holder.rarity.setText(card.getRarity());
        // Foil cards show the foil trend price and all others the normal one; the text format is
        // left to AppUtils.formatPrice.
        holder.trendPrice.setText(AppUtils.formatPrice(card.isFoil() ? card.getTrendPriceFoil() : card.getTrendPrice()));

        // Rarity is matched ignoring case, so "Rare" and "RARE" both pick rarityRare; any
        // unmatched value, including an empty one, falls back to the common colour. getRarity must
        // be non-null here.
        String cardRarity = card.getRarity();
        Context c = holder.itemView.getContext();

        if (cardRarity.equalsIgnoreCase("rare")) {
            holder.rarity.setTextColor(ContextCompat.getColor(c, R.color.rarityRare));
        } else if (cardRarity.equalsIgnoreCase("mythic")) {
            holder.rarity.setTextColor(ContextCompat.getColor(c, R.color.rarityMythic));
        } else if (cardRarity.equalsIgnoreCase("uncommon")) {
            holder.rarity.setTextColor(ContextCompat.getColor(c, R.color.rarityUncommon));
        } else if (cardRarity.equalsIgnoreCase("special")) {
            holder.rarity.setTextColor(ContextCompat.getColor(c, R.color.raritySpecial));
        } else {
            holder.rarity.setTextColor(ContextCompat.getColor(c, R.color.rarityCommon));
        }

        // Both listeners are built on every bind, but only one is attached, chosen by searchMode.
        View.OnClickListener mainListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Card goes into the intent as an extra, so it has to be Serializable or
                // Parcelable.
                Intent i = new Intent(context, CardDetailActivity.class);
                i.putExtra("card", card);
                context.startActivity(i);
            }
        };

        // Lets the search screen show the card itself instead of opening a new activity.
        View.OnClickListener searchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SearchActivity) context).showCard(card);
            }
        };

        // The long-press listener keeps the adapter so it can reach prices for the URL prefix and
        // the database.
        CardLongClickListener longClickListener = new CardLongClickListener(this, card);

        if (this.searchMode) {
            holder.bind(searchListener, longClickListener);
        } else {
            holder.bind(mainListener, longClickListener);
        }
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_cards, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.cards.size();
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView name;
        public TextView expansion;
        public TextView rarity;
        public TextView trendPrice;
        public ImageView expansionIcon;

        CardViewHolder(View itemView) {

            super(itemView);
            this.itemView = itemView;
            name = itemView.findViewById(R.id.name_lb);
            expansion = itemView.findViewById(R.id.expansion_lb);
            expansionIcon = itemView.findViewById(R.id.expansion_icon);
            rarity = itemView.findViewById(R.id.rarity_lb);
            trendPrice = itemView.findViewById(R.id.trendprice_lb);
        }

        /**
         * Sets fresh listeners each time, replacing those left from an earlier binding of this
         * recycled view.
         */
        void bind(View.OnClickListener normalListener, View.OnLongClickListener longClickListener) {

            itemView.setOnClickListener(normalListener);
            itemView.setLongClickable(true);
            itemView.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Opens the card preview on long press and owns the favourite toggle inside it.
     */
    class CardLongClickListener implements View.OnLongClickListener {

        final CardsAdapter cardsAdapter;
        final Card card;

        CardLongClickListener(CardsAdapter cardsAdapter, Card card) {
            this.cardsAdapter = cardsAdapter;
            this.card = card;
        }

        @Override
        public boolean onLongClick(View v) {

            RelativeLayout layout = AppUtils.createPreviewLayout();

            String urlPrefix = cardsAdapter.prices.getImgUrl();
            // getImage must be non-null. A leading dot is dropped before the prefix is added, so
            // "./a.jpg" becomes "/a.jpg".
            String fileName = card.getImage().startsWith(".") ? card.getImage().substring(1) : card.getImage();
            String url = urlPrefix + fileName;

            ImageView iv = layout.findViewById(R.id.imagePreviewSpot);
            ImageButton button = layout.findViewById(R.id.preview_add_favourites);

            // Favourite state is read once, when the preview opens. The button listener starts from
            // this value, flips it after each successful tap and does not read the store again.
            boolean alreadyFavourite = FavouriteStore.isFavourite(card, cardsAdapter.prices.getDatabase());

            // The icon shows the state read above, with the yellow star marking a favourite.
            if (alreadyFavourite) {
                button.setImageResource(R.drawable.favourites_yellow);
            } else {
                button.setImageResource(R.drawable.favourites);
            }

            button.setOnClickListener(new FavouriteClickListener(this, alreadyFavourite, button));
            // Tapping the image itself closes the preview.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.dismissPreview();
                }
            });

            AppUtils.logEvent("preview_card");

            // The card back stays in place until Picasso delivers the image at the built URL.
            RequestCreator creator = Picasso.get().load(url);
            creator.placeholder(R.drawable.cardback);
            creator.into(iv);

            // Returning true consumes the long press, so the row's ordinary click listener does
            // not also fire.
            return true;
        }

        /**
         * Keeps the preview's favourite state in wasFavourite, so repeated taps alternate between
         * the remove and add paths.
         */
        class FavouriteClickListener implements View.OnClickListener {

            final CardLongClickListener longClickListener;
            boolean wasFavourite;
            final ImageButton button;

            FavouriteClickListener(CardLongClickListener longClickListener, boolean wasFavourite, ImageButton button) {
                this.longClickListener = longClickListener;
                this.wasFavourite = wasFavourite;
                this.button = button;
            }

            @Override
            public void onClick(View v) {

                if (this.wasFavourite) {

                    // The state and icon change only when the store reports success, so after a
                    // failed removal the next tap tries to remove again.
                    if (FavouriteStore.removeFavourite(this.longClickListener.card, this.longClickListener.cardsAdapter.prices.getDatabase())) {
                        this.button.setImageResource(R.drawable.favourites);
                        this.wasFavourite = false;
                        AppUtils.logEvent("remove_from_favourites_prev");
                    }

                } else {

                    // The add path depends on whether the card is already stored: an existing card
                    // is only marked through FavouriteStore, while an unknown one goes through
                    // CardStore.saveCard.
                    boolean cardExists = CardStore.hasCard(this.longClickListener.card, this.longClickListener.cardsAdapter.prices.getDatabase());

                    boolean success;

                    if (cardExists) {
                        success = FavouriteStore.addFavourite(this.longClickListener.card, this.longClickListener.cardsAdapter.prices.getDatabase());
                    } else {
                        success = CardStore.saveCard(this.longClickListener.card, this.longClickListener.cardsAdapter.prices.getDatabase(), true);
                    }

                    if (success) {
                        this.button.setImageResource(R.drawable.favourites_yellow);
                        this.wasFavourite = true;
                        AppUtils.logEvent("add_to_favourites_prev");
                    }
                }

                // Posted after every tap, whether or not the store call succeeded, so subscribers
                // refresh in both cases.
                EventBus.getDefault().post(new EventMessage(EventType.FAVOURITES_CHANGED));
            }
        }
    }
}
