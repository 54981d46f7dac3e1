/*
 * Adapts spinnerLists items for list-style widgets by subclassing ArrayAdapter. Each constructor
 * passes its arguments straight to the matching ArrayAdapter constructor, so layout choice, item
 * storage and filtering all come from the base class. Both view methods delegate unchanged, so
 * items render exactly as a plain ArrayAdapter would render them.
 */
package solnelia.com.msdreamapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class spinArrayAdapter  extends ArrayAdapter<spinnerLists> {

    public spinArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    public spinArrayAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public spinArrayAdapter(Context context, int resource, spinnerLists[] objects) {
        super(context, resource, objects);
    }

    public spinArrayAdapter(Context context, int resource, int textViewResourceId, spinnerLists[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public spinArrayAdapter(Context context, int resource, List<spinnerLists> objects) {
        super(context, resource, objects);
    }

    public spinArrayAdapter(Context context, int resource, int textViewResourceId, List<spinnerLists> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * Returns the base class view, which fills the layout's text view from each item's toString().
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }
}
