/*
 * Holds one shared Session over the default shared preferences. init builds the holder and get
 * returns it. Session reads the saved username and password on each call, so it always reflects
 * the current preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds what the whole program shares: the user's session, whose credentials are the ones the
 * dashboard saves when it connects.
 */
public final class AppContainer {

    /**
     * Stays null until init runs, and get returns null before that.
     */
    private static AppContainer instance;
    private final Session session;

    private AppContainer(Context context) {
        session = new Session(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Package-private, so only code in this package can build the holder. It keeps the application
     * context, so no activity is retained.
     */
    static void init(Context context) {
        instance = new AppContainer(context.getApplicationContext());
    }

    public static AppContainer get() {
        return instance;
    }

    public Session getSession() {
        return session;
    }

    public static final class Session {
        private final SharedPreferences prefs;

        Session(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String getUsername() {
            // Returns an empty string, never null, when nothing is saved.
            return prefs.getString(StringCrypt.decode(-18522851844276L), "");
        }

        public String getPassword() {
            return prefs.getString(StringCrypt.decode(-18570096484532L), "");
        }
    }
}
