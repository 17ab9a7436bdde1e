/*
 * Checks that tunnel state, byte counts, graphs, log lines, the time limit and DNS tunnel status
 * reach the dashboard. Tests start the VPN service through the base class or feed StatusHelper
 * directly, then read views by id after idling.
 */
package dev.prilavo.openvpn3;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.keytunnel.vpn.R;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.StatusHelper;

import org.junit.Test;

import unnamed.VpnSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StatusTest extends MainTestBase {

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void runVpn() {
        // Starts the service with flags 0 and start id 1, and a config naming localhost port 1194.
        // The next test expects the dashboard to show the connected state afterwards.
        vpn.withIntent(new Intent(app, OpenVPNService.class).putExtra(OpenVPNService.EXTRA_CONFIG, "remote localhost 1194")).startCommand(0, 1);
        idle(0);
    }

    @Test
    public void statesByteCountsAndLogLinesReachTheDashboard() throws Exception {
        launch(0);
        runVpn();
        assertEquals(app.getString(R.string.state_connected), text(R.id.status));
        // Worked example: 2048 bytes in and 1024 out show as "2.0 KB" and "1.0 KB". The speeds
        // show the same amounts per second, and the duration is still zero.
        StatusHelper.updateByteCount(2048, 1024);
        idle(0);
        assertEquals("2.0 KB", text(R.id.bytes_in));
        assertEquals("1.0 KB", text(R.id.bytes_out));
        assertEquals("In 2.0 KB (2.0 KB/s) Out 1.0 KB (1.0 KB/s)", text(R.id.speedStatus));
        assertEquals("00:00:00", text(R.id.duration));
        ListView graph = main.findViewById(R.id.graph_listview);
        assertEquals(View.VISIBLE, graph.getVisibility());
        View row = graph.getAdapter().getView(0, null, graph);
        // Each graph row's chart must hold exactly two data sets after the first byte count.
        assertEquals(2, ((LineChart) row.findViewById(R.id.chart)).getData().getDataSetCount());
        main.onLogLine("Injector: handshake");
        idle(0);
        assertEquals("Injector: handshake", text(R.id.status));
        // A log line replaces the status text and turns it red.
        assertEquals(main.getResources().getColor(R.color.red), ((TextView) main.findViewById(R.id.status)).getCurrentTextColor());
    }

    @Test
    public void logScaleBoxIsSavedWithTheActivity() throws Exception {
        launch(0);
        click(R.id.useLogScale);
        assertTrue(main.logScale);
        // The box is kept in the activity's own preferences from getPreferences, not in the prefs
        // field.
        assertTrue(main.getPreferences(Context.MODE_PRIVATE).getBoolean(key(-7879922884788L), false));
    }

    @Test
    public void timeLimitCountsDownSavesEachTickAndDisconnectsAtZero() throws Exception {
        launch(0);
        click(R.id.connect);
        assertTrue(shown(R.id.disconnect));
        // With a 3000 ms limit, after 1000 ms the saved remainder must lie strictly between 0 and
        // 3000. After 3000 ms more, the connect button shows again, meaning the timer disconnected
        // at zero.
        Main.startTunnelTimer(3000);
        idle(1000);
        long left = prefs.getLong(key(-16409727934644L), 0);
        assertTrue(left > 0 && left < 3000);
        assertEquals(key(-16439792705716L), text(R.id.timeLeft));
        idle(3000);
        assertTrue(shown(R.id.connect));
    }

    @Test
    public void dnsTunnelStartsWhenEnabledAndShowsItsStatus() throws Exception {
        // DNS is switched on in "vpn_settings" and the host is set before launch. A zero byte
        // count update then puts the DNS tunnel line into the duration view.
        app.getSharedPreferences("vpn_settings", Context.MODE_PRIVATE).edit().putBoolean("dnsEnabled", true).apply();
        new VpnSettings(app).setHost("dns.example");
        launch(0);
        StatusHelper.updateByteCount(0, 0);
        idle(0);
        assertEquals("DNS tunnel via dns.example", text(R.id.duration));
    }
}
