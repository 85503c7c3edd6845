/*
 * Lists collections in a RecyclerView, one row per Holding with its name, card count and formatted
 * value. Tapping a row starts CollectionDetailActivity with the holding's id as the "collectionId"
 * extra, then runs AppUtils.animateTransition. The holdings list is read by reference for both
 * counting and binding.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallarex.magiccardmarketeuprices.R;
import com.tallarex.magiccardmarketeuprices.activities.CollectionDetailActivity;
import app.model.Holding;
import app.util.AppUtils;

import java.util.List;

public class CollectionsAdapter extends RecyclerView.Adapter<CollectionsAdapter.CollectionViewHolder> {

    private List<Holding> collections;
    private Context context;

    public CollectionsAdapter(List<Holding> collections, Context context) {
        this.collections = collections;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(CollectionViewHolder holder, final int position) {

        final Holding holding = this.collections.get(position);
        holder.name.setText(holding.getName());
        // Example: a quantity of 12 shows "12 " followed by the collections_nr_cards string
        // resource, so the label text comes from resources rather than from code.
        holder.quantity.setText(holding.getQuantity() + " " + this.context.getString(R.string.collections_nr_cards));
        holder.trendPrice.setText(AppUtils.formatPrice(holding.getValue()));


        holder.bind(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, CollectionDetailActivity.class);
                // Only the id is passed, not the Holding itself.
                intent.putExtra("collectionId", holding.getId());
                context.startActivity(intent);
                // Runs right after the activity start has been requested.
                AppUtils.animateTransition();
            }
        });
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_collections, parent, false);
        return new CollectionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.collections.size();
    }

    static class CollectionViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView name;
        public TextView quantity;
        public TextView trendPrice;

        CollectionViewHolder(View itemView) {

            super(itemView);
            this.itemView = itemView;
            name = itemView.findViewById(R.id.name_lb);
            quantity = itemView.findViewById(R.id.quantity_lb);
            trendPrice = itemView.findViewById(R.id.trendprice_lb);
        }

        /**
         * Only a tap is wired, so these rows have no long-press action.
         */
        public void bind(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }
    }
}
