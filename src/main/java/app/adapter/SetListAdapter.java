/*
 * Shows each set Record as a list_sets row with its name, code, date and card count.
 * onCreateViewHolder inflates the row and keeps its four labels in a SetViewHolder.
 * onBindViewHolder fills those labels and sets the tap handler. The adapter reads the sets list
 * and the fragment by reference and does not copy them.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallarex.magiccardmarketeuprices.R;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

import app.api.response.SetSinglesListener;
import app.model.Record;
import app.net.listener.NotifyErrorListener;
import app.ui.fragments.SetsFragment;
import app.util.AppUtils;

import java.text.DateFormat;
import java.util.List;

/**
 * One row a set. A tap asks the API for the set's cards; SetSinglesListener then has the
 * fragment open the set.
 */
public class SetListAdapter extends RecyclerView.Adapter<SetListAdapter.SetViewHolder> {

    private List<Record> sets;
    private SetsFragment fragment;

    public SetListAdapter(List<Record> sets, SetsFragment fragment) {
        this.sets = sets;
        this.fragment = fragment;
    }

    @Override
    public void onBindViewHolder(SetViewHolder holder, int position) {

        // The set is final so that the click listener can capture it. Each bind replaces the
        // listener, so a recycled row always opens the set it now shows.
        final Record set = this.sets.get(position);
        holder.name.setText(set.getName());
        holder.code.setText(set.getCode());
        // Uses the device locale's default date style.
        holder.date.setText(DateFormat.getDateInstance().format(set.getDate()));
        // The count is formatted through the fragment's cards_quantity string resource.
        holder.quantity.setText(fragment.getString(R.string.cards_quantity, set.getCount()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader goes up before the request is queued, because the answer arrives
                // later through Volley.
                AppUtils.showLoading();
                // The id goes both into the path and to the listener, so the answer can be matched
                // to its set.
                AppUtils.request("sets/" + set.getId(), new SetSinglesListener(MagicCardsPrice.getInstance(), set.getId()), new NotifyErrorListener());
                AppUtils.logEvent("open_set");
            }
        });
    }

    @Override
    public SetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sets, parent, false);
        return new SetViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.sets.size();
    }

    /**
     * Static, so a row holder keeps no reference to the adapter.
     */
    static class SetViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView code;
        public TextView date;
        public TextView quantity;

        SetViewHolder(View itemView) {

            super(itemView);
            // Each label is looked up once per inflated row, so binding does no view searches.
            name = itemView.findViewById(R.id.name_lb);
            code = itemView.findViewById(R.id.code_lb);
            date = itemView.findViewById(R.id.date_lb);
            quantity = itemView.findViewById(R.id.quantity_lb);
        }
    }
}
