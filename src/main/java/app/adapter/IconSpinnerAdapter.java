package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallarex.magiccardmarketeuprices.R;
import app.model.Tally;

/**
 * Rows with an icon and a text, as in CurrencySpinnerAdapter: each Tally's icon is the drawable
 * and its name the text. With iconOnly, the closed spinner shows the icon alone.
 */
public class IconSpinnerAdapter extends ArrayAdapter<Tally> {

    private Context context;
    private Tally[] items;
    private boolean iconOnly;

    public IconSpinnerAdapter(Context context, int resource, Tally[] objects, boolean iconOnly) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
        this.iconOnly = iconOnly;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return this.createView(position, cnvtView, R.layout.generic_spinner_item, false);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return this.createView(pos, cnvtView, R.layout.generic_spinner, iconOnly);
    }

    /**
     * context must be an Activity, as in CurrencySpinnerAdapter.
     */
    public View createView(int position, View cnvtView, int listItem, boolean hideText) {

        Tally item = items[position];
        View convertView = cnvtView;

        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(listItem, null);
        }

        ImageView icon = convertView.findViewById(R.id.generic_icon);
        TextView text = convertView.findViewById(R.id.generic_text);
        icon.setImageResource(item.getIcon());
        text.setText(item.getName());
        text.setVisibility(hideText ? View.GONE : View.VISIBLE);

        return convertView;
    }
}
