package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;

/**
 * The spinner's adapter of the tunnel modes (payloads).
 */
public class PayloadAdapter extends JsonSpinnerAdapter {

    public PayloadAdapter(Context context, List<JSONObject> items) {
        super(context, items, StringCrypt.decode(-19029657985204L));
    }
}
