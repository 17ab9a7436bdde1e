/*
 * Tests ConnectionState's static listener registry, its active flag and its mapping from state
 * names to string resources. The state is static and shared across tests. tearDown therefore
 * unregisters the listener and calls showError, which leaves the state at NOPROCESS, so each test
 * starts from not running.
 */
package unnamed;

import android.content.Intent;

import com.keytunnel.vpn.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectionStateTest {

    private final List<String> seen = new ArrayList<>();
    /**
     * Records only the state and message as "state/message", ignoring the resource id, level and
     * intent.
     */
    private final ConnectionState.Listener listener = (String state, String message, int resid, ConnectionLevel level, Intent intent) -> seen.add(state + "/" + message);

    @After
    public void tearDown() {
        ConnectionState.unregister(listener);
        ConnectionState.showError(R.string.state_noprocess);
    }

    @Test
    public void everyChangeReachesRegisteredListenersOnly() {
        ConnectionState.register(listener);
        ConnectionState.setState("WAIT", "server", R.string.state_wait, ConnectionLevel.LEVEL_CONNECTING);
        ConnectionState.unregister(listener);
        // This change reaches no listener once unregistered, yet it still becomes the current
        // state.
        ConnectionState.setState("AUTH", "", R.string.state_auth, ConnectionLevel.LEVEL_CONNECTING);
        assertEquals(List.of("WAIT/server"), seen);
        assertEquals("AUTH", ConnectionState.getState());
    }

    @Test
    public void activeUntilNotConnectedAndAnErrorEndsIt() {
        // A state waiting for user input counts as active. showError ends that and sets NOPROCESS.
        ConnectionState.setState("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission, ConnectionLevel.LEVEL_WAITING_FOR_USER_INPUT);
        assertTrue(ConnectionState.isActive());
        ConnectionState.showError(R.string.no_vpn_support_image);
        assertFalse(ConnectionState.isActive());
        assertEquals("NOPROCESS", ConnectionState.getState());
    }

    @Test
    public void stateTextsFollowTheStateAndUnknownStatesReadAsNotRunning() {
        assertEquals(R.string.state_connected, ConnectionState.getStateText("CONNECTED"));
        assertEquals(R.string.state_get_config, ConnectionState.getStateText("GET_CONFIG"));
        // A string that names no known state maps to the not-running text.
        assertEquals(R.string.state_noprocess, ConnectionState.getStateText("-197446894428340"));
    }
}
