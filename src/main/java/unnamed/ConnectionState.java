/*
 * Keeps the current connection state name and level in static fields that any thread can set. Each
 * change is passed on to every registered listener. getStateText maps a state name to its display
 * string, so the same name always shows the same text.
 */
package unnamed;

import android.content.Intent;

import com.keytunnel.vpn.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connection's state, shared by the tunnel services and the screens: every change reaches
 * each registered listener.
 */
public final class ConnectionState {

    public interface Listener {
        void onStateChanged(String state, String logmessage, int resid, ConnectionLevel level, Intent intent);
    }

    /**
     * Copy-on-write lets a listener register or unregister while a change is being sent. The loop
     * goes over the list as it was when the change began.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static String state = "NOPROCESS";
    private static ConnectionLevel level = ConnectionLevel.LEVEL_NOTCONNECTED;

    private ConnectionState() {
    }

    /**
     * Stores the new values before notifying, so a listener that calls getState or isActive
     * already sees them. The intent passed to listeners is always null.
     */
    public static void setState(String newState, String logmessage, int resid, ConnectionLevel newLevel) {
        state = newState;
        level = newLevel;
        for (Listener listener : listeners) {
            listener.onStateChanged(newState, logmessage, resid, newLevel, null);
        }
    }

    public static String getState() {
        return state;
    }

    public static boolean isActive() {
        // Every level except LEVEL_NOTCONNECTED counts as active, including
        // LEVEL_WAITING_FOR_USER_INPUT.
        return level != ConnectionLevel.LEVEL_NOTCONNECTED;
    }

    /**
     * Drops back to NOPROCESS and not connected, with an empty log message and the given string
     * for the error.
     */
    public static void showError(int resid) {
        setState("NOPROCESS", "", resid, ConnectionLevel.LEVEL_NOTCONNECTED);
    }

    /**
     * Any name not listed, NOPROCESS among them, gets state_noprocess.
     */
    public static int getStateText(String state) {
        switch (state) {
            case "CONNECTING":
                return R.string.state_connecting;
            case "WAIT":
                return R.string.state_wait;
            case "AUTH":
                return R.string.state_auth;
            case "GET_CONFIG":
                return R.string.state_get_config;
            case "ASSIGN_IP":
                return R.string.state_assign_ip;
            case "ADD_ROUTES":
                return R.string.state_add_routes;
            case "CONNECTED":
                return R.string.state_connected;
            default:
                return R.string.state_noprocess;
        }
    }

    /**
     * Nothing stops duplicates: a listener registered twice is called twice per change, and one
     * unregister removes only one of the copies.
     */
    public static void register(Listener listener) {
        listeners.add(listener);
    }

    public static void unregister(Listener listener) {
        listeners.remove(listener);
    }
}
