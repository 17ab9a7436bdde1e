/*
 * Appends one ServerEntry to the given list for each object in the array that Main.getServers
 * returns. It takes the name, host and port fields, in that order, from keys given by
 * StringCrypt.decode.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import dev.prilavo.openvpn3.Main;

/**
 * Fills a list with the servers of the dashboard's server list.
 */
public class ServerLoader {

    public ServerLoader(Main main, List<ServerEntry> entries) {
        // A missing field or a bad item ends the loop. Entries added before it stay in the list,
        // so the list may be partial.
        try {
            JSONArray servers = main.getServers();
            for (int i = 0; i < servers.length(); i++) {
                JSONObject server = servers.getJSONObject(i);
                entries.add(new ServerEntry(server.getString(StringCrypt.decode(-21683947774132L)), server.getString(StringCrypt.decode(-21705422610612L)), server.getString(StringCrypt.decode(-21761257185460L))));
            }
        } catch (Exception ignored) {
        }
    }
}
