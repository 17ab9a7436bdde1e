package unnamed;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Starts and stops the VPN service for the proxy tunnel, with the proxy settings the dashboard
 * wrote.
 */
public final class TunnelHelper {

    private TunnelHelper() {
    }

    public static void start(Context context) {
        VpnSettings settings = VpnSettings.get(context);
        context.startService(new Intent(context, OpenVPNService.class)
                .putExtra(OpenVPNService.EXTRA_CONFIG, settings.getProxyConfig())
                .putExtra(OpenVPNService.EXTRA_PROXY_PORT, settings.getProxyPort()));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, OpenVPNService.class));
    }
}
