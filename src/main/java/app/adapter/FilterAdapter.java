/*
 * Spinner adapter for filters: the open list shows each filter's icon and label, while the closed
 * spinner always shows the generic ic_filter icon, whatever is selected. Both views store a
 * FilterViewHolder as the view tag, so child views are looked up only when a view is first
 * inflated. Inflation goes through the context's Activity layout inflater, so the context must be
 * an Activity.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallarex.magiccardmarketeuprices.R;
import app.model.Filter;

import java.util.List;

public class FilterAdapter extends ArrayAdapter<Filter> {

    private Context context;
    private List<Filter> filters;

    /**
     * Caches a row's child views; getView fills only icon, so label stays null in the holders it
     * creates.
     */
    static class FilterViewHolder {
        ImageView icon;
        TextView label;
    }

    public FilterAdapter(Context context, int resource, List<Filter> objects) {
        super(context, resource, objects);
        this.context = context;
        this.filters = objects;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

        FilterViewHolder holder;
        Filter filter = filters.get(position);
        View convertView = cnvtView;

        if (convertView == null) {
            // Inflated with a null parent, so layout params on the root of the layout file are not
            // applied.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_filters_item, null);
            holder = new FilterViewHolder();
            holder.icon = convertView.findViewById(R.id.filter_icon);
            holder.label = convertView.findViewById(R.id.filter_label);
            convertView.setTag(holder);
        } else {
            holder = (FilterViewHolder) convertView.getTag();
        }

        // getIcon is used as a drawable resource id.
        holder.icon.setImageResource(filter.getIcon());

        holder.label.setText(filter.getLabel());

        return convertView;
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {

        FilterViewHolder holder;
        View convertView = cnvtView;

        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_filters_spinner, null);
            holder = new FilterViewHolder();
            holder.icon = convertView.findViewById(R.id.filter_icon);
            convertView.setTag(holder);
        } else {
            holder = (FilterViewHolder) convertView.getTag();
        }

        // The position is not used: the closed spinner shows the same filter icon for every
        // selection.
        holder.icon.setImageResource(R.drawable.ic_filter);

        return convertView;
    }
}
