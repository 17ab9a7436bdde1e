/*
 * An ArrayAdapter of JSONObject items that labels each row, closed or dropped down, with the
 * item's value under a key chosen by the subclass. Both row types are built by the standard
 * Android spinner layouts and then relabelled.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.List;

/**
 * A spinner's adapter over JSON items, each shown by its name.
 */
public class JsonSpinnerAdapter extends ArrayAdapter<JSONObject> {

    private final String nameKey;

    public JsonSpinnerAdapter(Context context, List<JSONObject> items, String nameKey) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.nameKey = nameKey;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's TextView first gets the item's toString, which is the whole JSON, and named
        // then replaces that text.
        return named((TextView) super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return named((TextView) super.getDropDownView(position, convertView, parent), position);
    }

    private TextView named(TextView view, int position) {
        // optString gives an empty string when the key is missing, so such an item shows a blank
        // row instead of failing.
        view.setText(getItem(position).optString(nameKey));
        return view;
    }
}
