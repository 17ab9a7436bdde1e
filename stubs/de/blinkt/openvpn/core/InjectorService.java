// Stand-in for the engine's payload injector service (not served here). The injector's own
// protocol is not rebuilt: when started, it reads the tunnel settings the dashboard wrote, logs
// them, and tells its listener that the profile is ready to launch.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import unnamed.VpnSettings;

public class InjectorService extends Service {

    public interface Listener {
        void onLogLine(String line);

        void onProfileReady();
    }

    public class LocalBinder extends Binder {
        public InjectorService getService() {
            return InjectorService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private Listener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnSettings settings = VpnSettings.get(this);
        log("Injector: mode " + settings.getLevel() + ", server " + settings.getHost() + ":" + settings.getPort());
        if (listener != null) {
            listener.onProfileReady();
        }
        return START_NOT_STICKY;
    }

    public void stop() {
        log("Injector stopped");
        stopSelf();
    }

    private void log(String line) {
        StatusHelper.log(line);
        if (listener != null) {
            listener.onLogLine(line);
        }
    }
}
