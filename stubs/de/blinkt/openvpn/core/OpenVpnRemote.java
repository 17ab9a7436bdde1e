// Stand-in for the embedded OpenVPN engine (not served here): the VPN service's binder interface,
// through which the dashboard stops the VPN.
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface OpenVpnRemote {

    void stopVPN(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements OpenVpnRemote {
        public static OpenVpnRemote asInterface(IBinder binder) {
            return binder instanceof OpenVpnRemote ? (OpenVpnRemote) binder : null;
        }
    }
}
