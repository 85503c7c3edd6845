/*
 * Lists one trader's cards in the trading tool. It reuses CollectionCardsAdapter's row holder and
 * the list_cards_on_collection layout. Binding shows the foil star, the name, expansion, rarity
 * and quantity, and a trend price chosen by the card's foil flag. A tap hands the card, its
 * position and this adapter's trader side to the fragment's edit panel.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallarex.magiccardmarketeuprices.R;
import app.model.Card;
import app.model.types.TraderType;
import app.ui.fragments.TradingToolFragment;
import app.util.AppUtils;

import java.util.List;

/**
 * One trader's cards in the trading tool, in the collection row layout; foil cards carry the
 * star. A tap opens the fragment's edit panel for that card.
 */
public class TradingToolAdapter extends RecyclerView.Adapter<CollectionCardsAdapter.CollectionCardViewHolder> {

    private List<Card> cards;
    private TradingToolFragment fragment;
    /**
     * The side this adapter lists; it is passed back on each tap so the edit panel knows which
     * trader's list to change.
     */
    private TraderType trader;

    public TradingToolAdapter(List<Card> cards, TradingToolFragment fragment, TraderType trader) {
        this.cards = cards;
        this.fragment = fragment;
        this.trader = trader;
    }

    @Override
    public void onBindViewHolder(CollectionCardsAdapter.CollectionCardViewHolder holder, final int position) {

        final Card card = this.cards.get(position);
        // Passing 0 for a non-foil card clears any star left on a recycled row.
        holder.name.setCompoundDrawablesWithIntrinsicBounds(card.isFoil() ? R.drawable.ic_star : 0, 0, 0, 0);
        holder.name.setText(card.getName());
        holder.expansion.setText(card.getExpansion());
        holder.rarity.setText(card.getRarity());
        holder.quantity.setText(fragment.getString(R.string.cards_quantity, card.getQuantity()));
        // A foil card shows its foil trend price. The EUR amount is converted to the chosen
        // currency, so 2.50 at a rate of 2 shows "5.00 $".
        holder.trendPrice.setText(AppUtils.formatPrice(card.isFoil() ? card.getTrendPriceFoil() : card.getTrendPrice()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.showEditPanel(card, position, trader);
            }
        });
    }

    @Override
    public CollectionCardsAdapter.CollectionCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is not attached here, because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_cards_on_collection, parent, false);
        return new CollectionCardsAdapter.CollectionCardViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.cards.size();
    }
}
