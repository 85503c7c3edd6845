/*
 * Binds the cards of one collection into RecyclerView rows showing a foil star, name, expansion,
 * rarity in a colour per rarity, quantity and trend price. A tap opens CardDetailActivity with the
 * card as the "card" extra. A long press hands the row position to the owning
 * CollectionDetailActivity through selectCard. The card list is read by reference, and the
 * activity serves both for starting activities and for selection.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tallarex.magiccardmarketeuprices.R;
import com.tallarex.magiccardmarketeuprices.activities.CardDetailActivity;
import com.tallarex.magiccardmarketeuprices.activities.CollectionDetailActivity;
import app.model.Card;
import app.util.AppUtils;

import java.util.List;

public class CollectionCardsAdapter extends RecyclerView.Adapter<CollectionCardsAdapter.CollectionCardViewHolder> {

    private List<Card> cards;
    /**
     * Typed as CollectionDetailActivity, not plain Context, because the long press calls its
     * selectCard.
     */
    private CollectionDetailActivity activity;

    public CollectionCardsAdapter(List<Card> cards, CollectionDetailActivity activity) {
        this.cards = cards;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(CollectionCardViewHolder holder, final int position) {

        final Card card = this.cards.get(position);

        // Both branches set the compound drawable because rows are recycled, and 0 clears it; foil
        // rows get the star on the left of the name.
        if (card.isFoil()) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_star, 0, 0, 0);
        } else {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        holder.name.setText(card.getName());
        holder.expansion.setText(card.getExpansion());
        holder.rarity.setText(card.getRarity());
        // Example: a quantity of 3 shows "3 cards"; the suffix is a literal, not a string
        // resource.
        holder.quantity.setText(card.getQuantity() + " cards");
        // The price follows the same foil test as the star, so starred rows show the foil trend
        // price.
        holder.trendPrice.setText(AppUtils.formatPrice(card.isFoil() ? card.getTrendPriceFoil() : card.getTrendPrice()));

        String cardRarity = card.getRarity();
        Context c = holder.itemView.getContext();

        // The same case-insensitive matching as in CardsAdapter, but with the GOLD, ORANGE, SILVER
        // and GREEN colours; anything else, including an empty rarity, gets BLACK.
        if (cardRarity.equalsIgnoreCase("rare")) {
            holder.rarity.setTextColor(ContextCompat.getColor(c, R.color.GOLD));
        } else if (cardRarity.equalsIgnoreCase("mythic")) {
            holder.rarity.setTextColor(ContextCompat.getColor(c, R.color.ORANGE));
        } else if (cardRarity.equalsIgnoreCase("uncommon")) {
            holder.rarity.setTextColor(ContextCompat.getColor(c, R.color.SILVER));
        } else if (cardRarity.equalsIgnoreCase("special")) {
            holder.rarity.setTextColor(ContextCompat.getColor(c, R.color.GREEN));
        } else {
            holder.rarity.setTextColor(ContextCompat.getColor(c, R.color.BLACK));
        }

        holder.bind(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(activity, CardDetailActivity.class);
                i.putExtra("card", card);
                activity.startActivity(i);
            }
        }, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Passes the position captured when this row was bound; returning true consumes
                // the press so no tap follows it.
                activity.selectCard(position);

                return true;
            }
        });
    }

    @Override
    public CollectionCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_cards_on_collection, parent, false);
        return new CollectionCardViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.cards.size();
    }

    static class CollectionCardViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView name;
        public TextView expansion;
        public TextView rarity;
        public TextView quantity;
        public TextView trendPrice;

        CollectionCardViewHolder(View itemView) {

            super(itemView);
            this.itemView = itemView;
            name = itemView.findViewById(R.id.name_lb);
            expansion = itemView.findViewById(R.id.expansion_lb);
            rarity = itemView.findViewById(R.id.rarity_lb);
            quantity = itemView.findViewById(R.id.quantity_lb);
            trendPrice = itemView.findViewById(R.id.trendprice_lb);
        }

        void bind(View.OnClickListener normalListener, View.OnLongClickListener longClickListener) {

            // Sets fresh listeners, replacing those left from any earlier binding of this recycled
            // view.
            itemView.setOnClickListener(normalListener);
            itemView.setLongClickable(true);
            itemView.setOnLongClickListener(longClickListener);
        }
    }
}
