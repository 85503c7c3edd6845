package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.Holding;

import java.util.List;

/**
 * Lists collections by name; the selected item is the Holding itself. The row layout must be a
 * TextView.
 */
public class CollectionSpinnerAdapter extends ArrayAdapter<Holding> {

    public CollectionSpinnerAdapter(Activity activity, int resource, List<Holding> collections) {
        super(activity, resource, collections);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Holding.toString gives the id, so the name is set here.
        view.setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
