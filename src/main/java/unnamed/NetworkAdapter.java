package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;

/**
 * The spinner's adapter of the custom tweaks.
 */
public class NetworkAdapter extends JsonSpinnerAdapter {

    public NetworkAdapter(Context context, List<JSONObject> items) {
        super(context, items, StringCrypt.decode(-14421158076596L));
    }
}
