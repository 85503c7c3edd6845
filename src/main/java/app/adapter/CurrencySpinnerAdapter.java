/*
 * Spinner adapter for currencies that uses two layouts, generic_spinner for the closed spinner and
 * generic_spinner_item for the open list, and fills both through createView. Each row shows the
 * same currency drawable next to the currency's description. Inflation goes through the context's
 * Activity layout inflater, so the context passed in must be an Activity.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.tallarex.magiccardmarketeuprices.R;
import app.model.Currency;

import java.util.List;

public class CurrencySpinnerAdapter extends ArrayAdapter<Currency> {

    private Context context;
    /**
     * The same list handed to ArrayAdapter, kept here so createView can index it directly.
     */
    private List<Currency> currencies;

    public CurrencySpinnerAdapter(Context context, int resource, List<Currency> objects) {
        super(context, resource, objects);
        this.context = context;
        this.currencies = objects;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

        int listItem = R.layout.generic_spinner_item;

        return this.createView(position, cnvtView, listItem);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {

        int listItem = R.layout.generic_spinner;

        return this.createView(pos, cnvtView, listItem);
    }

    /**
     * Reuses convertView when one is given and reads its holder from the tag; otherwise it
     * inflates listItem, finds the icon and text views once and stores them as the tag. The
     * drawable is set on every call, and it is the same for every currency.
     */
    public View createView(int position, View cnvtView, int listItem) {

        Currency currency = currencies.get(position);

        SpinnerViewHolder holder;

        View convertView = cnvtView;

        if (convertView == null) {
            // Inflated with a null parent, so layout params on the root of the layout file are not
            // applied.
            convertView = ((Activity) context).getLayoutInflater().inflate(listItem, null);
            holder = new SpinnerViewHolder();
            holder.icon = convertView.findViewById(R.id.generic_icon);
            holder.text = convertView.findViewById(R.id.generic_text);
            convertView.setTag(holder);
        } else {
            holder = (SpinnerViewHolder) convertView.getTag();
        }

        holder.icon.setImageDrawable(ResourcesCompat.getDrawable(convertView.getResources(), R.drawable.currency, null));
        holder.text.setText(currency.getDescription());

        return convertView;
    }

    static class SpinnerViewHolder {
        ImageView icon;
        TextView text;
    }
}
