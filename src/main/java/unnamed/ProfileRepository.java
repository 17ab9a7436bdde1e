/*
 * Keeps VpnProfiles in an in-memory map by name, loaded from one JSON file per profile in the
 * app's "profiles" folder. One shared instance is kept per folder. add changes only memory, while
 * saveToFile, sync and remove touch the files. syncToRemote records a profile's uuid in the
 * default preferences under REMOTE_PROFILE, which LaunchVPN passes to the VPN service.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stored VPN profiles, by name, each kept as a file in the app's files; the profile handed to
 * the VPN service is recorded under REMOTE_PROFILE.
 */
public class ProfileRepository {

    public static final String REMOTE_PROFILE = "remote_profile";

    private static ProfileRepository instance;
    private final File dir;
    /**
     * Keyed by name, so a second profile with the same name replaces the first. The linked map
     * keeps the order in which profiles were added.
     */
    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    private ProfileRepository(File dir) {
        this.dir = dir;
        // listFiles returns null when the folder can't be listed, and then the repository starts
        // empty.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                VpnProfile profile = read(file);
                // Files that can't be read or parsed give null and are skipped.
                if (profile != null) {
                    profiles.put(profile.name, profile);
                }
            }
        }
    }

    /**
     * Synchronized so that two threads can't build two instances. A context whose files folder
     * differs gets a freshly loaded instance.
     */
    public static synchronized ProfileRepository getInstance(Context context) {
        File dir = profileDir(context);
        if (instance == null || !instance.dir.equals(dir)) {
            instance = new ProfileRepository(dir);
        }
        return instance;
    }

    public VpnProfile getProfile(String name) {
        return profiles.get(name);
    }

    public Collection<VpnProfile> getAll() {
        // A live view of the map, so profiles added or removed later show up in it.
        return profiles.values();
    }

    public void add(VpnProfile profile) {
        // Memory only: without saveToFile or sync the profile is lost on restart.
        profiles.put(profile.name, profile);
    }

    public void remove(Context context, VpnProfile profile) {
        // The in-memory entry is removed even if the file can't be deleted, since delete's result
        // is not checked.
        profiles.remove(profile.name);
        file(context, profile.name).delete();
    }

    public void sync(Context context) {
        for (VpnProfile profile : profiles.values()) {
            saveToFile(context, profile);
        }
    }

    public static void saveToFile(Context context, VpnProfile profile) {
        // FileOutputStream replaces any earlier file of the same name. IO and JSON errors are
        // dropped, so the caller can't tell whether the write happened.
        try (OutputStream out = new FileOutputStream(file(context, profile.name))) {
            JSONObject json = new JSONObject();
            json.put("name", profile.name);
            json.put("uuid", profile.getUuid());
            // org.json's put with a null value removes the key, so a null username or password is
            // left out here and read back as null.
            json.put("username", profile.username);
            json.put("password", profile.password);
            json.put("config", profile.getConfig());
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException ignored) {
        }
    }

    public static void syncToRemote(Context context, VpnProfile profile) {
        // Stores the uuid, not the name. apply writes the preference in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(REMOTE_PROFILE, profile.getUuid()).apply();
    }

    /**
     * Returns null when the file is missing or unreadable.
     */
    public static VpnProfile loadByName(Context context, String name) {
        return read(file(context, name));
    }

    private static VpnProfile read(File file) {
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            // uuid and config are required, so a file missing either gives null. username and
            // password are optional.
            VpnProfile profile = new VpnProfile(json.getString("uuid"), json.getString("config"));
            profile.name = json.getString("name");
            profile.username = json.optString("username", null);
            profile.password = json.optString("password", null);
            return profile;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static File profileDir(Context context) {
        File dir = new File(context.getFilesDir(), "profiles");
        dir.mkdirs();
        return dir;
    }

    private static File file(Context context, String name) {
        try {
            // Encoding keeps any name as one file in the folder: "My VPN/2" becomes
            // "My+VPN%2F2.json".
            return new File(profileDir(context), URLEncoder.encode(name, "UTF-8") + ".json");
        } catch (IOException e) {
            // UTF-8 is always supported, so URLEncoder's UnsupportedEncodingException, an
            // IOException, is not expected here.
            throw new IllegalStateException(e);
        }
    }
}
