/*
 * Drives connecting and disconnecting from the dashboard in modes picked by the stored payload's
 * level. Level 0 runs InjectorService, then LaunchVPN with its VPN consent, then OpenVPNService.
 * Level 6 asks for consent on Main itself and starts the tunnel with the payload's proxy values.
 * Levels 7 and 8 start UDPThread, whose outcome arrives from another thread. Robolectric only
 * records service starts, so each test takes the start intent from the queue and runs the service
 * by hand.
 */
package dev.prilavo.openvpn3;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.keytunnel.vpn.R;

import de.blinkt.openvpn.core.InjectorService;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.StatusHelper;

import dev.prilavo.openvpn3.vpn.UDPThread;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.ConnectionState;
import unnamed.ProfileRepository;
import unnamed.VpnSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectTest extends MainTestBase {

    private String status() {
        return ((TextView) main.findViewById(R.id.status)).getText().toString();
    }

    /** Runs the activity Main started last, as Android would, and returns the VPN start it made. */
    private Intent runLaunchVpn() {
        Intent launch = shadowOf(main).getNextStartedActivity();
        assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());
        // Only create is run; the consent request it makes is answered on the next line with
        // RESULT_OK.
        LaunchVPN launchVpn = Robolectric.buildActivity(LaunchVPN.class, launch).create().get();
        // The user allows the VPN in the system's dialog.
        shadowOf(launchVpn).receiveResult(shadowOf(launchVpn).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Returns null if LaunchVPN started no OpenVPNService.
        return startedService(OpenVPNService.class);
    }

    private void connectLevelZero() throws Exception {
        launch(0);
        click(R.id.connect);
        Intent start = startedService(InjectorService.class);
        // The recorded start is delivered by hand to the bound instance created in MainTestBase.
        injector.onStartCommand(start, 0, 1);
        idle(0);
        // The same OpenVPNService controller whose binder Main holds receives LaunchVPN's start
        // intent.
        vpn.withIntent(runLaunchVpn()).startCommand(0, 1);
        idle(0);
    }

    @Test
    public void connectRunsInjectorThenLaunchesTheProfileAndShowsItsStates() throws Exception {
        connectLevelZero();
        VpnSettings settings = VpnSettings.get(app);
        assertEquals(0, settings.getLevel());
        // "localhost" comes from the server list written by launch.
        assertEquals("localhost", settings.getHost());
        assertEquals(ProfileRepository.loadByName(app, key(-18415477661876L)).getUuid(), StatusHelper.getConnectedProfileId());
        assertEquals("CONNECTED", ConnectionState.getState());
        assertEquals(app.getString(R.string.state_connected), status());
        assertTrue(shown(R.id.disconnect));
        assertFalse(shown(R.id.connect));
    }

    @Test
    public void proxyModeAsksForVpnPermissionThenStartsTheTunnel() throws Exception {
        launch(6);
        click(R.id.connect);
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        // Level 6 asks for VPN consent on Main with request code 65 rather than going through
        // LaunchVPN.
        assertEquals(65, ask.requestCode);
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        Intent tunnel = startedService(OpenVPNService.class);
        // Both values come from the base64 proxy fields of MainTestBase.payload.
        assertEquals("proxy config", tunnel.getStringExtra(OpenVPNService.EXTRA_CONFIG));
        assertEquals("8080", tunnel.getStringExtra(OpenVPNService.EXTRA_PROXY_PORT));
        assertTrue(shown(R.id.disconnect));
    }

    @Test
    public void proxyModeStartsNoTunnelWhenTheVpnPermissionIsDenied() throws Exception {
        launch(6);
        click(R.id.connect);
        // With consent refused, the queue holds no tunnel start, so startedService returns null.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(startedService(OpenVPNService.class));
    }

    @Test
    public void profileThatCannotBeParsedIsNotLaunched() throws Exception {
        launch(0);
        click(R.id.connect);
        // Written after the click but before the injector runs, so the launch reads this <ca>
        // block that is never closed.
        VpnSettings.get(app).setProfileText("client\n<ca>\nCERT\n");
        injector.onStartCommand(startedService(InjectorService.class), 0, 1);
        idle(0);
        assertEquals("Missing </ca>", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void udpModeLaunchesTheProfileOnceTheTunnelIsUp() throws Exception {
        launch(7);
        click(R.id.connect);
        // UDPThread's start is also run by hand; its result arrives on another thread, hence
        // waitFor.
        Robolectric.buildService(UDPThread.class, startedService(UDPThread.class)).create().startCommand(0, 1);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LaunchVPN.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The port written is the server list's "1194".
        assertEquals("1194", VpnSettings.get(app).getPort());
    }

    @Test
    public void udpModeDisconnectsWhenTheServerCannotBeReached() throws Exception {
        launch(8);
        click(R.id.connect);
        assertTrue(shown(R.id.disconnect));
        // 70000 is above the highest port, 65535, so Java's socket address check rejects it with
        // the message checked below, and the dashboard returns to its connect button.
        new VpnSettings(app).setPort("70000");
        Robolectric.buildService(UDPThread.class, startedService(UDPThread.class)).create().startCommand(0, 1);
        waitFor(() -> shown(R.id.connect));
        assertTrue(StatusHelper.getLogLines().contains("UDP tunnel failed: port out of range:70000"));
    }

    @Test
    public void disconnectStopsInjectorAndTunnelsAndUnlocksControls() throws Exception {
        connectLevelZero();
        click(R.id.disconnect);
        assertEquals("NOPROCESS", ConnectionState.getState());
        assertTrue(shown(R.id.connect));
        assertTrue(main.findViewById(R.id.server_spin).isEnabled());
        // "Injector stopped" is the second-last log line, so exactly one more line is logged after
        // it.
        assertEquals("Injector stopped", StatusHelper.getLogLines().get(StatusHelper.getLogLines().size() - 2));
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void customTweakConnectionRunsTheInjectorWithTheTweaksMode() throws Exception {
        // A custom tweak with mode 3, written to the payloads file together with an empty second
        // list.
        JSONObject tweak = new JSONObject().put(key(-14421158076596L), "My tweak").put(key(-33946079404212L), 3).put(key(-34156532801716L), "remote");
        JSONObject payloads = new JSONObject().put(key(-187658663960756L), new JSONArray().put(tweak)).put(key(-187697318666420L), new JSONArray());
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), key(-187577059582132L)))) {
            out.write(payloads.toString().getBytes(StandardCharsets.UTF_8));
        }
        // With these three preferences set, connect uses the custom tweak's mode 3 instead of the
        // server list's level 0.
        prefs.edit().putBoolean(key(-18484197138612L), true).putBoolean(key(-19596593668276L), true).putBoolean(key(-194032395428020L), true).apply();
        launch(0);
        click(R.id.connect);
        assertNotNull(startedService(InjectorService.class));
        assertEquals(3, VpnSettings.get(app).getLevel());
    }
}
