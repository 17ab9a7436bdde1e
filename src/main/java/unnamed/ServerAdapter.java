/*
 * Shows server JSON items in a spinner, labelled by the field under the key StringCrypt.decode
 * returns.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;

/**
 * The spinner's adapter of the servers.
 */
public class ServerAdapter extends JsonSpinnerAdapter {

    public ServerAdapter(Context context, List<JSONObject> items) {
        super(context, items, StringCrypt.decode(-36269656711348L));
    }
}
