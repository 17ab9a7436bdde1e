// Stand-in for the embedded OpenVPN engine's VPN service (not served here). A real tunnel needs
// the engine and a tun device that this host lacks, so the service only walks through the
// connection's states, reporting them through ConnectionState, and then reports the app's own
// byte counts through StatusHelper once a second. Its binder is an OpenVpnRemote.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.content.res.Resources;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.keytunnel.vpn.R;

import java.util.Locale;

import unnamed.ConnectionLevel;
import unnamed.ConnectionState;
import unnamed.StringCrypt;

/**
 * Unlike the engine's real service, which hands the config to an OpenVPN process and builds a tun
 * interface through VpnService.Builder, onStartCommand here only checks that the config text is
 * present and otherwise ignores it, then sets every state from CONNECTING to CONNECTED back to
 * back within that one call, so listeners see CONNECTED before it returns.
 */
public class OpenVPNService extends VpnService {

    public static final String START_SERVICE = StringCrypt.decode(-17814182240436L);
    public static final String EXTRA_CONFIG = "config";
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_PROFILE_ID = "profileId";
    public static final String EXTRA_PROXY_PORT = "proxyPort";

    private static long connectedSince;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable byteCounter = new Runnable() {
        @Override
        public void run() {
            int uid = Process.myUid();
            StatusHelper.updateByteCount(Math.max(0, TrafficStats.getUidRxBytes(uid)), Math.max(0, TrafficStats.getUidTxBytes(uid)));
            handler.postDelayed(this, 1000L);
        }
    };
    private final OpenVpnRemote.Stub binder = new OpenVpnRemote.Stub() {
        @Override
        public void stopVPN(boolean replaceConnection) {
            stopVpn();
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return START_SERVICE.equals(intent.getAction()) ? binder : super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getStringExtra(EXTRA_CONFIG) == null) {
            return START_NOT_STICKY;
        }
        handler.removeCallbacks(byteCounter);
        StatusHelper.setConnectedProfileId(intent.getStringExtra(EXTRA_PROFILE_ID));
        String user = intent.getStringExtra(EXTRA_USERNAME);
        String proxyPort = intent.getStringExtra(EXTRA_PROXY_PORT);
        ConnectionState.setState("CONNECTING", proxyPort == null ? "" : "proxy port " + proxyPort, R.string.state_connecting, ConnectionLevel.LEVEL_CONNECTING);
        ConnectionState.setState("WAIT", "", R.string.state_wait, ConnectionLevel.LEVEL_CONNECTING);
        ConnectionState.setState("AUTH", user != null ? user : StatusHelper.username, R.string.state_auth, ConnectionLevel.LEVEL_CONNECTING);
        ConnectionState.setState("GET_CONFIG", "", R.string.state_get_config, ConnectionLevel.LEVEL_CONNECTING);
        ConnectionState.setState("ASSIGN_IP", "", R.string.state_assign_ip, ConnectionLevel.LEVEL_CONNECTING);
        ConnectionState.setState("ADD_ROUTES", "", R.string.state_add_routes, ConnectionLevel.LEVEL_CONNECTING);
        connectedSince = SystemClock.elapsedRealtime();
        ConnectionState.setState("CONNECTED", "", R.string.state_connected, ConnectionLevel.LEVEL_CONNECTED);
        byteCounter.run();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopVpn();
        super.onDestroy();
    }

    private void stopVpn() {
        handler.removeCallbacks(byteCounter);
        if (connectedSince != 0) {
            connectedSince = 0;
            ConnectionState.setState("NOPROCESS", "", R.string.state_noprocess, ConnectionLevel.LEVEL_NOTCONNECTED);
        }
    }

    public static String formatBytes(long bytes, boolean speed, Resources res) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        String text = unit == 0 ? bytes + " B" : String.format(Locale.US, "%.1f %s", value, units[unit]);
        return speed ? text + "/s" : text;
    }

    public static String getStatusLine() {
        if (connectedSince == 0) {
            return "";
        }
        long seconds = (SystemClock.elapsedRealtime() - connectedSince) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
