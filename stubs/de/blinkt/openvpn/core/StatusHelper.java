// Stand-in for the embedded OpenVPN engine (not served here): its status bus. It turns the
// connection's states into updates for the screens, keeps the last status, the byte count
// history and the log lines, and tells the connect listeners when a tunnel is up or dropped.
package de.blinkt.openvpn.core;

import android.content.Context;

import com.keytunnel.vpn.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ConnectionState;

public class StatusHelper {

    public interface UpdateListener {
        void onUpdate();

        void onByteCountUpdate(long in, long out, long diffIn, long diffOut);
    }

    public interface ConnectListener {
        void onConnectListener();

        void onReconnect();
    }

    public static final Stats byteCountHistory = new Stats();

    private static final List<UpdateListener> updateListeners = new CopyOnWriteArrayList<>();
    private static final List<ConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    private static final List<String> logLines = new CopyOnWriteArrayList<>();
    private static int lastResid = R.string.state_noprocess;
    private static String lastMessage = "";
    private static String connectedProfileId;
    private static long lastIn, lastOut;
    static String username, password;

    private static final ConnectionState.Listener stateListener = (state, logmessage, resid, level, intent) -> {
        lastResid = resid;
        lastMessage = logmessage;
        log(state + (logmessage.isEmpty() ? "" : " " + logmessage));
        for (UpdateListener listener : updateListeners) {
            listener.onUpdate();
        }
    };

    public static void start(Context context) {
        ConnectionState.unregister(stateListener);
        ConnectionState.register(stateListener);
    }

    public static void register(UpdateListener listener) {
        if (!updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
        if (listener instanceof ConnectListener && !connectListeners.contains(listener)) {
            connectListeners.add((ConnectListener) listener);
        }
    }

    public static void unregister(UpdateListener listener) {
        updateListeners.remove(listener);
        connectListeners.remove(listener);
    }

    public static void setCredentials(String user, String pass) {
        username = user;
        password = pass;
    }

    public static String getLastStatus(Context context) {
        String status = context.getString(lastResid);
        return lastMessage.isEmpty() ? status : status + ": " + lastMessage;
    }

    public static String getConnectedProfileId() {
        return connectedProfileId;
    }

    static void setConnectedProfileId(String id) {
        connectedProfileId = id;
    }

    public static void updateByteCount(long in, long out) {
        long diffIn = in - lastIn;
        long diffOut = out - lastOut;
        lastIn = in;
        lastOut = out;
        byteCountHistory.add(in, out);
        for (UpdateListener listener : updateListeners) {
            listener.onByteCountUpdate(in, out, diffIn, diffOut);
        }
    }

    public static void notifyConnect() {
        for (ConnectListener listener : connectListeners) {
            listener.onConnectListener();
        }
    }

    public static void notifyReconnect() {
        for (ConnectListener listener : connectListeners) {
            listener.onReconnect();
        }
    }

    public static void log(String line) {
        logLines.add(line);
    }

    public static List<String> getLogLines() {
        return logLines;
    }
}
