package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Fills a list with the servers of the stored server list (Base64 of JSON), or of the built-in
 * one when none is stored.
 */
public class ServerLoader {

    public ServerLoader(Context context, List<ServerEntry> entries) {
        File file = new File(context.getFilesDir(), StringCrypt.decode(-36853772263604L));
        try {
            String data = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : StringCrypt.decode(-36901016903860L);
            JSONArray servers = new JSONObject(Base64Codec.decode(data)).getJSONArray(StringCrypt.decode(-187452505530548L));
            for (int i = 0; i < servers.length(); i++) {
                JSONObject server = servers.getJSONObject(i);
                entries.add(new ServerEntry(server.getString(StringCrypt.decode(-21683947774132L)), server.getString(StringCrypt.decode(-21705422610612L)), server.getString(StringCrypt.decode(-21761257185460L))));
            }
        } catch (Exception ignored) {
        }
    }
}
