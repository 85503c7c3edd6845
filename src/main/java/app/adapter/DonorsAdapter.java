/*
 * Shows donors in a RecyclerView, one row per KeyValue, with the key in the name label and the
 * value in the date label. It sets no listeners and reads the given list directly for count and
 * binding.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallarex.magiccardmarketeuprices.R;
import app.model.KeyValue;

import java.util.List;

public class DonorsAdapter extends RecyclerView.Adapter<DonorsAdapter.DonorViewHolder> {

    private List<KeyValue> donors;

    public DonorsAdapter(List<KeyValue> donors) {
        this.donors = donors;
    }

    @Override
    public void onBindViewHolder(DonorViewHolder holder, int position) {

        KeyValue keyValue = this.donors.get(position);
        holder.name.setText(keyValue.getKey());
        // The value is shown exactly as stored; no date parsing or formatting happens here.
        holder.date.setText(keyValue.getValue());
    }

    @Override
    public DonorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_all_donors_item, parent, false);
        return new DonorViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.donors.size();
    }

    static class DonorViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView date;

        DonorViewHolder(View itemView) {

            super(itemView);

            name = itemView.findViewById(R.id.all_donors_name_lb);
            date = itemView.findViewById(R.id.all_donors_date_lb);
        }
    }
}
