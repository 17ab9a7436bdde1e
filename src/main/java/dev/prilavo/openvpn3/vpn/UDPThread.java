package dev.prilavo.openvpn3.vpn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import de.blinkt.openvpn.core.StatusHelper;

import unnamed.VpnSettings;

/**
 * The UDP tunnel of modes 7 and 8: opens a UDP socket to the chosen server, then tells the
 * connect listeners that the tunnel is up, or that it dropped when the server can't be reached.
 * The server's own UDP protocol is not rebuilt here.
 */
public class UDPThread extends Service {

    private DatagramSocket socket;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnSettings settings = VpnSettings.get(this);
        String host = settings.getHost();
        String port = settings.getPort();
        new Thread(() -> {
            try {
                DatagramSocket udp = new DatagramSocket();
                udp.connect(new InetSocketAddress(host, Integer.parseInt(port)));
                socket = udp;
                StatusHelper.log("UDP tunnel to " + host + ":" + port);
                StatusHelper.notifyConnect();
            } catch (Exception e) {
                StatusHelper.log("UDP tunnel failed: " + e.getMessage());
                StatusHelper.notifyReconnect();
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (socket != null) {
            socket.close();
        }
        super.onDestroy();
    }
}
