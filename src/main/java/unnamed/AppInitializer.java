package unnamed;

import android.content.Context;

/**
 * Sets up what the program shares once its first screen exists, and tells that screen.
 */
public final class AppInitializer {

    public interface Listener {
        void onStatusMessage(String message);
    }

    private AppInitializer() {
    }

    public static <T extends Context & Listener> void init(T host) {
        AppContainer.init(host);
        host.onStatusMessage("Ready");
    }
}
