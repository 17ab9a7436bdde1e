package dev.prilavo.openvpn3.vpn;

import android.content.Context;
import android.content.Intent;

import com.keytunnel.vpn.R;

import unnamed.ConnectionLevel;
import unnamed.ConnectionState;
import unnamed.VpnSettings;

/**
 * The DNS tunnel. Its server and protocol are not available here, so starting it, when the
 * settings enable it, only records its status and tells the screen that started it.
 */
public final class SocksDNSService {

    public interface DnsServiceListener {
        void onStateUpdated(String state, String logmessage, int resid, ConnectionLevel level, Intent intent);
    }

    private static String dnsStatus = "";

    private SocksDNSService() {
    }

    public static void start(Context context) {
        VpnSettings settings = VpnSettings.get(context);
        if (!settings.isDnsEnabled()) {
            return;
        }
        dnsStatus = "DNS tunnel via " + settings.getHost();
        if (context instanceof DnsServiceListener) {
            ((DnsServiceListener) context).onStateUpdated(ConnectionState.getState(), dnsStatus, R.string.state_connecting, ConnectionLevel.LEVEL_CONNECTING, null);
        }
    }

    public static String getDnsStatus() {
        return dnsStatus;
    }
}
