/*
 * Runs the main screen of a VPN client. It turns the selected server and payload entries into
 * connection settings and profile text, starts one of several tunnel services, and mirrors
 * connection state, traffic, progress and a remaining-time countdown in the views. Server and
 * payload lists come from a Base64 JSON document in app storage, which a remote download or a
 * picked file can replace; user-made custom networks live in a separate JSON file edited through
 * add, edit and delete dialogs. A connect click goes to startConnection or startCustomConnection,
 * which fill VpnSettings and start InjectorService or UDPThread, or request VPN consent first.
 * Callbacks from StatusHelper, ConnectionState and InjectorService then post UI updates to the
 * main thread. The static timer, prefs and button fields are shared with the static timer helpers,
 * so onCreate and setupViews must assign them before any countdown starts.
 */
package dev.prilavo.openvpn3;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.keytunnel.vpn.R;
import com.onesignal.OneSignal;

import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.InjectorService;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVpnRemote;
import de.blinkt.openvpn.core.StatusHelper;
import de.blinkt.openvpn.core.Stats;

import dev.prilavo.openvpn3.activities.ConfigConverter;
import dev.prilavo.openvpn3.activities.LogWindow;
import dev.prilavo.openvpn3.views.CircleProgressBar;
import dev.prilavo.openvpn3.views.SwitchButton;
import dev.prilavo.openvpn3.vpn.SocksDNSService;
import dev.prilavo.openvpn3.vpn.UDPThread;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppContainer;
import unnamed.AppInitializer;
import unnamed.BaseActivity;
import unnamed.Base64Codec;
import unnamed.ConnectionLevel;
import unnamed.ConnectionState;
import unnamed.CrashHandler;
import unnamed.DialogFactory;
import unnamed.FileChooserDialog;
import unnamed.NetworkAdapter;
import unnamed.PayloadAdapter;
import unnamed.ProfileRepository;
import unnamed.SecurityChecker;
import unnamed.ServerAdapter;
import unnamed.ServerEntry;
import unnamed.ServerLoader;
import unnamed.StringCrypt;
import unnamed.TelemetryReporter;
import unnamed.TunnelHelper;
import unnamed.VpnProfile;
import unnamed.VpnSettings;

/**
 * The activity implements several listener interfaces so the status helpers and bound services can
 * call straight into it. Most callbacks may arrive off the main thread, so each one that touches
 * views wraps its work in runOnUiThread; onProfileReady is the exception and runs on its caller's
 * thread.
 */
public class Main extends BaseActivity implements View.OnClickListener, StatusHelper.UpdateListener, StatusHelper.ConnectListener, InjectorService.Listener, AppInitializer.Listener, ConnectionState.Listener, SocksDNSService.DnsServiceListener {

    /**
     * Static so the static startTunnelTimer and stopTunnelTimer can reach it without an instance;
     * stopTunnelTimer cancels whichever countdown was assigned here last.
     */
    public static CountDownTimer tunnelTimer;
    /**
     * Assigned in setupViews; the countdown's onTick writes the formatted remaining time into it,
     * so setupViews must run before startTunnelTimer.
     */
    public static TextView timeLeftView;
    /**
     * Assigned in setupViews; other code calls callOnClick on it to run the full disconnect path,
     * from the timer's onFinish, expiry statuses, onReconnect and the exit dialog.
     */
    public static Button disconnectButton;
    /**
     * Default shared preferences, assigned in onCreate; the static countdown saves the remaining
     * milliseconds here on every tick, and onResume reads them back for display.
     */
    public static SharedPreferences prefs;
    public static final String appSettingsKey = StringCrypt.decode(-199087571935412L);
    public static final String unusedKeyOne = StringCrypt.decode(-199139111542964L);
    public static final String unusedKeyTwo = StringCrypt.decode(-199216420954292L);
    /**
     * Ad unit passed to InterstitialAd.load in loadInterstitialAd.
     */
    public static String interstitialAdUnitId = StringCrypt.decode(-199375334744244L);
    /**
     * Static flag set when onStateChanged sees an expiry status and cleared on each connect click;
     * the terminal branches of onStateChanged read it to choose expiry text instead of the plain
     * disconnected text.
     */
    public static boolean expired = false;

    /**
     * Shows either the DNS service status or the OpenVPN status line, chosen on every byte-count
     * update by settings.isDnsEnabled.
     */
    public TextView durationView;
    public ListView graphListView;
    public GraphAdapter graphAdapter;
    public int dataOutColor, dataInColor, graphFillColor;
    public TextView speedStatusView;
    /**
     * Mirrors the log-scale checkbox; setupGraph loads it from the activity's own preferences and
     * the checkbox listener stores it back.
     */
    public boolean logScale;
    /**
     * Created at the end of setupGraph; refreshRunnable reposts itself on it every second while a
     * session is in progress, and onDestroy removes it.
     */
    public Handler handler;
    public TextView ipView;
    public EditText usernameField, passwordField;
    public Button connectButton;
    /**
     * Credentials start from decoded constants; the connect click requires both to be non-empty,
     * and they are substituted into proxy configs, stored on imported profiles and passed to
     * LaunchVPN as extras.
     */
    public String vpnUser = StringCrypt.decode(-17577959039156L);
    public String vpnPass = StringCrypt.decode(-17616613744820L);
    /**
     * Latest status text from StatusHelper; onStateChanged matches substrings of it to choose
     * text, colour, progress and whether to stop.
     */
    public String lastStatus;
    /**
     * Request code that onActivityResult uses to reload a named profile returned by another
     * activity.
     */
    public int profileRequestCode = 92;
    /**
     * Holds a loaded interstitial only until showInterstitialAd displays it and clears it, so each
     * loaded ad is shown once.
     */
    public InterstitialAd interstitialAd;

    /**
     * False while the 60-second cooldown after a reward runs; the watch button then shows
     * adSecondsLeft in a toast instead of the ad.
     */
    public boolean canWatchAd = true;
    public long adSecondsLeft = 0L;
    public RewardedAd rewardedAd;
    public CountDownTimer adCountdownTimer;
    /**
     * Backing list of the custom network spinner; loadCustomNetworks clears and refills it in
     * place so networkAdapter keeps the same list.
     */
    public List<JSONObject> networkList;
    public NetworkAdapter networkAdapter;
    public Spinner serverSpinner;
    public Spinner payloadSpinner;
    /**
     * Fresh lists are created on each setupSpinners call, and the adapters are rebuilt with them,
     * so stale adapters are not reused.
     */
    public ArrayList<JSONObject> serverList;
    public ArrayList<JSONObject> payloadList;
    public ServerAdapter serverAdapter;
    public PayloadAdapter payloadAdapter;
    /**
     * Set true on a successful connect click and false on disconnect.
     */
    public Boolean connected = Boolean.FALSE;
    public Spinner customNetworkSpinner;
    public ImageView addTweakButton, editTweakButton, deleteTweakButton;
    public Switch customTweaksSwitch;
    public AppUpdateManager appUpdateManager;
    public ReviewManager reviewManager;
    public ReviewInfo reviewInfo;
    public AdView bannerAdView;
    /**
     * Created in onCreate and read by onByteCountUpdate; other methods obtain their own
     * VpnSettings through VpnSettings.get or a new instance, so this field is not the only handle
     * on the settings.
     */
    public VpnSettings settings;
    /**
     * One editor kept for the activity's life; spinner listeners and initDefaultPrefs commit
     * through it, while most other code opens a new editor with prefs.edit().
     */
    public SharedPreferences.Editor prefsEditor;
    public InjectorService injectorService;
    /**
     * Rebuilt by refreshProfiles from the profile repository; onActivityResult appends profiles
     * returned by the config converter.
     */
    public ArrayAdapter<VpnProfile> customProfileAdapter;

    /**
     * Status messages from the injector are ignored; the method exists only to satisfy
     * InjectorService.Listener.
     */
    @Override
    public void onStatusMessage(String message) {
    }

    /**
     * Set true by onStateChanged when the session ends on a terminal or reward-related status.
     */
    public boolean adRewardPending = false;

    /**
     * Called when the injector reports a connection; everything runs on the main thread because it
     * touches views.
     */
    @Override
    public void onConnectListener() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Silent refresh, so no dialog appears; a newer server document only replaces the
                // spinners.
                updateServers(true);
                refreshBanner();
                // A fresh VpnSettings is read so the level written by the connect method is seen;
                // levels 7 and 8 are the UDP tunnels started through UDPThread, and for them the
                // profile text saved in settings is imported and launched via onProfileReady.
                VpnSettings settings = new VpnSettings(Main.this);
                if (settings.getLevel() == 8 || settings.getLevel() == 7) {
                    onProfileReady();
                }
            }
        });
    }

    /**
     * Reacting to a reconnect request: controls are locked first so nothing can be changed while
     * the tunnel is torn down.
     */
    @Override
    public void onReconnect() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lockControls();
                // Stops the helper tunnel and UDPThread and resets the progress from a fixed
                // message.
                stopTunnel();
                VpnSettings settings = new VpnSettings(Main.this);
                if (settings.getLevel() == 8 || settings.getLevel() == 7) {
                    // For the UDP levels the whole disconnect path runs too, which also stops the
                    // injector, asks the remote VPN service to stop and unlocks controls.
                    disconnectButton.callOnClick();
                }
            }
        });
    }

    /**
     * Receives cumulative and per-interval byte counts; the strings are formatted on the calling
     * thread and only the view updates are posted to the main thread.
     */
    @Override
    public void onByteCountUpdate(long totalBytesIn, long totalBytesOut, long currentBytesIn, long currentBytesOut) {
        // Resources and the formatted strings are captured as finals so the posted Runnable can
        // use them after this method returns.
        final Resources res = getResources();
        // The combined line shows total and current values for both directions; the current values
        // are formatted with the second argument true, the totals with false.
        final String statusLine = String.format(getString(R.string.statusline_bytecount), OpenVPNService.formatBytes(totalBytesIn, false, res), OpenVPNService.formatBytes(currentBytesIn, true, res), OpenVPNService.formatBytes(totalBytesOut, false, res), OpenVPNService.formatBytes(currentBytesOut, true, res));
        final String inBytes = String.format(getString(R.string.statusline_single_bytecount), OpenVPNService.formatBytes(totalBytesIn, false, res));
        final String outBytes = String.format(getString(R.string.statusline_single_bytecount), OpenVPNService.formatBytes(totalBytesOut, false, res));
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView in = Main.this.findViewById(R.id.bytes_in);
                in.setText(inBytes);
                TextView out = Main.this.findViewById(R.id.bytes_out);
                out.setText(outBytes);
                // When the DNS tunnel setting is on, its status replaces the OpenVPN status line
                // in the duration view.
                if (settings.isDnsEnabled()) {
                    durationView.setText(SocksDNSService.getDnsStatus());
                } else {
                    durationView.setText(OpenVPNService.getStatusLine());
                }
                speedStatusView.setText(statusLine);
            }
        });
    }

    /**
     * Posted to the main thread; each update first pushes the current session username and
     * password into StatusHelper, then syncs the views with ConnectionState.
     */
    @Override
    public void onUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StatusHelper.setCredentials(AppContainer.get().getSession().getUsername(), AppContainer.get().getSession().getPassword());
                String state = ConnectionState.getState();

                TextView status = findViewById(R.id.status);
                // For every state except the one matched here, controls follow
                // ConnectionState.isActive: locked while active, unlocked otherwise; the matched
                // state leaves them as they are.
                if (!StringCrypt.decode(-15507784802484L).equals(state)) {
                    if (!ConnectionState.isActive()) {
                        unlockControls();
                    } else {
                        lockControls();
                    }
                }
                // One state gets a fixed status text; the others get a second fixed text or the
                // localized text that ConnectionState maps for the state.
                if (ConnectionState.getState().equals(StringCrypt.decode(-15546439508148L))) {
                    setStatusText(StringCrypt.decode(-15589389181108L));
                } else {
                    if (StringCrypt.decode(-15645223755956L).equals(state)) {
                        setStatusText(StringCrypt.decode(-15701058330804L));
                    } else {
                        status.setText(ConnectionState.getStateText(ConnectionState.getState()));
                    }
                    // For the matched state the progress ring is advanced as if the fixed message
                    // had appeared in the log.
                    if (StringCrypt.decode(-15756892905652L).equals(state)) {
                        updateProgressFromLog(StringCrypt.decode(-15799842578612L));
                    }
                }
                // Forces the single graph row to rebuild its chart from the latest byte history.
                graphAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Null-safe cancel; no remaining time is saved here because each tick has already stored it.
     */
    public static void stopTunnelTimer() {
        if (tunnelTimer != null) {
            tunnelTimer.cancel();
        }
    }

    /**
     * Runs a one-second countdown of the given length. Callers cast a long preference to int, so
     * values above Integer.MAX_VALUE milliseconds (about 24.8 days) wrap; the 86,400,000 ms
     * default is 24 hours and fits.
     */
    public static void startTunnelTimer(int millis) {
        (tunnelTimer = new CountDownTimer(millis, 1000L) {
            // When time runs out, the disconnect button's click handler stops the tunnel and
            // unlocks the controls.
            @Override
            public void onFinish() {
                disconnectButton.callOnClick();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Saving on every tick lets a later connect or onResume continue from the last
                // stored value rather than restarting the full duration.
                prefs.edit().putLong(StringCrypt.decode(-16409727934644L), millisUntilFinished).apply();
                TimeUnit unit = TimeUnit.MILLISECONDS;
                // Splits the remainder into clock parts by subtracting the whole larger units: for
                // 3,725,000 ms, hours is 1, minutes is 62 minus 60 = 2, and seconds is 3,725 minus
                // 3,720 = 5.
                long hour = unit.toHours(millisUntilFinished);
                long minutes = unit.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(unit.toHours(millisUntilFinished));
                long seconds = unit.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(unit.toMinutes(millisUntilFinished));
                // The three parts are formatted with a pattern string from StringCrypt.
                timeLeftView.setText(String.format(StringCrypt.decode(-16439792705716L), hour, minutes, seconds));
            }
        }).start();
    }

    /**
     * The callback's arguments are not used; updateConnectionStatus reads the current state from
     * ConnectionState on the main thread.
     */
    @Override
    public void onStateUpdated(String state, String logmessage, int resid, ConnectionLevel level, Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateConnectionStatus();
            }
        });
    }

    /**
     * Drives most of the status display from the latest status text. Nothing happens until the
     * repository holds the profile with the decoded name; after that the branch depends on whether
     * that profile is the one StatusHelper reports as connected.
     */
    @Override
    public void onStateChanged(String state, String logmessage, int resid, ConnectionLevel level, Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the text once so every substring test below sees the same value.
                lastStatus = StatusHelper.getLastStatus(Main.this);
                TextView status = findViewById(R.id.status);
                // getProfile returns null before any profile has been imported, and then the whole
                // update is skipped.
                if (getProfileRepository().getProfile(StringCrypt.decode(-5620770087092L)) != null) {
                    TextView expiryView;
                    long expiryKey;
                    // Compares the stored profile's UUID with the connected profile id, so status
                    // for another profile falls to the else branch, which resets progress.
                    if (getProfileRepository().getProfile(StringCrypt.decode(-5655129825460L)).getUuid().equals(StatusHelper.getConnectedProfileId())) {
                        // A status containing this marker means the session is up: the countdown
                        // resumes from the saved remaining time (default 24 hours), an
                        // interstitial is loaded and shown once ready, and both labels turn green
                        // or accent.
                        if (lastStatus.contains(StringCrypt.decode(-5689489563828L))) {
                            startTunnelTimer((int) prefs.getLong(StringCrypt.decode(-5732439236788L), 86400000L));
                            loadInterstitialAd();
                            status.setText(StringCrypt.decode(-5762504007860L));
                            TextView vpnStatus = findViewById(R.id.vpnstatus);
                            vpnStatus.setText(StringCrypt.decode(-5805453680820L));
                            vpnStatus.setTextColor(getResources().getColor(R.color.accent));
                            status.setTextColor(getResources().getColor(R.color.green));
                        } else {
                            // Any other status stops the countdown and turns both labels red; the
                            // status text is chosen from two fixed replacements, the raw status,
                            // or a third fixed text.
                            stopTunnelTimer();
                            TextView vpnStatus = findViewById(R.id.vpnstatus);
                            vpnStatus.setText(StringCrypt.decode(-5848403353780L));
                            vpnStatus.setTextColor(getResources().getColor(R.color.red));
                            status.setTextColor(getResources().getColor(R.color.red));
                            String text;
                            if (lastStatus.contains(StringCrypt.decode(-5895647994036L))) {
                                text = StringCrypt.decode(-5938597666996L);
                            } else if (lastStatus.contains(StringCrypt.decode(-6020202045620L))) {
                                text = StringCrypt.decode(-6063151718580L);
                            } else if (!lastStatus.contains(StringCrypt.decode(-6183410802868L))) {
                                // Statuses matching none of the tested markers are shown verbatim.
                                text = lastStatus;
                            } else {
                                text = StringCrypt.decode(-6217770541236L);
                            }
                            status.setText(text);
                        }
                        // After the text is chosen, the colour is chosen separately: green for one
                        // marker, red for three others, and otherwise a random one of two colours.
                        if (lastStatus.contains(StringCrypt.decode(-6316554789044L))) {
                            status.setTextColor(getResources().getColor(R.color.green));
                        } else if (!lastStatus.contains(StringCrypt.decode(-6359504462004L))
                                && !lastStatus.contains(StringCrypt.decode(-6406749102260L))
                                && !lastStatus.contains(StringCrypt.decode(-6488353480884L))) {
                            // nextInt(2) yields 0 or 1; 1 gives sky blue and 0 gives yellow.
                            int nextInt = new Random().nextInt(2);
                            int color = nextInt == 1 ? getResources().getColor(R.color.skyblue) : Color.YELLOW;
                            status.setTextColor(nextInt == 2 ? getResources().getColor(R.color.skyblue) : color);
                        } else {
                            status.setTextColor(getResources().getColor(R.color.red));
                        }
                        // The resource id of the state maps to fixed progress steps: waiting 30,
                        // auth 50, config 70, assign IP 80, routes 90 and connected 100; the tests
                        // are independent, but one state id matches at most one.
                        if (resid == R.string.state_wait) {
                            setConnectionProgress(30.0F, false);
                        }
                        if (resid == R.string.state_auth) {
                            setConnectionProgress(50.0F, false);
                        }
                        if (resid == R.string.state_get_config) {
                            setConnectionProgress(70.0F, false);
                        }
                        if (resid == R.string.state_assign_ip) {
                            setConnectionProgress(80.0F, false);
                        }
                        if (resid == R.string.state_add_routes) {
                            setConnectionProgress(90.0F, false);
                        }
                        // On the connected state the ring turns green at 100, servers are
                        // refreshed silently and a toast confirms.
                        if (resid == R.string.state_connected) {
                            setConnectionProgress(100.0F, true);
                            updateServers(true);
                            refreshBanner();
                            Toast.makeText(Main.this, StringCrypt.decode(-6595727663284L), Toast.LENGTH_SHORT).show();
                        }
                        // Either of two expiry markers resets progress, disconnects through the
                        // button handler and sets expired, so the terminal branch below shows
                        // expiry text as well.
                        if (lastStatus.contains(StringCrypt.decode(-6642972303540L))
                                || lastStatus.contains(StringCrypt.decode(-6758936420532L))) {
                            setConnectionProgress(0.0F, false);
                            Toast.makeText(Main.this, StringCrypt.decode(-6814770995380L), Toast.LENGTH_SHORT).show();
                            disconnectButton.callOnClick();
                            status.setText(StringCrypt.decode(-6960799883444L));
                            status.setTextColor(getResources().getColor(R.color.red));
                            expired = true;
                            ((TextView) findViewById(R.id.showExpiryDate)).setText(StringCrypt.decode(-7029519360180L));
                        }
                        // This marker also forces a disconnect and marks a reward as pending.
                        if (lastStatus.contains(StringCrypt.decode(-7098238836916L))) {
                            setConnectionProgress(0.0F, false);
                            adRewardPending = true;
                            disconnectButton.callOnClick();
                        }
                        // While none of the three terminal markers is present, the graph refresh
                        // is scheduled one second ahead and controls stay locked; returning here
                        // skips the terminal handling.
                        if (!lastStatus.contains(StringCrypt.decode(-7179843215540L))
                                && !lastStatus.contains(StringCrypt.decode(-7227087855796L))
                                && !lastStatus.contains(StringCrypt.decode(-7308692234420L))) {
                            handler.postDelayed(refreshRunnable, 1000L);
                            lockControls();
                            return;
                        }
                        // Terminal status: progress is cleared, controls unlocked and the refresh
                        // loop removed from the handler.
                        adRewardPending = true;
                        setConnectionProgress(0.0F, false);
                        unlockControls();
                        status.setText(StringCrypt.decode(-7416066416820L));
                        handler.removeCallbacks(refreshRunnable);
                        // Without an earlier expiry, the plain stopped text set above stays.
                        if (!expired) {
                            return;
                        }
                        status.setText(StringCrypt.decode(-7471900991668L));
                        status.setTextColor(getResources().getColor(R.color.red));
                        expiryView = findViewById(R.id.showExpiryDate);
                        // Holds the key of the expiry text so both branches share the single
                        // setText after the if.
                        expiryKey = -7540620468404L;
                    } else {
                        // The stored profile is not the connected one, so progress is reset and a
                        // stopped text is shown.
                        setConnectionProgress(0.0F, false);
                        status.setText(StringCrypt.decode(-7609339945140L));
                        if (!expired) {
                            return;
                        }
                        status.setText(StringCrypt.decode(-7665174519988L));
                        status.setTextColor(getResources().getColor(R.color.red));
                        expiryView = findViewById(R.id.showExpiryDate);
                        expiryKey = -7733893996724L;
                    }
                    // Shared tail of both expiry paths: writes the expiry text selected by
                    // expiryKey.
                    expiryView.setText(StringCrypt.decode(expiryKey));
                }
            }
        });
    }

    /**
     * Each log line becomes the status text, green if it contains the marker tested in
     * setStatusText, and may advance the progress ring.
     */
    @Override
    public void onLogLine(final String logstr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setStatusText(logstr);
                updateProgressFromLog(logstr);
                // Lines containing this marker are also shown as a toast.
                if (logstr.contains(StringCrypt.decode(-15404705587380L))) {
                    showToast(logstr);
                }
            }
        });
    }

    /**
     * Parses the profile text saved by the connect methods and launches it; importProfile returns
     * null and shows a toast when parsing fails, in which case nothing is launched.
     */
    @Override
    public void onProfileReady() {
        // getBytes uses the platform default charset, and the parser reads it back with the
        // default charset as well.
        VpnProfile profile = importProfile(VpnSettings.get(this).getProfileText().getBytes());
        if (profile != null) {
            launchVpn(profile);
        }
    }

    /**
     * Returns the first non-loopback address of the requested family, scanning interfaces and
     * their addresses in enumeration order.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            // Any exception, including a null interface enumeration passed to Collections.list,
            // ends the scan and falls through to the default text.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // A colon only appears in IPv6 text, so its absence marks IPv4.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            // Only reached when IPv6 was requested; the first IPv6 address found
                            // is returned.
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // For "fe80::1%wlan0" the delimiter sits at index 7, giving
                                // "FE80::1"; without a zone the whole text is uppercased.
                                return (delim < 0) ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }
        // Fallback text when no matching address exists or the scan throws.
        return StringCrypt.decode(-18746190143668L);
    }

    /**
     * A field rather than a local so the file chooser callback can fill it; the add and edit
     * dialogs each reassign it to their own inflated view.
     */
    public EditText tweakEditText;

    /**
     * Builds the add-network form: the mode spinner switches which fields are visible, and the
     * save button validates input, appends a JSON entry to the custom payload file, reloads the
     * spinner and selects the new entry by name.
     */
    public final void showAddTweakDialog() {

        View dialogView = getLayoutInflater().inflate(R.layout.custom_tweak_dialog, null);
        EditText nameEditText = dialogView.findViewById(R.id.custom_tweak_name);
        Spinner modeSpinner = dialogView.findViewById(R.id.custom_tweak_mode);
        tweakEditText = dialogView.findViewById(R.id.custom_tweak_edit);
        LinearLayout proxyLayout = dialogView.findViewById(R.id.custom_tweak_proxy_layout);
        EditText sniEditText = dialogView.findViewById(R.id.custom_tweak_sni);

        EditText infoEditText = dialogView.findViewById(R.id.custom_tweak_info);
        EditText tFrontQuery = dialogView.findViewById(R.id.custom_tweak_frontq);
        EditText tBackQuery = dialogView.findViewById(R.id.custom_tweak_backq);

        EditText proxyAddress = dialogView.findViewById(R.id.custom_tweak_proxy);
        EditText proxyPort = dialogView.findViewById(R.id.custom_tweak_proxy_port);
        Switch defaultProxy = dialogView.findViewById(R.id.custom_tweak_default_proxy);
        ImageView generateHost = dialogView.findViewById(R.id.custom_tweak_generate);
        // The switch is turned on before any listener is attached, so the proxy fields are filled
        // directly by the branch below rather than by the listener.
        defaultProxy.setChecked(true);

        if (defaultProxy.isChecked()) {
            proxyAddress.setText(StringCrypt.decode(-194071050133684L));
            proxyAddress.setEnabled(false);
            proxyPort.setText(StringCrypt.decode(-194113999806644L));
        } else {
            proxyAddress.setEnabled(true);
            proxyAddress.setText(StringCrypt.decode(-194135474643124L));
            proxyPort.setText(StringCrypt.decode(-194139769610420L));
        }
        // Optional fields start hidden until a mode is chosen.
        sniEditText.setVisibility(View.GONE);
        generateHost.setVisibility(View.GONE);
        tweakEditText.setVisibility(View.GONE);
        // Five spinner positions map to stored mode values at save time: 0 to 0, 1 to 3, 2 to 2, 3
        // to 4 and 4 to 5; showEditTweakDialog applies the reverse mapping.
        String[] modes = {StringCrypt.decode(-194144064577716L), StringCrypt.decode(-194221373989044L), StringCrypt.decode(-194285798498484L), StringCrypt.decode(-194333043138740L), StringCrypt.decode(-194401762615476L)};
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, modes);
        modeSpinner.setAdapter(modeAdapter);

        // Visibility table: position 0 hides everything, 1 shows only SNI, 2 shows the file field,
        // picker and proxy block, and 3 and 4 show all of them.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {
                    sniEditText.setVisibility(View.GONE);
                    generateHost.setVisibility(View.GONE);
                    tweakEditText.setVisibility(View.GONE);
                    proxyLayout.setVisibility(View.GONE);
                }
                if (position == 1) {
                    sniEditText.setVisibility(View.VISIBLE);
                    generateHost.setVisibility(View.GONE);
                    tweakEditText.setVisibility(View.GONE);
                    proxyLayout.setVisibility(View.GONE);
                }
                if (position == 2) {
                    sniEditText.setVisibility(View.GONE);
                    generateHost.setVisibility(View.VISIBLE);
                    tweakEditText.setVisibility(View.VISIBLE);
                    proxyLayout.setVisibility(View.VISIBLE);
                }
                if (position == 3) {
                    sniEditText.setVisibility(View.VISIBLE);
                    generateHost.setVisibility(View.VISIBLE);
                    tweakEditText.setVisibility(View.VISIBLE);
                    proxyLayout.setVisibility(View.VISIBLE);
                }
                if (position == 4) {
                    sniEditText.setVisibility(View.VISIBLE);
                    generateHost.setVisibility(View.VISIBLE);
                    tweakEditText.setVisibility(View.VISIBLE);
                    proxyLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Selects the first mode without animation; the listener is already attached, so it
        // applies that mode's visibility when the spinner reports the selection.
        modeSpinner.setSelection(0, false);

        // Turning the switch on refills and locks the proxy address and sets the port; turning it
        // off unlocks the address and puts fixed texts into both fields.
        defaultProxy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked) {
                        proxyAddress.setText(StringCrypt.decode(-11925782077620L));
                        proxyAddress.setEnabled(false);
                        proxyPort.setText(StringCrypt.decode(-11968731750580L));
                    } else {
                        proxyAddress.setEnabled(true);
                        proxyAddress.setText(StringCrypt.decode(-11990206587060L));
                        proxyPort.setText(StringCrypt.decode(-11994501554356L));
                    }
                } catch (Exception e) {
                    showToast(e.getMessage());
                }
            }
        });
        Button saveButton = dialogView.findViewById(R.id.custok_tweak_save);
        // The dialog is created before the button listeners so the save handler can dismiss it.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(StringCrypt.decode(-194504841830580L));
        alertDialog.setView(dialogView);

        // The picker icon opens a file chooser and writes the chosen path into the file field.
        generateHost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FileChooserDialog fileChooserDialog = new FileChooserDialog(Main.this);

                fileChooserDialog.setListener(new FileChooserDialog.FileChooserListener() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFileSelected(String path) {
                        tweakEditText.setText(path);
                    }
                });
                fileChooserDialog.show();
            }
        });

        // Validates and saves; a blank name stops here with a toast.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tweakName = nameEditText.getText().toString();
                if (tweakName.isEmpty()) {
                    showToast(StringCrypt.decode(-11998796521652L));
                } else {
                    // Positions 1, 3 and 4 need an SNI host; 0 and 2 are handled in the else
                    // branch.
                    int selectedMode = modeSpinner.getSelectedItemPosition();
                    boolean modeSsl = selectedMode == 1;
                    boolean modeWebSsl = selectedMode == 3;
                    boolean webSocketTls = selectedMode == 4;
                    // Non-short-circuit OR on plain booleans gives the same result as ||.
                    if (modeSsl | modeWebSsl | webSocketTls) {
                        String sni = sniEditText.getText().toString();
                        String filePath = tweakEditText.getText().toString();
                        // For SNI modes the SNI text is required; the file path may be empty.
                        if (tweakName.isEmpty() || sni.isEmpty()) {
                            showToast(StringCrypt.decode(-13605114290356L));
                        } else {
                            try {
                                JSONObject object = new JSONObject();
                                object.put(StringCrypt.decode(-13725373374644L), tweakName);
                                object.put(StringCrypt.decode(-13746848211124L), sni);
                                object.put(StringCrypt.decode(-13781207949492L), infoEditText.getText().toString());
                                object.put(StringCrypt.decode(-13802682785972L), filePath);
                                String frontQuery = tFrontQuery.getText().toString();
                                String backQuery = tBackQuery.getText().toString();
                                if (!frontQuery.isEmpty()) {
                                    object.put(StringCrypt.decode(-13837042524340L), frontQuery);
                                }
                                if (!backQuery.isEmpty()) {
                                    object.put(StringCrypt.decode(-13884287164596L), backQuery);
                                }
                                if (modeSsl) {
                                    object.put(StringCrypt.decode(-13927236837556L), 3);
                                }
                                if (modeWebSsl) {
                                    object.put(StringCrypt.decode(-13974481477812L), 4);
                                }
                                if (webSocketTls) {
                                    object.put(StringCrypt.decode(-14021726118068L), 5);
                                }

                                String proxy = proxyAddress.getText().toString();
                                String port = proxyPort.getText().toString();

                                JSONObject proxySettings = new JSONObject();
                                proxySettings.put(StringCrypt.decode(-14068970758324L), proxy);
                                proxySettings.put(StringCrypt.decode(-14094740562100L), port);
                                object.put(StringCrypt.decode(-14116215398580L), proxySettings);
                                // Loads the current document from app storage or the bundled
                                // default; a null result makes the next call throw, and the catch
                                // shows the error in a toast.
                                JSONObject customPayloads = loadCustomPayloads();

                                // Appends without checking for an existing entry of the same name,
                                // so duplicates are possible.
                                customPayloads.getJSONArray(StringCrypt.decode(-14176344940724L)).put(object);
                                // Rewrites the whole document with two-space indentation,
                                // replacing the previous file.
                                OutputStream writer = new FileOutputStream(new File(getFilesDir(), StringCrypt.decode(-14227884548276L)));

                                writer.write(customPayloads.toString(2).getBytes());
                                writer.flush();
                                writer.close();
                                showToast(StringCrypt.decode(-14309488926900L));
                                alertDialog.dismiss();
                                // After reload the list is sorted, so the new entry is found by
                                // name; when several match, the last match wins because each one
                                // sets the selection.
                                loadCustomNetworks();
                                for (int i = 0; i < networkList.size(); i++) {
                                    if (tweakName.equals(networkList.get(i).getString(StringCrypt.decode(-14421158076596L)))) {
                                        customNetworkSpinner.setSelection(i);
                                    }
                                }

                            } catch (Exception e) {
                                showToast(StringCrypt.decode(-14442632913076L) + e.getMessage());
                            }
                        }

                    } else {
                        // Modes 0 and 2 use a file path and proxy address and port instead of SNI.
                        String filePath = tweakEditText.getText().toString();
                        String yourProxy = proxyAddress.getText().toString();
                        String proxyPortText = proxyPort.getText().toString();
                        // If any of the three is blank, mode 0 is still saved with what is there,
                        // while mode 2 is refused with a toast; when all three are filled, either
                        // mode is saved below.
                        if (filePath.isEmpty() || yourProxy.isEmpty() || proxyPortText.isEmpty()) {
                            if (selectedMode == 0) {
                                try {

                                    JSONObject object = new JSONObject();
                                    object.put(StringCrypt.decode(-12084695867572L), tweakName);
                                    object.put(StringCrypt.decode(-12106170704052L), filePath);
                                    object.put(StringCrypt.decode(-12140530442420L), infoEditText.getText().toString());
                                    if (selectedMode == 0) {
                                        object.put(StringCrypt.decode(-12162005278900L), 0);
                                    } else {
                                        object.put(StringCrypt.decode(-12209249919156L), 2);
                                    }
                                    String frontQuery = tFrontQuery.getText().toString();
                                    String backQuery = tBackQuery.getText().toString();
                                    if (!frontQuery.isEmpty()) {
                                        object.put(StringCrypt.decode(-12256494559412L), frontQuery);
                                    }
                                    if (!backQuery.isEmpty()) {
                                        object.put(StringCrypt.decode(-12303739199668L), backQuery);
                                    }
                                    JSONObject proxySettings = new JSONObject();
                                    proxySettings.put(StringCrypt.decode(-12346688872628L), yourProxy);
                                    proxySettings.put(StringCrypt.decode(-12372458676404L), proxyPortText);
                                    object.put(StringCrypt.decode(-12393933512884L), proxySettings);
                                    JSONObject customPayloads = loadCustomPayloads();

                                    customPayloads.getJSONArray(StringCrypt.decode(-12454063055028L)).put(object);
                                    OutputStream writer2 = new FileOutputStream(new File(getFilesDir(), StringCrypt.decode(-12492717760692L)));
                                    writer2.write(customPayloads.toString(2).getBytes());
                                    writer2.flush();
                                    writer2.close();
                                    showToast(StringCrypt.decode(-12574322139316L));
                                    alertDialog.dismiss();
                                    loadCustomNetworks();
                                    for (int i = 0; i < networkList.size(); i++) {
                                        if (tweakName.equals(networkList.get(i).getString(StringCrypt.decode(-12685991289012L)))) {
                                            customNetworkSpinner.setSelection(i);
                                        }
                                    }

                                } catch (Exception e) {
                                    showToast(StringCrypt.decode(-12707466125492L) + e.getMessage());
                                }
                            } else {
                                showToast(StringCrypt.decode(-12784775536820L));
                            }
                        } else {

                            // All three values are present, so the entry is stored with mode 0 or
                            // 2 according to the spinner.
                            try {

                                JSONObject object = new JSONObject();
                                object.put(StringCrypt.decode(-12905034621108L), tweakName);
                                object.put(StringCrypt.decode(-12926509457588L), filePath);
                                object.put(StringCrypt.decode(-12960869195956L), infoEditText.getText().toString());
                                if (selectedMode == 0) {
                                    object.put(StringCrypt.decode(-12982344032436L), 0);
                                } else {
                                    object.put(StringCrypt.decode(-13029588672692L), 2);
                                }
                                String frontQuery = tFrontQuery.getText().toString();
                                String backQuery = tBackQuery.getText().toString();
                                if (!frontQuery.isEmpty()) {
                                    object.put(StringCrypt.decode(-13076833312948L), frontQuery);
                                }
                                if (!backQuery.isEmpty()) {
                                    object.put(StringCrypt.decode(-13124077953204L), backQuery);
                                }
                                JSONObject proxySettings = new JSONObject();
                                proxySettings.put(StringCrypt.decode(-13167027626164L), yourProxy);
                                proxySettings.put(StringCrypt.decode(-13192797429940L), proxyPortText);
                                object.put(StringCrypt.decode(-13214272266420L), proxySettings);
                                JSONObject customPayloads = loadCustomPayloads();

                                customPayloads.getJSONArray(StringCrypt.decode(-13274401808564L)).put(object);
                                OutputStream writer2 = new FileOutputStream(new File(getFilesDir(), StringCrypt.decode(-13313056514228L)));
                                writer2.write(customPayloads.toString(2).getBytes());
                                writer2.flush();
                                writer2.close();
                                showToast(StringCrypt.decode(-13394660892852L));
                                alertDialog.dismiss();
                                loadCustomNetworks();
                                for (int i = 0; i < networkList.size(); i++) {
                                    if (tweakName.equals(networkList.get(i).getString(StringCrypt.decode(-13506330042548L)))) {
                                        customNetworkSpinner.setSelection(i);
                                    }
                                }

                            } catch (Exception e) {
                                showToast(StringCrypt.decode(-13527804879028L) + e.getMessage());
                            }
                        }
                    }

                }

            }
        });

        alertDialog.show();
    }

    /**
     * VpnService.prepare returns a consent intent only when the user has not yet allowed this app
     * to create a VPN.
     */
    public final void prepareVpn() {
        Intent intent = VpnService.prepare(Main.this);

        if (intent != null) {
            // Puts ConnectionState into a waiting-for-user state while the consent screen is
            // showing.
            ConnectionState.setState(StringCrypt.decode(-197038872535220L), StringCrypt.decode(-197124771881140L), R.string.state_user_vpn_permission, ConnectionLevel.LEVEL_WAITING_FOR_USER_INPUT);

            try {
                startActivityForResult(intent, 65);
            } catch (ActivityNotFoundException ane) {
                ConnectionState.showError(R.string.no_vpn_support_image);
            }
        } else {
            // Consent already exists, so the result handler is called directly with RESULT_OK,
            // which starts TunnelHelper exactly as after a granted dialog.
            onActivityResult(65, Activity.RESULT_OK, null);
        }
    }

    /**
     * One-time notice; the positive button stores false under a preference key, the negative
     * button only closes.
     */
    public void showStartupDialog() {
        DialogFactory.ConfirmDialogBuilder cb = new DialogFactory.ConfirmDialogBuilder(this);

        cb.withIcon(R.mipmap.ic_launcher).withTitle(StringCrypt.decode(-187748858273972L)).withCancelable(true).withMessage(StringCrypt.decode(-187787512979636L));
        cb.withPositiveButton(StringCrypt.decode(-187967901606068L), (view -> {
            prefs.edit().putBoolean(StringCrypt.decode(-198950132981940L), false).apply();
        }));
        cb.withNegativeButton(StringCrypt.decode(-187989376442548L), (view -> {
        })).show();

    }

    /**
     * Shows remote notice text with an animation; every button only closes the dialog.
     */
    public void showNoticeDialog(String logstring) {
        DialogFactory.NotifyDialogBuilder cb = new DialogFactory.NotifyDialogBuilder(this);
        cb.withAnimation(R.raw.notif).withTitle(StringCrypt.decode(-190458982637748L))
                .withCancelable(true).withMessage(logstring);

        cb.withPositiveButton(StringCrypt.decode(-190519112179892L), (view -> {
        })).withNegativeButton(StringCrypt.decode(-190540587016372L), (view -> {
        })).withCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();

    }

    /**
     * Starts the UDP tunnel used for level 8: it picks a server, stores its name, host and port in
     * settings, assembles the profile text, sets the proxy config from the selected payload and
     * starts UDPThread.
     */
    public void startUdpTunnel() {

        try {
            ((TextView) findViewById(R.id.status)).setText(StringCrypt.decode(-32240977387700L));
            VpnSettings settings = VpnSettings.get(this);

            // Position 0 is the placeholder entry added by loadServers, which means a random
            // server. The index is computed either way, so an empty or missing server list throws
            // here and the catch shows a toast.
            int index = new Random().nextInt(getServers().length());
            JSONObject item;
            if (serverSpinner.getSelectedItemPosition() == 0) {
                item = getServers().getJSONObject(index);
            } else {
                item = findSelectedServer();
            }
            // Server entries must carry these string fields; a missing one throws JSONException
            // and ends the attempt with a toast.
            String serverName = item.getString(StringCrypt.decode(-32318286799028L));
            String host = item.getString(StringCrypt.decode(-32339761635508L));
            settings.setServerName(serverName);
            settings.setHost(host);
            settings.setPort(item.getString(StringCrypt.decode(-32395596210356L)));
            String configStr = StringCrypt.decode(-32460020719796L) + host + StringCrypt.decode(-32494380458164L) + item.getString(StringCrypt.decode(-32502970392756L));
            String nl = String.format(StringCrypt.decode(-32567394902196L), StringCrypt.decode(-32782143266996L));
            String assetConfig = readAsset(StringCrypt.decode(-32846567776436L)).replace(StringCrypt.decode(-32889517449396L), StringCrypt.decode(-32923877187764L)).replace(StringCrypt.decode(-32962531893428L), StringCrypt.decode(-33026956402868L));
            String nls = StringCrypt.decode(-33091380912308L);
            // Layout of the profile text: the remote line, separator, the formatted block,
            // separator, a fixed line, separator, then the asset config after its two
            // replacements.
            String cfgStr = configStr + nls + nl + nls + StringCrypt.decode(-33099970846900L) + nls + assetConfig;
            JSONObject pn = (JSONObject) payloadSpinner.getSelectedItem();
            // The payload's config is Base64-decoded and its placeholder replaced by the username
            // and password joined by a fixed separator.
            settings.setProxyConfig(Base64Codec.decode(pn.getString(StringCrypt.decode(-33108560781492L))).replace(StringCrypt.decode(-33142920519860L), vpnUser + StringCrypt.decode(-33181575225524L) + vpnPass));
            // The proxy port is read from a nested Base64 JSON object and only the first piece of
            // the split is kept.
            settings.setProxyPort(new JSONObject(Base64Codec.decode(pn.getString(StringCrypt.decode(-33190165160116L)))).getString(StringCrypt.decode(-33224524898484L)).split(StringCrypt.decode(-33254589669556L))[0]);
            settings.setProfileText(cfgStr);
            // StatusHelper is started before the service so its listeners are in place when
            // UDPThread begins reporting.
            StatusHelper.start(this);
            startService(new Intent(this, UDPThread.class));
            // Removes the two cache directories after each start attempt.
            clearCache();
        } catch (Exception ex) {
            // Every failure above, including a missing field or an empty server list, ends in a
            // toast and leaves controls as they were.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Level 7 variant of the UDP tunnel: the same server and payload handling, but the profile
     * text gets a line chosen by the proxy port.
     */
    public void startUdpProxyTunnel() {

        try {
            ((TextView) findViewById(R.id.status)).setText(StringCrypt.decode(-30510105567412L));
            VpnSettings settings = VpnSettings.get(this);

            int index = new Random().nextInt(getServers().length());
            JSONObject item;
            if (serverSpinner.getSelectedItemPosition() == 0) {
                item = getServers().getJSONObject(index);
            } else {
                item = findSelectedServer();
            }
            String serverName = item.getString(StringCrypt.decode(-30587414978740L));
            String host = item.getString(StringCrypt.decode(-30608889815220L));
            String port = item.getString(StringCrypt.decode(-30664724390068L));
            settings.setServerName(serverName);
            settings.setHost(host);
            settings.setPort(port);
            String configStr = StringCrypt.decode(-30729148899508L) + host + StringCrypt.decode(-30763508637876L) + item.getString(StringCrypt.decode(-30772098572468L));
            String nl = String.format(StringCrypt.decode(-30836523081908L), StringCrypt.decode(-31055566414004L));
            String assetConfig = readAsset(StringCrypt.decode(-31119990923444L)).replace(StringCrypt.decode(-31162940596404L), StringCrypt.decode(-31197300334772L)).replace(StringCrypt.decode(-31235955040436L), StringCrypt.decode(-31300379549876L));

            String nls = StringCrypt.decode(-31364804059316L);
            final JSONObject pn = (JSONObject) payloadSpinner.getSelectedItem();
            settings.setProxyConfig(Base64Codec.decode(pn.getString(StringCrypt.decode(-31373393993908L))).replace(StringCrypt.decode(-31407753732276L), vpnUser + StringCrypt.decode(-31446408437940L) + vpnPass));
            // Port from the payload's nested Base64 JSON, cut at the first separator.
            String splitedPort = new JSONObject(Base64Codec.decode(pn.getString(StringCrypt.decode(-31454998372532L)))).getString(StringCrypt.decode(-31489358110900L)).split(StringCrypt.decode(-31519422881972L))[0];
            settings.setProxyPort(splitedPort);
            // When the port equals the fixed value, the inserted line is built around the server
            // host; otherwise it is built around the port itself.
            String cfgStr = configStr + nls + nl + nls + (splitedPort.equals(StringCrypt.decode(-31755646083252L)) ? StringCrypt.decode(-31785710854324L) + host + StringCrypt.decode(-31815775625396L) : StringCrypt.decode(-32013344121012L) + splitedPort + StringCrypt.decode(-32043408892084L)) + nls + assetConfig;
            settings.setProfileText(cfgStr);
            StatusHelper.start(this);
            startService(new Intent(this, UDPThread.class));
            clearCache();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reverses lockControls after a session ends. The tweak buttons are re-enabled only while the
     * custom tweaks switch is on, and the null checks cover calls before setupCustomTweaks has run
     * in onResume.
     */
    public final void unlockControls() {
        if (customTweaksSwitch != null) {
            if (customTweaksSwitch.isChecked()) {
                if (editTweakButton != null) {
                    editTweakButton.setEnabled(true);
                }
                if (addTweakButton != null) {
                    addTweakButton.setEnabled(true);
                }
                if (deleteTweakButton != null) {
                    deleteTweakButton.setEnabled(true);
                }
            }
            // The switch itself is always re-enabled when it exists.
            customTweaksSwitch.setEnabled(true);
        }
        usernameField.setEnabled(true);
        passwordField.setEnabled(true);

        // The idle view shows the line graph layout and hides the live graph list.
        findViewById(R.id.linegraphView).setVisibility(View.VISIBLE);
        customNetworkSpinner.setEnabled(true);

        ListView listview = findViewById(R.id.graph_listview);

        listview.setVisibility(View.GONE);
        disconnectButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        serverSpinner.setEnabled(true);
        payloadSpinner.setEnabled(true);
    }

    /**
     * Disables every input that would change the active connection and swaps the connect button
     * for disconnect, so a second connect cannot start while one is running.
     */
    public final void lockControls() {
        if (editTweakButton != null) {
            editTweakButton.setEnabled(false);
        }
        if (addTweakButton != null) {
            addTweakButton.setEnabled(false);
        }
        if (deleteTweakButton != null) {
            deleteTweakButton.setEnabled(false);
        }
        if (customTweaksSwitch != null) {
            customTweaksSwitch.setEnabled(false);
        }
        // Unlike the tweak buttons, these views are assumed to exist, which holds once setupViews
        // and setupSpinners have run.
        customNetworkSpinner.setEnabled(false);
        disconnectButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);

        ListView listview = findViewById(R.id.graph_listview);
        findViewById(R.id.linegraphView).setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        usernameField.setEnabled(false);
        passwordField.setEnabled(false);
        serverSpinner.setEnabled(false);
        payloadSpinner.setEnabled(false);
    }

    public final void refreshBanner() {
    }

    /**
     * Level 6 path: only the proxy config and port are stored, then VPN consent is requested; the
     * tunnel itself starts from onActivityResult through TunnelHelper.start.
     */
    public void startProxyTunnel() {

        try {
            ((TextView) findViewById(R.id.status)).setText(StringCrypt.decode(-196695275151540L));
            VpnSettings settings = VpnSettings.get(this);
            JSONObject item = (JSONObject) payloadSpinner.getSelectedItem();


            // Same credential substitution as the UDP paths.
            settings.setProxyConfig(Base64Codec.decode(item.getString(StringCrypt.decode(-196772584562868L))).replace(StringCrypt.decode(-196806944301236L), vpnUser + StringCrypt.decode(-196845599006900L) + vpnPass));
            settings.setProxyPort(new JSONObject(Base64Codec.decode(item.getString(StringCrypt.decode(-196854188941492L)))).getString(StringCrypt.decode(-196888548679860L)).split(StringCrypt.decode(-196918613450932L))[0]);
            // May return before the tunnel starts when the consent screen is shown.
            prepareVpn();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Volley HTTP stack that sends every request through an HTTP proxy at a decoded host on port
     * 8989; updateServers uses it while the DNS tunnel is connected.
     */
    public class ProxyHurlStack extends HurlStack {
        @Override
        public HttpURLConnection createConnection(URL url) throws IOException {
            // createUnresolved leaves the host name unresolved here, so no DNS lookup happens on
            // the device when the connection is opened.
            return (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(StringCrypt.decode(-17535009366196L), 8989)));
        }
    }

    /**
     * Returns true when the first version is newer. Both strings are split on the same separator
     * and compared part by part as integers, after skipping equal leading parts.
     */
    public final boolean isNewerVersion(final String version, final String version2) {
        final String[] version_array = version.split(StringCrypt.decode(-192310113542324L));
        final String[] version2_array = version2.split(StringCrypt.decode(-192322998444212L));
        int i = 0;
        // Stops at the first differing part or when either array runs out.
        while (i < version_array.length && i < version2_array.length && version_array[i].equals(version2_array[i])) {
            i++;
        }
        // Example: parts [1,2,10] against [1,2,9] stop at index 2 and 10 > 9 gives true; [1,2,0]
        // against [1,2] runs out, so the longer wins and gives true; equal arrays give false. A
        // non-numeric differing part throws NumberFormatException.
        return i < version_array.length && i < version2_array.length ? Integer.signum(Integer.valueOf(version_array[i])
                .compareTo(Integer.valueOf(version2_array[i]))) > 0 : Integer.signum(version_array.length - version2_array.length) > 0;
    }

    /**
     * Green when the text contains the marker, red otherwise, so every status set through here is
     * coloured in one of two ways.
     */
    public final void setStatusText(String text) {
        TextView status = findViewById(R.id.status);
        status.setText(text);
        // Plain substring test, case-sensitive.
        if (text.contains(StringCrypt.decode(-197807671681204L))) {
            status.setTextColor(getResources().getColor(R.color.green));
        } else {
            status.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Same rule as setStatusText, applied to the resolved string of a resource id.
     */
    public final void setStatusTextRes(int resId) {
        TextView status = findViewById(R.id.status);
        status.setText(resId);
        if (getResources().getString(resId).contains(StringCrypt.decode(-197850621354164L))) {
            status.setTextColor(getResources().getColor(R.color.green));
        } else {
            status.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Stops the helper tunnel and UDPThread but not the injector; the disconnect click calls
     * stopInjector first.
     */
    public void stopTunnel() {
        ((TextView) findViewById(R.id.status)).setText(StringCrypt.decode(-196927203385524L));
        // TunnelHelper.stop receives this activity as its context.
        TunnelHelper.stop(this);
        stopService(new Intent(this, UDPThread.class));
        updateProgressFromLog(StringCrypt.decode(-196983037960372L));
    }

    /**
     * Builds the reward dialog: a banner ad loads in it, and loading a rewarded ad starts at once,
     * with the warning row shown until that ad arrives.
     */
    public void showRewardedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.blinkt_alertDialog);

        View dialogView = getLayoutInflater().inflate(R.layout.rewarded_dialog, null);

        Button watchButton = dialogView.findViewById(R.id.watch_btn);
        TextView clickMoreTime = dialogView.findViewById(R.id.clickmoretime);
        LinearLayout warningLayout = dialogView.findViewById(R.id.rewardedWarning);

        builder.setView(dialogView);

        AdView adView = dialogView.findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();

        // The dialog's banner loads independently of the rewarded ad.
        adView.loadAd(adRequest);

        AlertDialog dialog = builder.create();
        // The warning layout is passed so the load callback can hide it when an ad is ready.
        loadRewardedAd(warningLayout);
        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During the cooldown the button only reports the seconds left.
                if (canWatchAd) {
                    showRewardedAd(warningLayout);
                } else {
                    Toast.makeText(Main.this, StringCrypt.decode(-16328123556020L) + adSecondsLeft + StringCrypt.decode(-16401138000052L), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The more-time link opens AddTimeActivity and closes this dialog.
        clickMoreTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main.this, AddTimeActivity.class));
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Loads one rewarded ad; success stores it and hides the warning, failure clears the field so
     * showRewardedAd does nothing.
     */
    public void loadRewardedAd(LinearLayout warningLayout) {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, AddTimeActivity.rewardedAdUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                // Hiding the warning tells the user the ad is ready.
                warningLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                rewardedAd = null;
            }
        });
    }

    /**
     * Starts a 60-second cooldown unless one is already running; the timer field being non-null is
     * the marker.
     */
    public void startAdCooldown(LinearLayout warningLayout) {
        // A second reward during the cooldown does not restart it.
        if (adCountdownTimer == null) {
            adCountdownTimer = new CountDownTimer(60000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    adSecondsLeft = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                    // The first tick fires right after start, so watching is blocked almost at
                    // once.
                    canWatchAd = false;
                }

                @Override
                public void onFinish() {
                    // At the end the next ad is loaded and watching is allowed again; clearing the
                    // field lets a later reward start a new cooldown.
                    loadRewardedAd(warningLayout);
                    canWatchAd = true;
                    adSecondsLeft = 0L;
                    adCountdownTimer = null;
                }
            }.start();
        }

    }

    /**
     * Shows the loaded rewarded ad if there is one; without a loaded ad the call does nothing.
     */
    public void showRewardedAd(LinearLayout warningLayout) {
        if (rewardedAd != null) {
            rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Give the user extra time after they've successfully watched the ad
                    stopTunnelTimer();
                    // A missing value counts as the 24-hour default, so the first reward yields 48
                    // hours.
                    long remainingTime = prefs.getLong(StringCrypt.decode(-15134122647732L), 86400000L);
                    // Adds 86,400,000 ms (24 hours): a stored 3,600,000 becomes 90,000,000.
                    prefs.edit().putLong(StringCrypt.decode(-15164187418804L), remainingTime + 86400000L).apply();
                    // The countdown restarts only while a session is shown as active, that is
                    // while the disconnect button is visible.
                    if (disconnectButton.getVisibility() == View.VISIBLE)
                        startTunnelTimer((int) prefs.getLong(StringCrypt.decode(-15194252189876L), 86400000L));
                    Toast.makeText(Main.this, StringCrypt.decode(-15224316960948L), Toast.LENGTH_SHORT).show();
                    // Each earned reward starts the cooldown, which blocks another watch for 60
                    // seconds.
                    startAdCooldown(warningLayout);
                }
            });
        }
    }

    /**
     * Loads an interstitial and shows it as soon as it arrives; a failed load just clears the
     * field.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                // Showing from the load callback means the ad appears whenever loading completes,
                // not at a fixed moment.
                showInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }
        });
    }

    /**
     * Loads the main-screen banner; the view id must exist in the layout set in onCreate.
     */
    public void loadBannerAd() {
        bannerAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }

    /**
     * Short toast helper used by the dialogs and loaders.
     */
    public void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes two default values only when their keys are missing, so existing user choices are
     * never overwritten.
     */
    public final void initDefaultPrefs() {
        if (!prefs.contains(StringCrypt.decode(-21426249736372L))) {
            // commit writes synchronously, so the values are present before later setup reads
            // them.
            prefsEditor.putString(StringCrypt.decode(-21464904442036L), StringCrypt.decode(-21503559147700L)).commit();
        }
        if (!prefs.contains(StringCrypt.decode(-21507854114996L))) {
            prefsEditor.putString(StringCrypt.decode(-21546508820660L), StringCrypt.decode(-21585163526324L)).commit();
        }
    }

    /**
     * Version string of the current server document, with a fixed text when the field is missing.
     */
    public String getServerVersion() {
        try {
            return loadServerJson().getString(StringCrypt.decode(-192335883346100L));
        } catch (JSONException e) {
            return StringCrypt.decode(-192370243084468L);
        }
    }

    /**
     * Five independent substring tests map log text to progress 20, 40, 80, 0 and 100. If several
     * match, the last match in that order decides, and only the 100 step turns the ring green.
     */
    public void updateProgressFromLog(String msg) {

        if (msg.contains(StringCrypt.decode(-197893571027124L))) {
            setConnectionProgress(20.0F, false);
        }
        if (msg.contains(StringCrypt.decode(-197962290503860L))) {
            setConnectionProgress(40.0F, false);
        }
        if (msg.contains(StringCrypt.decode(-198026715013300L))) {
            setConnectionProgress(80.0F, false);
        }
        if (msg.contains(StringCrypt.decode(-198095434490036L))) {
            setConnectionProgress(0.0F, false);
        }
        if (msg.contains(StringCrypt.decode(-198151269064884L))) {
            setConnectionProgress(100.0F, true);
        }

    }

    /**
     * Maps ConnectionState to status text, progress, countdown and control state; called on the
     * main thread from onStateUpdated.
     */
    public void updateConnectionStatus() {

        String state = ConnectionState.getState();

        TextView status = findViewById(R.id.status);
        // Three states get fixed texts through setStatusText, which also colours them.
        if (StringCrypt.decode(-197129066848436L).equals(state)) {
            setStatusText(StringCrypt.decode(-197167721554100L));
        } else if (StringCrypt.decode(-197214966194356L).equals(state)) {
            setStatusText(StringCrypt.decode(-197253620900020L));
        } else if (StringCrypt.decode(-197292275605684L).equals(state)) {
            setStatusText(StringCrypt.decode(-197348110180532L));
        }
        // One state resets progress and shows its mapped resource text; other states may reset
        // progress, get a fixed text, or show their mapped text.
        if (ConnectionState.getState().equals(StringCrypt.decode(-197403944755380L))) {
            setStatusTextRes(ConnectionState.getStateText(StringCrypt.decode(-197446894428340L)));
            setConnectionProgress(0.0F, false);
        } else {
            if (StringCrypt.decode(-197502729003188L).equals(state)) {
                setConnectionProgress(0.0F, false);
            }
            if (StringCrypt.decode(-197541383708852L).equals(state)) {
                setStatusText(StringCrypt.decode(-197597218283700L));
            } else {
                status.setText(ConnectionState.getStateText(ConnectionState.getState()));
            }
        }
        // Only this state counts as connected: the countdown resumes from the saved time (default
        // 24 hours), servers refresh silently and the progress ring completes; any other state
        // stops the countdown.
        if (StringCrypt.decode(-197653052858548L).equals(state)) {
            // Every update with this state starts a fresh countdown from the last saved value.
            startTunnelTimer((int) prefs.getLong(StringCrypt.decode(-197696002531508L), 86400000L));
            updateServers(true);
            updateProgressFromLog(StringCrypt.decode(-197726067302580L));
            status.setTextColor(getResources().getColor(R.color.green));
            refreshBanner();
        } else {
            // Any other state stops the countdown; the remaining time was already saved on the
            // last tick.
            stopTunnelTimer();
            status.setTextColor(getResources().getColor(R.color.red));
        }
        // Controls follow isActive for every state except the one excluded here.
        if (!StringCrypt.decode(-197769016975540L).equals(state)) {
            if (!ConnectionState.isActive()) {
                unlockControls();
            } else {
                lockControls();
            }
        }
    }

    /**
     * Keeps the ReviewInfo only when the request succeeded; on failure reviewInfo stays as it was.
     */
    private void onReviewInfo(Task<ReviewInfo> request) {
        if (request.isSuccessful()) {
            reviewInfo = request.getResult();
        }
    }

    /**
     * Asks Play for a review flow token and stores it asynchronously through onReviewInfo.
     */
    public void requestReview() {
        reviewManager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> onReviewInfo(task));
    }

    /**
     * Starts an immediate in-app update when Play reports one available and immediate updates are
     * allowed; request code 66.
     */
    public void checkForUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo info) {
                // Both conditions are needed, so flexible-only updates are ignored.
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, Main.this, 66);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Wires the three bottom buttons: update dialog, external link, and the exit dialog.
     */
    public void setupBottomButtons() {

        LinearLayout update = findViewById(R.id.b_update);
        LinearLayout bypass = findViewById(R.id.b_tweaks);
        LinearLayout about = findViewById(R.id.b_about);

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdateDialog();
            }
        });
        bypass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed link through openLink.
                openLink(Main.this, StringCrypt.decode(-14584366833844L));
            }
        });
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
    }

    /**
     * Opens a link, preferring a single non-browser app. It first collects the packages that
     * handle the first intent, treated as browsers, then looks for handlers of the second intent
     * outside that set.
     */
    public void openLink(Activity activity, String uri) {

        Intent intent = new Intent(StringCrypt.decode(-194809784508596L), Uri.parse(StringCrypt.decode(-194925748625588L) + uri));

        // Packages from the first query, used to exclude those apps below.
        HashSet<String> browserPackages = new HashSet<String>();
        PackageManager packageManager = activity.getPackageManager();
        int i = 0;
        for (ResolveInfo browser : packageManager.queryIntentActivities(intent, 0)) {
            String packageName = browser.activityInfo.packageName;
            if (packageName != null) {
                browserPackages.add(packageName);
            }
        }
        // The intent actually started; it may be pinned to one package.
        Intent openwith = new Intent(StringCrypt.decode(-194990173135028L), Uri.parse(StringCrypt.decode(-195106137252020L) + uri));
        List<ResolveInfo> otherintents = activity.getPackageManager().queryIntentActivities(openwith, 0);

        // Prefer a single non-browser app that can handle the link
        if (!otherintents.isEmpty()) {
            // i counts non-browser handlers; each one pins the intent, so the last one found wins.
            for (ResolveInfo b : otherintents) {
                String pk = b.activityInfo.packageName;
                if (pk != null && !browserPackages.contains(pk)) {
                    ++i;
                    openwith.setPackage(b.activityInfo.packageName);
                }
            }
        }
        // Pinning is kept only when exactly one non-browser app was found: with 2 such apps i is 2
        // and the package is cleared, so the system picks a handler.
        if (i != 1) {
            openwith.setPackage(null);
        }

        // Starting only when something resolves avoids ActivityNotFoundException.
        if (openwith.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(openwith);
        }

    }

    /**
     * Builds the custom network spinner from the custom payload file and restores the saved
     * position.
     */
    public void setupCustomNetworks() {
        networkList = new ArrayList<JSONObject>();
        customNetworkSpinner = findViewById(R.id.custom_networks);
        networkAdapter = new NetworkAdapter(this, networkList);
        customNetworkSpinner.setAdapter(networkAdapter);
        loadCustomNetworks();
        customNetworkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection stores the position, which the restore below reads.
                prefs.edit().putInt(StringCrypt.decode(-14519942324404L), position).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A saved position past the end of the list, for example after entries were deleted, falls
        // back to 0.
        int selected = prefs.getInt(StringCrypt.decode(-194547791503540L), 0);
        if (selected < networkList.size()) {
            customNetworkSpinner.setSelection(selected);
        } else {
            customNetworkSpinner.setSelection(0);
        }

    }

    /**
     * The flag from preferences decides whether the custom network section exists at all; when
     * false the switch is forced off and the section hidden.
     */
    public void setupCustomTweaks(boolean customTweaks) {
        LinearLayout customTweakLayout = findViewById(R.id.custom_network_layout);
        // Only the showing is done here; the hiding for the false case happens at the end.
        if (customTweaks) {
            customTweakLayout.setVisibility(View.VISIBLE);
        }

        customTweaksSwitch = findViewById(R.id.n_customtweaks);
        addTweakButton = findViewById(R.id.custom_add_tweaks);
        editTweakButton = findViewById(R.id.custom_edit_tweaks);
        deleteTweakButton = findViewById(R.id.custom_delete_tweaks);

        // Adding, editing and deleting all require the switch to be on and otherwise explain why
        // with a toast.
        addTweakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (customTweaksSwitch.isChecked()) {
                    showAddTweakDialog();
                } else {
                    showToast(StringCrypt.decode(-11079673520308L));
                }
            }
        });

        // showEditTweakDialog can throw JSONException for an entry missing required fields; it is
        // shown as a toast.
        editTweakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (customTweaksSwitch.isChecked()) {
                        showEditTweakDialog();
                    } else {
                        showToast(StringCrypt.decode(-11255767179444L));
                    }
                } catch (JSONException e) {
                    showToast(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
        // Deletion asks for confirmation; the negative button has no handler and only closes.
        deleteTweakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (customTweaksSwitch.isChecked()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Main.this);
                    alertDialogBuilder.setMessage(StringCrypt.decode(-11431860838580L));
                    alertDialogBuilder.setPositiveButton(StringCrypt.decode(-11642314236084L), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                deleteSelectedTweak();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton(StringCrypt.decode(-11659494105268L), null);
                    alertDialogBuilder.show();
                } else {
                    showToast(StringCrypt.decode(-11672379007156L));
                }
            }
        });

        // Stores the choice and swaps which spinner is visible, so connect uses the custom network
        // spinner only while the switch is on.
        customTweaksSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                if (isChecked) {
                    editor.putBoolean(StringCrypt.decode(-11848472666292L), true).apply();
                    customNetworkSpinner.setVisibility(View.VISIBLE);
                    payloadSpinner.setVisibility(View.GONE);
                } else {
                    editor.putBoolean(StringCrypt.decode(-11887127371956L), false).apply();
                    payloadSpinner.setVisibility(View.VISIBLE);
                    customNetworkSpinner.setVisibility(View.GONE);
                }

                if (editTweakButton != null) {
                    editTweakButton.setEnabled(isChecked);
                }
                if (addTweakButton != null) {
                    addTweakButton.setEnabled(isChecked);
                }
                if (deleteTweakButton != null) {
                    deleteTweakButton.setEnabled(isChecked);
                }
            }
        });
        // The listener is attached first, so setChecked runs it whenever the stored value differs
        // from the switch's current state, applying spinner visibility.
        boolean enabledTweaks = prefs.getBoolean(StringCrypt.decode(-194032395428020L), false);
        customTweaksSwitch.setChecked(enabledTweaks);
        // With the section disabled, the switch is forced off, which also stores false and
        // restores the normal payload spinner.
        if (!customTweaks) {
            customTweaksSwitch.setChecked(false);
            customTweakLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes two cache directories: one path from a template with its placeholder replaced by the
     * external storage path, the other built around the package name.
     */
    public void clearCache() {

        // The replace step turns the template into an absolute path under external storage.
        File file = new File(StringCrypt.decode(-194612216012980L).replace(StringCrypt.decode(-194693820391604L), Environment.getExternalStorageDirectory().getPath()));
        // Second directory path from two fixed parts around the package name.
        File file2 = new File(StringCrypt.decode(-194732475097268L) + getPackageName() + StringCrypt.decode(-194784014704820L));
        deleteRecursive(file);
        deleteRecursive(file2);
    }

    /**
     * Depth-first delete: children go first because File.delete only removes empty directories.
     */
    public boolean deleteRecursive(File file) {
        if (file.isDirectory() && file.exists()) {
            String[] children = file.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    // Stops at the first child that cannot be deleted and reports false without
                    // deleting the parent.
                    if (!deleteRecursive(new File(file, children[i]))) {
                        return false;
                    }
                }
            }
        }
        // Returns File.delete's result, which is false for a path that does not exist.
        return file.delete();
    }

    /**
     * Sets up the single-row traffic graph and creates the handler used by refreshRunnable, so it
     * must run before any state callback schedules a refresh.
     */
    public final void setupGraph() {
        graphListView = findViewById(R.id.graph_listview);
        speedStatusView = findViewById(R.id.speedStatus);
        final CheckBox useLogScale = findViewById(R.id.useLogScale);

        // Reads from the activity-private preferences, not from the default prefs.
        logScale = getPreferences(Context.MODE_PRIVATE).getBoolean(StringCrypt.decode(-21589458493620L), false);

        useLogScale.setChecked(logScale);
        // One dummy element makes the adapter show exactly one chart row.
        List<Integer> emptyList = new LinkedList<>();

        emptyList.add(0);
        graphAdapter = new GraphAdapter(this, emptyList);

        graphListView.setAdapter(graphAdapter);
        graphListView.setItemsCanFocus(false);
        // The list is disabled so the chart row cannot be tapped or focused.
        graphListView.setEnabled(false);

        dataOutColor = getResources().getColor(R.color.dataOut);
        dataInColor = getResources().getColor(R.color.dataIn);
        // The circle colour uses the same colour as incoming data.
        graphFillColor = getResources().getColor(R.color.dataIn);

        useLogScale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                logScale = isChecked;
                graphAdapter.notifyDataSetChanged();
                getPreferences(Context.MODE_PRIVATE).edit().putBoolean(StringCrypt.decode(-7879922884788L), isChecked).apply();
            }
        });

        // Created here, so onDestroy and refreshRunnable rely on setupGraph having run.
        handler = new Handler();
    }

    /**
     * The log icon opens LogWindow; the notification icon has an empty handler.
     */
    public void setupMenu() {
        ImageView notif = findViewById(R.id.menu_notif);
        ImageView logs = findViewById(R.id.menu_logs);

        notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        logs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogWindow();
            }
        });
    }

    /**
     * Finds the main views, assigns the static button and timer fields, and then builds the
     * spinners and menu.
     */
    public final void setupViews() {

        durationView = findViewById(R.id.duration);
        connectButton = findViewById(R.id.connect);
        disconnectButton = findViewById(R.id.disconnect);
        // Both buttons share this activity's onClick, which dispatches on the view id.
        connectButton.setOnClickListener(this);
        timeLeftView = findViewById(R.id.timeLeft);
        disconnectButton.setOnClickListener(this);
        disconnectButton.setVisibility(View.GONE);

        ipView = findViewById(R.id.ip_view);
        // Shows the first non-loopback IPv4 address or the fallback text.
        ipView.setText(getIpAddress(true));

        usernameField = findViewById(R.id.vpn_username);
        passwordField = findViewById(R.id.vpn_password_n);
        // The inputs show saved values; the connect path itself checks vpnUser and vpnPass.
        usernameField.setText(prefs.getString(StringCrypt.decode(-18789139816628L), StringCrypt.decode(-18836384456884L)));
        passwordField.setText(prefs.getString(StringCrypt.decode(-18840679424180L), StringCrypt.decode(-18887924064436L)));

        Button addTime = findViewById(R.id.addTime);
        addTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardedDialog();
            }
        });

        // Spinners need prefs and prefsEditor, which onCreate assigns before calling this method.
        setupSpinners();
        setupMenu();
    }

    /**
     * Each eye icon toggles its field between masked and plain text and swaps the icon.
     */
    public void setupPasswordToggles() {
        ImageView showUser = findViewById(R.id.showUser);
        showUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // equals works because PasswordTransformationMethod.getInstance returns a shared
                // instance.
                if (usernameField.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
                    usernameField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showUser.setImageResource(R.drawable.jx_eye_off);
                    if (usernameField.getText().toString().isEmpty()) {
                        return;
                    }
                } else {
                    usernameField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showUser.setImageResource(R.drawable.jx_eye_on);
                    if (usernameField.getText().toString().isEmpty()) {
                        return;
                    }
                }
                // Changing the transformation resets the cursor, so it is moved back to the end
                // when there is text.
                usernameField.setSelection(usernameField.getText().length());
            }
        });
        ImageView showPass = findViewById(R.id.showPass);
        showPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passwordField.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPass.setImageResource(R.drawable.jx_eye_off);
                    if (passwordField.getText().toString().isEmpty()) {
                        return;
                    }
                } else {
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPass.setImageResource(R.drawable.jx_eye_on);
                    if (passwordField.getText().toString().isEmpty()) {
                        return;
                    }
                }
                passwordField.setSelection(passwordField.getText().length());
            }
        });
    }

    /**
     * Opens the log screen.
     */
    public void openLogWindow() {
        Intent showIntent = new Intent(this, LogWindow.class);
        // REORDER_TO_FRONT brings an existing log window forward instead of stacking a new one.
        showIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(showIntent);
    }

    /**
     * Shows the loaded interstitial once; clearing the field prevents showing the same ad twice.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
            // A new ad must be loaded before the next show.
            interstitialAd = null;
        }
    }

    /**
     * Redraws the graph every second by posting itself again; onStateChanged's terminal branch and
     * onDestroy remove it.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            graphAdapter.notifyDataSetChanged();
            // Rescheduling is unconditional, so only removeCallbacks ends the loop.
            handler.postDelayed(refreshRunnable, 1000L);
        }
    };

    /**
     * Each getter returns one array from its document, or null when the document is missing,
     * unparsable or lacks the key; loops in the callers then throw and are caught there.
     */
    public JSONArray getCustomNetworks() {
        try {
            return loadCustomPayloads().getJSONArray(StringCrypt.decode(-187658663960756L));
        } catch (Exception e) {
            return null;
        }
    }

    public JSONArray getExtraCustomNetworks() {
        try {
            return loadCustomPayloads().getJSONArray(StringCrypt.decode(-187697318666420L));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Server and payload arrays come from the Base64 server document, custom networks from the
     * separate custom payload file.
     */
    public JSONArray getServers() {
        try {
            return loadServerJson().getJSONArray(StringCrypt.decode(-187452505530548L));
        } catch (Exception e) {
            return null;
        }
    }

    public JSONArray getPayloads() {
        try {
            return loadServerJson().getJSONArray(StringCrypt.decode(-187486865268916L));
        } catch (Exception e) {
            return null;
        }
    }

    public JSONArray getExtraPayloads() {
        try {
            return loadServerJson().getJSONArray(StringCrypt.decode(-187525519974580L));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Asks for a storage permission with request code 99, handled in onRequestPermissionsResult;
     * when it is already granted the file picker opens directly.
     */
    public final void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), StringCrypt.decode(-196214238814388L)) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{StringCrypt.decode(-196390332473524L)}, 99);
        } else {
            showFilePicker();
        }
    }

    /**
     * Shared repository instance for this context.
     */
    public final ProfileRepository getProfileRepository() {
        return ProfileRepository.getInstance(this);
    }

    /**
     * Three-button dialog: neutral offers clearing app data, negative imports a server file from
     * storage, and positive downloads servers with progress feedback.
     */
    public void showUpdateDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int button) {
                switch (button) {
                    case DialogInterface.BUTTON_NEUTRAL:
                        showClearDataDialog();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        requestStoragePermission();
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        updateServers(false);
                        break;
                }
            }
        };

        // Buttons are set on the created dialog, so one listener handles all three by button id.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.blinkt_alertDialog).create();
        dialog.setTitle(StringCrypt.decode(-195166266794164L));
        dialog.setMessage(StringCrypt.decode(-195230691303604L));

        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, StringCrypt.decode(-195836281692340L), listener);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, StringCrypt.decode(-195883526332596L), listener);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, StringCrypt.decode(-195913591103668L), listener);

        dialog.show();

    }

    /**
     * Confirms before clearing all app data.
     */
    public final void showClearDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Main.this, R.style.blinkt_alertDialog);

        builder.setTitle(StringCrypt.decode(-195947950842036L));

        builder.setMessage(StringCrypt.decode(-195995195482292L));

        builder.setPositiveButton(StringCrypt.decode(-196171289141428L), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    ActivityManager activityManager = (ActivityManager) getSystemService(StringCrypt.decode(-14627316506804L));
                    // clearApplicationUserData wipes the app's data, and the platform then ends
                    // the app's process.
                    activityManager.clearApplicationUserData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton(StringCrypt.decode(-196184174043316L), null);

        builder.show();
    }

    /**
     * Non-cancellable notice shown when the security check reports a rooted device; its only
     * button ends the process.
     */
    public void showSecurityDialog(String message) {
        new AlertDialog.Builder(this).setTitle(StringCrypt.decode(-18003160801460L)).setMessage(message).setCancelable(false)
                .setPositiveButton(StringCrypt.decode(-18046110474420L), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // killProcess ends this process at once.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                        finish();
                    }
                }).show();
    }

    /**
     * Refills networkList from both arrays of the custom payload document, sorts it and notifies
     * the adapter.
     */
    public void loadCustomNetworks() {
        try {
            if (networkList.size() > 0) networkList.clear();

            final JSONArray array0 = getCustomNetworks();
            for (int i = 0; i < array0.length(); i++) {
                networkList.add(array0.getJSONObject(i));
            }

            final JSONArray array1 = getExtraCustomNetworks();
            for (int i = 0; i < array1.length(); i++) {
                networkList.add(array1.getJSONObject(i));
            }

            // The same comparator as the payload list, so both spinners sort alike.
            Collections.sort(networkList, payloadComparator());
            networkAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Reads the custom payload document from app storage, or the bundled raw resource when no file
     * has been saved yet, so the first save copies the default plus the new entry.
     */
    public JSONObject loadCustomPayloads() {
        final File customPayloadsFile = new File(getFilesDir(), StringCrypt.decode(-187577059582132L));
        try {
            final String customPayloads;
            // File existence picks the source; a file that exists but is unreadable yields an
            // empty string and then a parse failure.
            if (customPayloadsFile.exists())
                customPayloads = readStream(new FileInputStream(customPayloadsFile));
            else
                customPayloads = readStream(this.getResources().openRawResource(R.raw.custom_payloads));
            // Invalid JSON makes the method return null.
            return new JSONObject(customPayloads);
        } catch (final Exception ex) {
            return null;
        }
    }

    /**
     * Fetches a remote notice and shows it only when its text differs from the saved one; before
     * comparing, the same substring replacements are applied to both sides.
     */
    public final void checkNotice() {
        String url = StringCrypt.decode(-190231349371060L);
        // A new request queue is created for each check and stopped once the request finishes.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String saved = prefs.getString(StringCrypt.decode(-7931462492340L), StringCrypt.decode(-7961527263412L));
                // Comparison after normalisation, so differences only in the replaced substrings
                // do not count as a new notice.
                if (!response.replace(StringCrypt.decode(-7965822230708L), StringCrypt.decode(-7974412165300L))
                        .replace(StringCrypt.decode(-7978707132596L), StringCrypt.decode(-7987297067188L))
                        .equals(saved.replace(StringCrypt.decode(-7991592034484L), StringCrypt.decode(-8000181969076L))
                                .replace(StringCrypt.decode(-8004476936372L), StringCrypt.decode(-8013066870964L)))) {
                    // The normalised text is saved so the same notice is not shown again.
                    prefs.edit()
                            .putString(StringCrypt.decode(-8017361838260L),
                                    response.replace(StringCrypt.decode(-8047426609332L), StringCrypt.decode(-8056016543924L))
                                            .replace(StringCrypt.decode(-8060311511220L), StringCrypt.decode(-8068901445812L))).apply();
                    showNoticeDialog(response);
                }
                // Clearing the cache and stopping the queue happen on both success and error,
                // releasing the queue's threads.
                queue.getCache().clear();
                queue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.getCache().clear();
                queue.stop();
            }
        }));
    }

    /**
     * Downloads the server document and replaces the stored one only when its version is newer;
     * silent calls show no dialog and no "up to date" toast.
     */
    public final void updateServers(final boolean silent) {
        DialogFactory.NotifyDialogBuilder dialog = new DialogFactory.NotifyDialogBuilder(this).withAnimation(R.raw.anim3)
                .withTitle(StringCrypt.decode(-191824782237876L)).withCancelable(true)
                .withMessage(StringCrypt.decode(-191884911780020L))
                .withPositiveButton(StringCrypt.decode(-192000875897012L), view -> {
                })
                .withNegativeButton(StringCrypt.decode(-192022350733492L), view -> {
                });
        // The progress dialog exists in both cases but is shown only for user-started updates.
        if (!silent) {
            dialog.show();
        }
        String url = StringCrypt.decode(-192052415504564L);
        VpnSettings vpnSettings = new VpnSettings(this);
        // Route the request through the local proxy while a DNS tunnel is active
        RequestQueue queue = disconnectButton.isShown() && vpnSettings.isDnsEnabled()
                ? Volley.newRequestQueue(this, new ProxyHurlStack()) : Volley.newRequestQueue(this);
        // StringRequest with only a URL and listeners uses GET.
        queue.add(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Nothing is cleaned up on a null response.
                if (response == null) {
                    return;
                }
                if (!response.isEmpty()) {
                    try {
                        File file = new File(getFilesDir(), StringCrypt.decode(-8073196413108L));
                        // The response is Base64 text of JSON; only its version field is read
                        // here.
                        String version = new JSONObject(Base64Codec.decode(response)).getString(StringCrypt.decode(-8120441053364L));
                        // Compares with the stored document's version; if the stored document
                        // cannot be read, the resulting exception is swallowed and nothing is
                        // written.
                        if (isNewerVersion(version, loadServerJson().getString(StringCrypt.decode(-8154800791732L)))) {
                            OutputStream writer = new FileOutputStream(file);
                            // Stores the Base64 text as received; loadServerJson decodes it on
                            // each read.
                            writer.write(response.getBytes());
                            writer.flush();
                            writer.close();
                            Toast.makeText(Main.this, StringCrypt.decode(-8189160530100L), Toast.LENGTH_SHORT).show();
                            ((TextView) findViewById(R.id.servertextVersion)).setText(getServerVersion());
                            // Rebuilds both spinners from the new document and restores the saved
                            // selections.
                            setupSpinners();
                        } else if (!silent) {
                            Toast.makeText(Main.this, StringCrypt.decode(-8270764908724L), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (dialog != null) {
                    dialog.cancel();
                }
                // Cleanup runs whether or not the document changed.
                clearCache();
                // Both listeners clear and stop the queue, so each call uses its queue once.
                queue.getCache().clear();
                queue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) {
                    dialog.cancel();
                }
                clearCache();
                queue.getCache().clear();
                queue.stop();
            }
        }));
    }

    /**
     * Reads the server document from app storage, or from an embedded Base64 constant when no file
     * exists yet; any read, decode or parse error returns null.
     */
    public JSONObject loadServerJson() {
        File serversFile = new File(getFilesDir(), StringCrypt.decode(-36853772263604L));
        String servers;
        try {
            // A downloaded or imported file takes precedence over the embedded constant.
            if (serversFile.exists()) {
                servers = readStream(new FileInputStream(serversFile));
                return new JSONObject(Base64Codec.decode(servers));
            } else {
                servers = StringCrypt.decode(-36901016903860L);
                return new JSONObject(Base64Codec.decode(servers));
            }
        } catch (final Exception ignored) {
            return null;
        }
    }

    /**
     * File picker for importing a server document from external storage; one file at a time.
     */
    public final void showFilePicker() {
        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        // Browsing starts at the external storage root.
        properties.root = Environment.getExternalStorageDirectory();
        FilePickerDialog dialog = new FilePickerDialog(this, properties);
        dialog.setTitle(StringCrypt.decode(-196566426132660L));
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                for (String path : files) {
                    // Files without the expected suffix are rejected with a toast.
                    if (path.endsWith(StringCrypt.decode(-14708920885428L))) {
                        try {
                            File configFile = new File(path);
                            try {
                                String serversJson = readStream(new FileInputStream(configFile));
                                // The content is copied unchanged, so the file must already be in
                                // the stored format that loadServerJson decodes.
                                OutputStream writer = new FileOutputStream(new File(getFilesDir(), StringCrypt.decode(-14726100754612L)));
                                writer.write(serversJson.getBytes());
                                writer.flush();
                                writer.close();
                                setupSpinners();
                                ((TextView) findViewById(R.id.servertextVersion)).setText(getServerVersion());
                            } catch (Exception ex) {
                                showToast(String.format(StringCrypt.decode(-14773345394868L), ex.getClass().getName(), ex.getMessage()));
                            }
                        } catch (Exception e) {
                            showToast(StringCrypt.decode(-14867834675380L));
                        }
                    } else {
                        showToast(StringCrypt.decode(-14975208857780L));
                    }
                }
            }
        });
        dialog.setPositiveBtnName(StringCrypt.decode(-196635145609396L));
        dialog.setNegativeBtnName(StringCrypt.decode(-196665210380468L));
        dialog.show();
    }

    /**
     * Rebuilds the server and payload spinners from the current server document, attaches
     * listeners that store selections, and restores the saved server position and payload name.
     */
    public final void setupSpinners() {
        ArrayList<ServerEntry> serverEntries = new ArrayList<>();
        // ServerLoader is constructed with a fresh list; that list is not used again in this
        // method.
        new ServerLoader(this, serverEntries);

        serverSpinner = findViewById(R.id.server_spin);
        serverList = new ArrayList<JSONObject>();
        serverAdapter = new ServerAdapter(this, serverList);

        serverSpinner.setAdapter(serverAdapter);
        // The first entry added is always a placeholder, and connect methods treat position 0 as a
        // random server.
        loadServers();

        payloadSpinner = findViewById(R.id.payload_spin);
        payloadList = new ArrayList<JSONObject>();
        payloadAdapter = new PayloadAdapter(this, payloadList);

        payloadSpinner.setAdapter(payloadAdapter);
        loadPayloads();
        // Custom networks are rebuilt together with the other spinners.
        setupCustomNetworks();

        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // commit writes synchronously on every selection.
                prefsEditor.putInt(StringCrypt.decode(-16517102117044L), position).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        payloadSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                prefsEditor.putInt(StringCrypt.decode(-16585821593780L), position).commit();
                try {
                    // The payload name is stored in addition to the position, so
                    // getSavedPayloadIndex can restore by name after the list is re-sorted or
                    // replaced.
                    prefsEditor.putString(StringCrypt.decode(-16658836037812L), ((JSONObject) payloadSpinner.getSelectedItem()).getString(StringCrypt.decode(-16714670612660L))).commit();
                    // The payload's level picks the tunnel label: levels 0 to 5 hide the boost
                    // row, and levels 6, 7 and 8 show it.
                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringCrypt.decode(-16736145449140L)) == 0) {
                        ((TextView) findViewById(R.id.selected_tunnel)).setText(StringCrypt.decode(-16783390089396L));
                        findViewById(R.id.boost_lay).setVisibility(View.GONE);
                    }
                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringCrypt.decode(-16813454860468L)) == 1) {
                        ((TextView) findViewById(R.id.selected_tunnel)).setText(StringCrypt.decode(-16860699500724L));
                        findViewById(R.id.boost_lay).setVisibility(View.GONE);
                    }
                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringCrypt.decode(-16890764271796L)) == 2) {
                        ((TextView) findViewById(R.id.selected_tunnel)).setText(StringCrypt.decode(-16938008912052L));
                        findViewById(R.id.boost_lay).setVisibility(View.GONE);
                    }
                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringCrypt.decode(-16968073683124L)) == 3) {
                        ((TextView) findViewById(R.id.selected_tunnel)).setText(StringCrypt.decode(-17015318323380L));
                        findViewById(R.id.boost_lay).setVisibility(View.GONE);
                    }
                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringCrypt.decode(-17049678061748L)) == 4) {
                        ((TextView) findViewById(R.id.selected_tunnel)).setText(StringCrypt.decode(-17096922702004L));
                        findViewById(R.id.boost_lay).setVisibility(View.GONE);
                    }
                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringCrypt.decode(-17131282440372L)) == 5) {
                        ((TextView) findViewById(R.id.selected_tunnel)).setText(StringCrypt.decode(-17178527080628L));
                        findViewById(R.id.boost_lay).setVisibility(View.GONE);
                    }
                    // Levels 6 to 8 are the proxy and UDP paths, where settings.setBoost(true) is
                    // applied on connect.
                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringCrypt.decode(-17212886818996L)) == 6) {
                        ((TextView) findViewById(R.id.selected_tunnel)).setText(StringCrypt.decode(-17260131459252L));
                        findViewById(R.id.boost_lay).setVisibility(View.VISIBLE);
                    }
                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringCrypt.decode(-17277311328436L)) == 7) {
                        ((TextView) findViewById(R.id.selected_tunnel)).setText(StringCrypt.decode(-17324555968692L));
                        findViewById(R.id.boost_lay).setVisibility(View.VISIBLE);
                    }
                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringCrypt.decode(-17358915707060L)) == 8) {
                        ((TextView) findViewById(R.id.selected_tunnel)).setText(StringCrypt.decode(-17406160347316L));
                        findViewById(R.id.boost_lay).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Restore the saved selections of both spinners
        int selectedServer = prefs.getInt(StringCrypt.decode(-18892219031732L), 0);
        // The bounds check stops a stale position from pointing past the end of a shorter list.
        if (selectedServer < serverSpinner.getAdapter().getCount()) {
            serverSpinner.setSelection(prefs.getInt(StringCrypt.decode(-18960938508468L), 0), false);
        }

        // The payload is restored by saved name rather than by position.
        payloadSpinner.setSelection(getSavedPayloadIndex());
    }

    /**
     * Linear search for the saved payload name; returns the first match, or 0 when the list is
     * null or nothing matches.
     */
    public int getSavedPayloadIndex() {
        try {
            if (payloadList == null) {
                return 0;
            }

            // The saved value is read again for each item, but it does not change within the loop.
            for (int i = 0; i < payloadList.size(); i++) {
                JSONObject item = payloadList.get(i);
                String name = item.getString(StringCrypt.decode(-19029657985204L));
                String savedValue = prefs.getString(StringCrypt.decode(-19051132821684L), StringCrypt.decode(-19106967396532L));

                if (name.equals(savedValue)) {
                    return i;
                }
            }

            return 0;
        } catch (JSONException e) {
            // An entry without a name field throws unchecked and is not caught by the caller.
            throw new RuntimeException(e);
        }
    }

    public String readStream(final InputStream ins) {
        final StringBuilder sb = new StringBuilder();
        try (final Reader r = new BufferedReader(new InputStreamReader(ins))) {
            int n;
            final char[] buffer = new char[1024];
            // Reads in 1,024-char chunks with the platform default charset until the reader
            // reports end of stream; any error returns what was read so far, and
            // try-with-resources closes the stream.
            while ((n = r.read(buffer, 0, buffer.length)) > 0)
                sb.append(buffer, 0, n);
        } catch (final Exception ignored) {
        }
        return sb.toString();
    }

    /**
     * Sorts entries by an integer field, in descending order of its decimal string, not its
     * numeric value.
     */
    public final Comparator<JSONObject> payloadComparator() {
        return new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                try {
                    // Comparing rhs to lhs reverses the order; values 2, 10 and 9 end up as 9, 2,
                    // 10 because "9" > "2" > "10" as strings.
                    return String.valueOf(rhs.getInt(StringCrypt.decode(-7802613473460L))).compareTo(String.valueOf(lhs.getInt(StringCrypt.decode(-7841268179124L))));
                } catch (JSONException e) {
                    // An entry missing the field compares equal, and since Collections.sort is
                    // stable, such entries keep their relative order.
                    return 0;
                }
            }
        };
    }

    /**
     * Fills serverList with a fixed placeholder entry followed by every server from the document;
     * any error stops the loop and leaves whatever was already added.
     */
    public void loadServers() {
        try {
            final JSONObject item = new JSONObject();
            // The placeholder is built from fixed key/value pairs and always lands at index 0.
            item.put(StringCrypt.decode(-36269656711348L), StringCrypt.decode(-36291131547828L));
            item.put(StringCrypt.decode(-36372735926452L), StringCrypt.decode(-36394210762932L));
            item.put(StringCrypt.decode(-36424275534004L), StringCrypt.decode(-36480110108852L));
            item.put(StringCrypt.decode(-36484405076148L), StringCrypt.decode(-36574599389364L));
            item.put(StringCrypt.decode(-36578894356660L), StringCrypt.decode(-36643318866100L));
            item.put(StringCrypt.decode(-36647613833396L), StringCrypt.decode(-36686268539060L));
            item.put(StringCrypt.decode(-36716333310132L), StringCrypt.decode(-36780757819572L));
            item.put(StringCrypt.decode(-36785052786868L), StringCrypt.decode(-36849477296308L));
            // Added before the server array is read, so it appears even when the document cannot
            // be loaded.
            serverList.add(item);
            final JSONArray array = getServers();
            for (int i = 0; i < array.length(); i++) {
                serverList.add(array.getJSONObject(i));
                serverAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same merge and sort as loadCustomNetworks, from the two payload arrays of the server
     * document; failures are silent.
     */
    public void loadPayloads() {
        try {
            if (payloadList.size() > 0) payloadList.clear();

            final JSONArray array0 = getPayloads();
            for (int i = 0; i < array0.length(); i++) {
                payloadList.add(array0.getJSONObject(i));
            }

            final JSONArray array1 = getExtraPayloads();
            for (int i = 0; i < array1.length(); i++) {
                payloadList.add(array1.getJSONObject(i));
            }

            // Sorting happens after both arrays are merged, so extra payloads can appear between
            // regular ones.
            Collections.sort(payloadList, payloadComparator());
            payloadAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * Hands the profile config and the credentials to LaunchVPN as extras under a fixed action.
     */
    public final void launchVpn(VpnProfile profile) {
        Intent intent = new Intent(this, LaunchVPN.class);
        // The config is passed as its string form.
        intent.putExtra(StringCrypt.decode(-18058995376308L), profile.getConfig().toString());
        intent.setAction(StringCrypt.decode(-18222204133556L));
        intent.putExtra(StringCrypt.decode(-18338168250548L), vpnUser);
        intent.putExtra(StringCrypt.decode(-18376822956212L), vpnPass);
        startActivity(intent);
    }

    /**
     * Parses profile text into a profile, sets its name and credentials, replaces any stored
     * profile with that name, then persists and syncs it.
     */
    public final VpnProfile importProfile(byte[] connConf) {
        ConfigParser cp = new ConfigParser();
        try {
            cp.parse(new InputStreamReader(new ByteArrayInputStream(connConf)));
            VpnProfile vp = cp.convertToProfile();
            // Every import uses the same name, so at most one imported profile of this name stays
            // in the repository.
            vp.name = StringCrypt.decode(-18415477661876L);
            vp.username = vpnUser;
            vp.password = vpnPass;
            // The old profile is removed before the new one is added, keeping the name unique.
            final VpnProfile removeProfile = getProfileRepository().getProfile(StringCrypt.decode(-18449837400244L));

            // The removal only happens when an old profile exists.
            if (removeProfile != null) getProfileRepository().remove(this, removeProfile);

            getProfileRepository().add(vp);
            ProfileRepository.saveToFile(this, vp);

            // Repository sync follows the file save; the profile is then synced to the remote side
            // as well.
            getProfileRepository().sync(this);
            ProfileRepository.syncToRemote(this, vp);
            return vp;
        } catch (Exception e) {
            // A parse or save failure shows the message and returns null, which onProfileReady
            // treats as nothing to launch.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    public final void readCredentials() {
        usernameField.getText().toString();
        passwordField.getText().toString();
    }

    /**
     * Main connect path for the regular payload spinner. It picks the server, stores its fields in
     * settings, then branches on the payload level: 6, 7 and 8 go to the proxy and UDP starters,
     * and every other level is configured here and started through InjectorService.
     */
    public final void startConnection() {

        try {

            VpnSettings settings = VpnSettings.get(this);
            // As in the UDP starters, an empty or missing server list throws at once and ends in
            // the toast.
            int index = new Random().nextInt(getServers().length());
            JSONObject item;
            // Position 0 is the random placeholder; other positions are matched by field in
            // findSelectedServer.
            if (serverSpinner.getSelectedItemPosition() == 0) {
                item = getServers().getJSONObject(index);
            } else {
                item = findSelectedServer();
            }
            String serverName = item.getString(StringCrypt.decode(-21683947774132L));
            String host = item.getString(StringCrypt.decode(-21705422610612L));
            String port = item.getString(StringCrypt.decode(-21761257185460L));

            settings.setServerName(serverName);
            settings.setHost(host);
            settings.setPort(item.getString(StringCrypt.decode(-21851451498676L)));
            // The server's secret is stored first; level 5 may override it from the payload below.
            settings.setSecret(item.getString(StringCrypt.decode(-21915876008116L)));
            // The remote line; several level branches below replace it.
            String configStr = StringCrypt.decode(-21980300517556L) + host + StringCrypt.decode(-22014660255924L)
                    + item.getString(StringCrypt.decode(-22023250190516L));

            String nl = String.format(StringCrypt.decode(-22087674699956L), StringCrypt.decode(-22302423064756L));

            // The selected payload supplies level, mode, proxy and payload fields.
            JSONObject pn = (JSONObject) payloadSpinner.getSelectedItem();

            // The level is stored immediately, so callbacks such as onConnectListener read it for
            // this session.
            int level = pn.getInt(StringCrypt.decode(-22366847574196L));
            settings.setLevel(level);

            // Levels 6 and 7 enable boost and start the proxy or UDP-proxy tunnel; controls are
            // locked right away.
            if (level == 6) {
                settings.setBoost(true);
                startProxyTunnel();
                lockControls();
            } else if (level == 7) {
                settings.setBoost(true);
                startUdpProxyTunnel();
                lockControls();
            } else if (level != 8) {
                // Every level other than 6, 7 and 8 runs this branch; level 8 is the final else.
                settings.setBoost(false);
                settings.setLevel(level);
                settings.setRemoteConfig(pn.getString(StringCrypt.decode(-22414092214452L)));
                // Only when both keys exist: a non-empty proxy wins and the suffix is set to a
                // fixed value, otherwise a non-empty suffix is used with a fixed proxy host, and
                // both empty disables the proxy.
                if (pn.has(StringCrypt.decode(-22435567050932L)) && pn.has(StringCrypt.decode(-22482811691188L))) {
                    String proxyValue = pn.getString(StringCrypt.decode(-22525761364148L));
                    String suffixValue = pn.getString(StringCrypt.decode(-22573006004404L));
                    if (proxyValue.isEmpty() && suffixValue.isEmpty()) {
                        settings.setProxyEnabled(false);
                    } else {
                        if (!proxyValue.isEmpty()) {
                            settings.setProxyEnabled(true);
                            settings.setProxyHost(proxyValue);
                            settings.setSuffix(StringCrypt.decode(-22615955677364L));
                        } else {
                            if (!suffixValue.isEmpty()) {
                                settings.setProxyEnabled(true);
                                settings.setSuffix(suffixValue);
                                settings.setProxyHost(StringCrypt.decode(-22620250644660L));
                            }
                        }
                    }
                } else {
                    settings.setProxyEnabled(false);
                }

                // Levels 2 and 5 pick the host written into the remote line from the payload's
                // mode field, then the tunnel host and SNI.
                if (level == 2 || level == 5) {

                    // Three mode values: the server host, the value read as port used as the host,
                    // or an alternate server field when present and non-empty, falling back to the
                    // host.
                    if (level == 2 && pn.has(StringCrypt.decode(-22624545611956L))) {
                        if (pn.getString(StringCrypt.decode(-22684675154100L)).equals(StringCrypt.decode(-22744804696244L))) {
                            configStr = StringCrypt.decode(-22757689598132L) + host + StringCrypt.decode(-22792049336500L) + item.getString(StringCrypt.decode(-22800639271092L));
                            settings.setHost(host);
                        } else if (pn.getString(StringCrypt.decode(-22865063780532L)).equals(StringCrypt.decode(-22925193322676L))) {
                            configStr = StringCrypt.decode(-22938078224564L) + port + StringCrypt.decode(-22972437962932L) + item.getString(StringCrypt.decode(-22981027897524L));
                            settings.setHost(port);
                        } else if (pn.getString(StringCrypt.decode(-23045452406964L)).equals(StringCrypt.decode(-23105581949108L))) {
                            // An alternate field that is missing or empty falls back to the plain
                            // host.
                            if (item.has(StringCrypt.decode(-23127056785588L))) {
                                if (!item.getString(StringCrypt.decode(-23191481295028L)).isEmpty()) {
                                    settings.setHost(item.getString(StringCrypt.decode(-23255905804468L)));
                                    configStr = StringCrypt.decode(-23320330313908L) + item.getString(StringCrypt.decode(-23354690052276L)) + StringCrypt.decode(-23419114561716L) + item.getString(StringCrypt.decode(-23427704496308L));
                                } else {
                                    configStr = StringCrypt.decode(-23492129005748L) + host + StringCrypt.decode(-23526488744116L) + item.getString(StringCrypt.decode(-23535078678708L));
                                    settings.setHost(host);
                                }
                            } else {
                                configStr = StringCrypt.decode(-23599503188148L) + host + StringCrypt.decode(-23633862926516L) + item.getString(StringCrypt.decode(-23642452861108L));
                                settings.setHost(host);
                            }
                        }
                    }

                    // Level 5 repeats the same three-way host choice as level 2.
                    if (level == 5 && pn.has(StringCrypt.decode(-23706877370548L))) {
                        if (pn.getString(StringCrypt.decode(-23767006912692L)).equals(StringCrypt.decode(-23827136454836L))) {
                            configStr = StringCrypt.decode(-23840021356724L) + host + StringCrypt.decode(-23874381095092L) + item.getString(StringCrypt.decode(-23882971029684L));
                            settings.setHost(host);
                        } else if (pn.getString(StringCrypt.decode(-23947395539124L)).equals(StringCrypt.decode(-24007525081268L))) {
                            configStr = StringCrypt.decode(-24020409983156L) + port + StringCrypt.decode(-24054769721524L) + item.getString(StringCrypt.decode(-24063359656116L));
                            settings.setHost(port);
                        } else if (pn.getString(StringCrypt.decode(-24127784165556L)).equals(StringCrypt.decode(-24187913707700L))) {
                            if (item.has(StringCrypt.decode(-24209388544180L))) {
                                if (!item.getString(StringCrypt.decode(-24273813053620L)).isEmpty()) {
                                    settings.setHost(item.getString(StringCrypt.decode(-24338237563060L)));
                                    configStr = StringCrypt.decode(-24402662072500L) + item.getString(StringCrypt.decode(-24437021810868L)) + StringCrypt.decode(-24501446320308L) + item.getString(StringCrypt.decode(-24510036254900L));
                                } else {
                                    configStr = StringCrypt.decode(-24574460764340L) + host + StringCrypt.decode(-24608820502708L) + item.getString(StringCrypt.decode(-24617410437300L));
                                    settings.setHost(host);
                                }
                            } else {
                                configStr = StringCrypt.decode(-24681834946740L) + host + StringCrypt.decode(-24716194685108L) + item.getString(StringCrypt.decode(-24724784619700L));
                                settings.setHost(host);
                            }
                        }
                    }

                    // With proxy settings on the payload, the SNI host comes from them; the tunnel
                    // host is the decoded proxy unless that is empty or contains the marker, in
                    // which case it is derived from the mode.
                    if (pn.has(StringCrypt.decode(-24789209129140L))) {

                        JSONObject proxySettings = pn.getJSONObject(StringCrypt.decode(-24849338671284L));
                        // The proxy address is stored Base64-encoded inside the payload.
                        String proxy = Base64Codec.decode(proxySettings.getString(StringCrypt.decode(-24909468213428L)));
                        settings.setSniHost(proxySettings.getString(StringCrypt.decode(-24935238017204L)));

                        // Empty or marker proxy: the tunnel host follows the payload's mode, or
                        // the server host when no mode is given.
                        if (proxy.contains(StringCrypt.decode(-24956712853684L)) || proxy.isEmpty()) {
                            if (pn.has(StringCrypt.decode(-24991072592052L))) {
                                if (pn.getString(StringCrypt.decode(-25051202134196L)).equals(StringCrypt.decode(-25111331676340L))) {
                                    if (item.has(StringCrypt.decode(-25132806512820L)) && !item.getString(StringCrypt.decode(-25197231022260L)).isEmpty()) {
                                        settings.setTunnelHost(item.getString(StringCrypt.decode(-25261655531700L)));
                                    } else {
                                        settings.setTunnelHost(host);
                                    }
                                }
                                if (pn.getString(StringCrypt.decode(-25326080041140L)).equals(StringCrypt.decode(-25386209583284L))) {
                                    if (item.has(StringCrypt.decode(-25399094485172L)) && !item.getString(StringCrypt.decode(-25489288798388L)).isEmpty()) {
                                        settings.setTunnelHost(port);
                                    } else {
                                        settings.setTunnelHost(host);
                                    }
                                }
                                if (pn.getString(StringCrypt.decode(-25579483111604L)).equals(StringCrypt.decode(-25639612653748L))) {
                                    settings.setTunnelHost(host);
                                }
                            } else {
                                settings.setTunnelHost(host);
                            }
                        } else {
                            // A real proxy address is used directly as the tunnel host.
                            settings.setTunnelHost(proxy);
                        }
                    } else {
                        // Without proxy settings, the tunnel host comes from a server field and
                        // the SNI host from a fixed value.
                        settings.setTunnelHost(item.getString(StringCrypt.decode(-25652497555636L)));
                        settings.setSniHost(StringCrypt.decode(-25708332130484L));
                    }

                }

                // Levels 3 and 4 use the same three-way host selection as levels 2 and 5 but touch
                // neither tunnel host nor SNI.
                if (level == 3 && pn.has(StringCrypt.decode(-25729806966964L))) {
                    if (pn.getString(StringCrypt.decode(-25789936509108L)).equals(StringCrypt.decode(-25850066051252L))) {
                        configStr = StringCrypt.decode(-25862950953140L) + host + StringCrypt.decode(-25897310691508L) + item.getString(StringCrypt.decode(-25905900626100L));
                        settings.setHost(host);
                    } else if (pn.getString(StringCrypt.decode(-25970325135540L)).equals(StringCrypt.decode(-26030454677684L))) {
                        configStr = StringCrypt.decode(-26043339579572L) + port + StringCrypt.decode(-26077699317940L) + item.getString(StringCrypt.decode(-26086289252532L));
                        settings.setHost(port);
                    } else if (pn.getString(StringCrypt.decode(-26150713761972L)).equals(StringCrypt.decode(-26210843304116L))) {
                        if (item.has(StringCrypt.decode(-26232318140596L))) {
                            if (!item.getString(StringCrypt.decode(-26296742650036L)).isEmpty()) {
                                settings.setHost(item.getString(StringCrypt.decode(-26361167159476L)));
                                configStr = StringCrypt.decode(-26425591668916L) + item.getString(StringCrypt.decode(-26459951407284L)) + StringCrypt.decode(-26524375916724L) + item.getString(StringCrypt.decode(-26532965851316L));
                            } else {
                                configStr = StringCrypt.decode(-26597390360756L) + host + StringCrypt.decode(-26631750099124L) + item.getString(StringCrypt.decode(-26640340033716L));
                                settings.setHost(host);
                            }
                        } else {
                            configStr = StringCrypt.decode(-26704764543156L) + host + StringCrypt.decode(-26739124281524L) + item.getString(StringCrypt.decode(-26747714216116L));
                            settings.setHost(host);
                        }
                    }
                }

                // Level 4 copy of the level 3 selection.
                if (level == 4 && pn.has(StringCrypt.decode(-26812138725556L))) {
                    if (pn.getString(StringCrypt.decode(-26872268267700L)).equals(StringCrypt.decode(-26932397809844L))) {
                        configStr = StringCrypt.decode(-26945282711732L) + host + StringCrypt.decode(-26979642450100L) + item.getString(StringCrypt.decode(-26988232384692L));
                        settings.setHost(host);
                    } else if (pn.getString(StringCrypt.decode(-27052656894132L)).equals(StringCrypt.decode(-27112786436276L))) {
                        configStr = StringCrypt.decode(-27125671338164L) + port + StringCrypt.decode(-27160031076532L) + item.getString(StringCrypt.decode(-27168621011124L));
                        settings.setHost(port);
                    } else if (pn.getString(StringCrypt.decode(-27233045520564L)).equals(StringCrypt.decode(-27293175062708L))) {
                        if (item.has(StringCrypt.decode(-27314649899188L))) {
                            if (!item.getString(StringCrypt.decode(-27379074408628L)).isEmpty()) {
                                settings.setHost(item.getString(StringCrypt.decode(-27443498918068L)));
                                configStr = StringCrypt.decode(-27507923427508L) + item.getString(StringCrypt.decode(-27542283165876L)) + StringCrypt.decode(-27606707675316L) + item.getString(StringCrypt.decode(-27615297609908L));
                            } else {
                                configStr = StringCrypt.decode(-27679722119348L) + host + StringCrypt.decode(-27714081857716L) + item.getString(StringCrypt.decode(-27722671792308L));
                                settings.setHost(host);
                            }
                        } else {
                            configStr = StringCrypt.decode(-27787096301748L) + host + StringCrypt.decode(-27821456040116L) + item.getString(StringCrypt.decode(-27830045974708L));
                            settings.setHost(host);
                        }
                    }
                }
                // Only level 5 uses a payload-supplied secret: a non-empty payload secret replaces
                // the server's secret and the remote line, and requiresProxy follows the presence
                // of another key; every other level clears requiresProxy.
                if (level == 5) {
                    if (pn.has(StringCrypt.decode(-27894470484148L))) {
                        if (!pn.getString(StringCrypt.decode(-27954600026292L)).isEmpty()) {
                            // has only checks that the key exists, not its value.
                            settings.setRequiresProxy(pn.has(StringCrypt.decode(-28014729568436L)));
                            settings.setSecret(pn.getString(StringCrypt.decode(-28074859110580L)));
                            configStr = StringCrypt.decode(-28134988652724L) + host + StringCrypt.decode(-28169348391092L) + pn.getString(StringCrypt.decode(-28177938325684L));
                        } else {
                            settings.setRequiresProxy(false);
                            settings.setSecret(item.getString(StringCrypt.decode(-28238067867828L)));
                        }
                    } else {
                        settings.setSecret(item.getString(StringCrypt.decode(-28302492377268L)));
                    }
                } else {
                    settings.setRequiresProxy(false);
                }

                // When this preference is set, the saved payload and tunnel name override
                // everything from the selected payload.
                if (prefs.getBoolean(StringCrypt.decode(-28366916886708L), false)) {
                    String savedTunnelName = prefs.getString(StringCrypt.decode(-28439931330740L), StringCrypt.decode(-28500060872884L));
                    settings.setPayload(prefs.getString(StringCrypt.decode(-28504355840180L), StringCrypt.decode(-28551600480436L)));
                    settings.setTunnelName(savedTunnelName);
                } else {
                    // A plain payload template is used when the Base64 field is empty, with host
                    // and port placeholders filled; otherwise the Base64 payload is decoded and
                    // filled according to the mode.
                    if (pn.has(StringCrypt.decode(-28555895447732L))) {
                        String payload;
                        // Emptiness of the Base64 field is what selects the plain template.
                        if (pn.getString(StringCrypt.decode(-28590255186100L)).isEmpty()) {
                            payload = pn.getString(StringCrypt.decode(-29801435963572L)).replace(StringCrypt.decode(-29835795701940L), host).replace(StringCrypt.decode(-29865860473012L), port);
                            settings.setPayload(payload);
                        } else {

                            // With a mode, the filled value is the alternate server field, the
                            // port or the host; without a mode, the host.
                            if (pn.has(StringCrypt.decode(-28624614924468L))) {
                                if (pn.getString(StringCrypt.decode(-28684744466612L)).equals(StringCrypt.decode(-28744874008756L))) {

                                    if (item.has(StringCrypt.decode(-28766348845236L))) {
                                        if (!item.getString(StringCrypt.decode(-28830773354676L)).isEmpty()) {
                                            payload = Base64Codec.decode(pn.getString(StringCrypt.decode(-28895197864116L))).replace(StringCrypt.decode(-28929557602484L), item.getString(StringCrypt.decode(-28959622373556L)));
                                        } else {
                                            payload = Base64Codec.decode(pn.getString(StringCrypt.decode(-29024046882996L))).replace(StringCrypt.decode(-29058406621364L), host);
                                        }
                                    } else {
                                        payload = Base64Codec.decode(pn.getString(StringCrypt.decode(-29088471392436L))).replace(StringCrypt.decode(-29122831130804L), host);
                                    }
                                    settings.setPayload(payload);
                                }
                                if (pn.getString(StringCrypt.decode(-29152895901876L)).equals(StringCrypt.decode(-29213025444020L))) {

                                    if (item.has(StringCrypt.decode(-29225910345908L))) {
                                        if (!item.getString(StringCrypt.decode(-29316104659124L)).isEmpty()) {
                                            payload = Base64Codec.decode(pn.getString(StringCrypt.decode(-29406298972340L))).replace(StringCrypt.decode(-29440658710708L), port);
                                        } else {
                                            payload = Base64Codec.decode(pn.getString(StringCrypt.decode(-29470723481780L))).replace(StringCrypt.decode(-29505083220148L), host);
                                        }
                                    } else {
                                        payload = Base64Codec.decode(pn.getString(StringCrypt.decode(-29535147991220L))).replace(StringCrypt.decode(-29569507729588L), host);
                                    }
                                    settings.setPayload(payload);
                                }
                                if (pn.getString(StringCrypt.decode(-29599572500660L)).equals(StringCrypt.decode(-29659702042804L))) {

                                    payload = Base64Codec.decode(pn.getString(StringCrypt.decode(-29672586944692L))).replace(StringCrypt.decode(-29706946683060L), host);
                                    settings.setPayload(payload);
                                }

                            } else {

                                // No mode key means the host is always substituted.
                                payload = Base64Codec.decode(pn.getString(StringCrypt.decode(-29737011454132L))).replace(StringCrypt.decode(-29771371192500L), host);
                                settings.setPayload(payload);

                            }
                        }
                    }

                    // The tunnel name comes from a plain or Base64 template with the port
                    // substituted.
                    if (pn.has(StringCrypt.decode(-29900220211380L))) {
                        String tunnelName;
                        if (pn.getString(StringCrypt.decode(-29934579949748L)).isEmpty()) {
                            tunnelName = pn.getString(StringCrypt.decode(-29968939688116L)).replace(StringCrypt.decode(-30003299426484L), port);
                        } else {
                            tunnelName = Base64Codec.decode(pn.getString(StringCrypt.decode(-30037659164852L))).replace(StringCrypt.decode(-30072018903220L), port);
                        }
                        settings.setTunnelName(tunnelName);
                    }
                }

                // Level 0 replaces both the remote line and the formatted block with its own fixed
                // forms.
                if (level == 0) {
                    configStr = StringCrypt.decode(-30106378641588L) + host + StringCrypt.decode(-30140738379956L) + item.getString(StringCrypt.decode(-30149328314548L));
                    nl = StringCrypt.decode(-30213752823988L);
                }
                // The asset config gets two fixed replacements before it is appended.
                String assetConfig = readAsset(StringCrypt.decode(-30222342758580L)).replace(StringCrypt.decode(-30265292431540L), StringCrypt.decode(-30299652169908L)).replace(StringCrypt.decode(-30338306875572L), StringCrypt.decode(-30402731385012L));

                String nls = StringCrypt.decode(-30467155894452L);
                // Same layout as the UDP starters: remote line, block, fixed line and asset,
                // joined by the separator.
                String cfgStr = configStr + nls + nl + nls + StringCrypt.decode(-30475745829044L) + nls + assetConfig;

                // The injector reads this text later; onConnectListener imports it only for levels
                // 7 and 8.
                settings.setProfileText(cfgStr);
                StatusHelper.start(this);
                // StatusHelper starts first so its listeners are ready for the injector's first
                // report.
                startService(new Intent(this, InjectorService.class).setAction(StringCrypt.decode(-30484335763636L)));
            } else {
                settings.setBoost(true);
                // Level 8 goes to startUdpTunnel, which writes its own profile text.
                startUdpTunnel();
                lockControls();
            }
            // The cache is cleared after every branch, including the proxy and UDP ones.
            clearCache();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads a bundled asset byte by byte into memory and decodes it with the platform default
     * charset; an IOException is printed and whatever was read, possibly nothing, is returned.
     */
    public final String readAsset(String path) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            InputStream is = getAssets().open(path);

            int length;
            // read() returns -1 at end of stream, which ends the loop.
            while ((length = is.read()) != -1) {
                baos.write(length);
            }

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // ByteArrayOutputStream.toString uses the default charset.
        return baos.toString();
    }

    /**
     * Finds the server entry whose matching field equals the spinner selection's, scanning the
     * document in order and returning the first match.
     */
    public final JSONObject findSelectedServer() throws JSONException {
        JSONArray customServers = getServers();
        for (int i = 0; i < customServers.length(); i++) {
            JSONObject serverObj = customServers.getJSONObject(i);
            JSONObject selected = (JSONObject) serverSpinner.getSelectedItem();

            // The spinner item is compared by one field only, so two servers with the same value
            // resolve to the first.
            if (serverObj.getString(StringCrypt.decode(-21640998101172L)).equals(selected.getString(StringCrypt.decode(-21662472937652L)))) {
                return serverObj;
            }
        }
        // null when nothing matches; callers then fail on the first field read and show a toast.
        return null;
    }

    /**
     * Edit form for the selected custom network. It fills the same layout as the add dialog from
     * the stored entry, maps the stored mode back to a spinner position, and on save removes the
     * old entry by name before appending the new one on both main paths.
     */
    public final void showEditTweakDialog() throws JSONException {
        JSONObject networkObj = (JSONObject) customNetworkSpinner.getSelectedItem();
        String savedTweakName = networkObj.getString(StringCrypt.decode(-192378833019060L));
        String tweakInfo = networkObj.getString(StringCrypt.decode(-192400307855540L));
        int tweakmode = networkObj.getInt(StringCrypt.decode(-192421782692020L));
        View dialogView = getLayoutInflater().inflate(R.layout.custom_tweak_dialog, null);
        // Fields are prefilled before listeners are attached, so prefilling triggers none of them.
        EditText nameEditText = dialogView.findViewById(R.id.custom_tweak_name);
        nameEditText.setText(savedTweakName);
        Spinner modeSpinner = dialogView.findViewById(R.id.custom_tweak_mode);
        tweakEditText = dialogView.findViewById(R.id.custom_tweak_edit);

        if (networkObj.has(StringCrypt.decode(-192469027332276L))) {
            tweakEditText.setText(networkObj.getString(StringCrypt.decode(-192503387070644L)));
        }

        LinearLayout proxyLayout = dialogView.findViewById(R.id.custom_tweak_proxy_layout);
        EditText sniEditText = dialogView.findViewById(R.id.custom_tweak_sni);
        if (networkObj.has(StringCrypt.decode(-192537746809012L))) {
            sniEditText.setText(networkObj.getString(StringCrypt.decode(-192572106547380L)));
        }

        EditText infoEditText = dialogView.findViewById(R.id.custom_tweak_info);
        infoEditText.setText(tweakInfo);

        EditText frontQuery = dialogView.findViewById(R.id.custom_tweak_frontq);
        EditText backQuery = dialogView.findViewById(R.id.custom_tweak_backq);
        if (networkObj.has(StringCrypt.decode(-192606466285748L))) {
            frontQuery.setText(networkObj.getString(StringCrypt.decode(-192653710926004L)));
        }
        if (networkObj.has(StringCrypt.decode(-192700955566260L))) {
            backQuery.setText(networkObj.getString(StringCrypt.decode(-192743905239220L)));
        }

        EditText proxyAddress = dialogView.findViewById(R.id.custom_tweak_proxy);
        EditText proxyPort = dialogView.findViewById(R.id.custom_tweak_proxy_port);
        Switch defaultSwitch = dialogView.findViewById(R.id.custom_tweak_default_proxy);
        ImageView generateHost = dialogView.findViewById(R.id.custom_tweak_generate);

        // Stored proxy settings prefill address and port; an address containing the marker is
        // shown as the default value with the switch on.
        boolean hasProxySettings = networkObj.has(StringCrypt.decode(-192786854912180L));
        if (hasProxySettings) {
            JSONObject proxySettings = networkObj.getJSONObject(StringCrypt.decode(-192846984454324L));
            String proxyAddr = proxySettings.getString(StringCrypt.decode(-192907113996468L));
            String savedProxyPort = proxySettings.getString(StringCrypt.decode(-192932883800244L));
            proxyAddress.setText(proxyAddr);

            proxyPort.setText(savedProxyPort);

            // A custom address turns the switch off; its listener is not attached yet, so the
            // field keeps the stored text.
            if (!proxyAddr.contains(StringCrypt.decode(-192954358636724L))) {
                defaultSwitch.setChecked(false);
            } else {
                // The marker address is replaced by the default display text.
                proxyAddress.setText(StringCrypt.decode(-192988718375092L));
                defaultSwitch.setChecked(true);
            }
        } else {
            proxyAddress.setText(StringCrypt.decode(-193031668048052L));
            defaultSwitch.setChecked(true);
        }

        sniEditText.setVisibility(View.GONE);
        generateHost.setVisibility(View.GONE);
        tweakEditText.setVisibility(View.GONE);
        // Same five modes as the add dialog.
        String[] modes = {StringCrypt.decode(-193074617721012L), StringCrypt.decode(-193151927132340L), StringCrypt.decode(-193216351641780L), StringCrypt.decode(-193263596282036L), StringCrypt.decode(-193332315758772L)};
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, modes);
        modeSpinner.setAdapter(modeAdapter);

        // Same visibility table as the add dialog.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {
                    sniEditText.setVisibility(View.GONE);
                    generateHost.setVisibility(View.GONE);
                    tweakEditText.setVisibility(View.GONE);
                    proxyLayout.setVisibility(View.GONE);
                }
                if (position == 1) {
                    sniEditText.setVisibility(View.VISIBLE);
                    generateHost.setVisibility(View.GONE);
                    tweakEditText.setVisibility(View.GONE);
                    proxyLayout.setVisibility(View.GONE);
                }
                if (position == 2) {
                    sniEditText.setVisibility(View.GONE);
                    generateHost.setVisibility(View.VISIBLE);
                    tweakEditText.setVisibility(View.VISIBLE);
                    proxyLayout.setVisibility(View.VISIBLE);
                }
                if (position == 3) {
                    sniEditText.setVisibility(View.VISIBLE);
                    generateHost.setVisibility(View.VISIBLE);
                    tweakEditText.setVisibility(View.VISIBLE);
                    proxyLayout.setVisibility(View.VISIBLE);
                }
                if (position == 4) {
                    sniEditText.setVisibility(View.VISIBLE);
                    generateHost.setVisibility(View.VISIBLE);
                    tweakEditText.setVisibility(View.VISIBLE);
                    proxyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Reverse mapping: stored 0 goes to position 0, 2 to 2, 3 to 1, 4 to 3 and 5 to 4; any
        // other value leaves the spinner at its default.
        if (tweakmode == 0) {
            modeSpinner.setSelection(0, false);
        }
        if (tweakmode == 2) {
            modeSpinner.setSelection(2, false);
        }
        if (tweakmode == 3) {
            modeSpinner.setSelection(1, false);
        }
        if (tweakmode == 4) {
            modeSpinner.setSelection(3, false);
        }
        if (tweakmode == 5) {
            modeSpinner.setSelection(4, false);
        }

        // In this dialog, turning the switch on sets and locks the default address; turning it off
        // only unlocks the field and leaves port and address text as they are.
        defaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked) {
                        proxyAddress.setText(StringCrypt.decode(-8511283077300L));
                        proxyAddress.setEnabled(false);
                    } else {
                        // The address keeps whatever text it had.
                        proxyAddress.setEnabled(true);
                    }
                } catch (Exception e) {
                    showToast(e.getMessage());
                }
            }
        });

        Button saveButton = dialogView.findViewById(R.id.custok_tweak_save);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(StringCrypt.decode(-193435394973876L));
        alertDialog.setView(dialogView);

        generateHost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FileChooserDialog fileChooserDialog = new FileChooserDialog(Main.this);

                fileChooserDialog.setListener(new FileChooserDialog.FileChooserListener() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFileSelected(String path) {
                        tweakEditText.setText(path);
                    }
                });
                fileChooserDialog.show();
            }
        });

        // Same validation rules as the add dialog.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tweakName = nameEditText.getText().toString();
                if (tweakName.isEmpty()) {
                    showToast(StringCrypt.decode(-8554232750260L));
                } else {
                    int selectedMode = modeSpinner.getSelectedItemPosition();
                    boolean modeSsl = selectedMode == 1;
                    boolean modeWebSsl = selectedMode == 3;
                    boolean webSocketTls = selectedMode == 4;
                    if (modeSsl | modeWebSsl | webSocketTls) {
                        String sni = sniEditText.getText().toString();
                        String filePath = tweakEditText.getText().toString();
                        if (tweakName.isEmpty() || sni.isEmpty()) {
                            showToast(StringCrypt.decode(-10160550518964L));
                        } else {
                            try {
                                JSONObject object = new JSONObject();
                                object.put(StringCrypt.decode(-10280809603252L), tweakName);
                                object.put(StringCrypt.decode(-10302284439732L), sni);
                                object.put(StringCrypt.decode(-10336644178100L), infoEditText.getText().toString());
                                object.put(StringCrypt.decode(-10358119014580L), filePath);
                                String frontQueryText = frontQuery.getText().toString();
                                String backQueryText = backQuery.getText().toString();
                                String yourProxy = proxyAddress.getText().toString();
                                String proxyPortText = proxyPort.getText().toString();
                                if (!frontQueryText.isEmpty()) {
                                    object.put(StringCrypt.decode(-10392478752948L), frontQueryText);
                                }
                                if (!backQueryText.isEmpty()) {
                                    object.put(StringCrypt.decode(-10439723393204L), backQueryText);
                                }
                                // Mode 1 stores a fixed proxy port instead of the field's value.
                                if (modeSsl) {
                                    object.put(StringCrypt.decode(-10482673066164L), 3);
                                    // Overrides the typed port only for this mode.
                                    proxyPortText = StringCrypt.decode(-10529917706420L);
                                }
                                if (modeWebSsl) {
                                    object.put(StringCrypt.decode(-10534212673716L), 4);
                                }
                                if (webSocketTls) {
                                    object.put(StringCrypt.decode(-10581457313972L), 5);
                                }
                                JSONObject proxySettings = new JSONObject();
                                proxySettings.put(StringCrypt.decode(-10628701954228L), yourProxy);
                                proxySettings.put(StringCrypt.decode(-10654471758004L), proxyPortText);
                                object.put(StringCrypt.decode(-10675946594484L), proxySettings);
                                JSONObject customPayloads = loadCustomPayloads();
                                // Every entry named like the current selection is removed from
                                // both arrays before the edited one is appended, so renaming works
                                // too.
                                removeSelectedTweak(customPayloads);
                                customPayloads.getJSONArray(StringCrypt.decode(-10736076136628L)).put(object);
                                OutputStream writer2 = new FileOutputStream(new File(getFilesDir(), StringCrypt.decode(-10787615744180L)));
                                writer2.write(customPayloads.toString(2).getBytes());
                                writer2.flush();
                                writer2.close();

                                showToast(StringCrypt.decode(-10869220122804L));
                                alertDialog.dismiss();
                                loadCustomNetworks();
                                for (int i = 0; i < networkList.size(); i++) {
                                    if (tweakName.equals(networkList.get(i).getString(StringCrypt.decode(-10976594305204L)))) {
                                        customNetworkSpinner.setSelection(i);
                                    }
                                }

                            } catch (Exception e) {
                                showToast(StringCrypt.decode(-10998069141684L) + e.getMessage());
                            }
                        }

                    } else {
                        String filePath = tweakEditText.getText().toString();
                        String yourProxy = proxyAddress.getText().toString();
                        String proxyPortText = proxyPort.getText().toString();

                        // With file, proxy and port all filled, modes 0 and 2 replace the old
                        // entry.
                        if (!filePath.isEmpty() && !yourProxy.isEmpty() && !proxyPortText.isEmpty()) {
                            try {

                                JSONObject object = new JSONObject();
                                object.put(StringCrypt.decode(-9460470849716L), tweakName);
                                object.put(StringCrypt.decode(-9481945686196L), filePath);
                                object.put(StringCrypt.decode(-9516305424564L), infoEditText.getText().toString());
                                if (selectedMode == 0) {
                                    object.put(StringCrypt.decode(-9537780261044L), 0);
                                } else {
                                    object.put(StringCrypt.decode(-9585024901300L), 2);
                                }
                                String frontQueryText = frontQuery.getText().toString();
                                String backQueryText = backQuery.getText().toString();
                                if (!frontQueryText.isEmpty()) {
                                    object.put(StringCrypt.decode(-9632269541556L), frontQueryText);
                                }
                                if (!backQueryText.isEmpty()) {
                                    object.put(StringCrypt.decode(-9679514181812L), backQueryText);
                                }
                                JSONObject proxySettings = new JSONObject();
                                proxySettings.put(StringCrypt.decode(-9722463854772L), yourProxy);
                                proxySettings.put(StringCrypt.decode(-9748233658548L), proxyPortText);
                                object.put(StringCrypt.decode(-9769708495028L), proxySettings);

                                JSONObject customPayloads = loadCustomPayloads();
                                removeSelectedTweak(customPayloads);
                                customPayloads.getJSONArray(StringCrypt.decode(-9829838037172L)).put(object);
                                OutputStream writer = new FileOutputStream(new File(getFilesDir(), StringCrypt.decode(-9868492742836L)));

                                writer.write(customPayloads.toString(2).getBytes());
                                writer.flush();
                                writer.close();

                                showToast(StringCrypt.decode(-9950097121460L));
                                alertDialog.dismiss();
                                loadCustomNetworks();
                                for (int i = 0; i < networkList.size(); i++) {
                                    if (tweakName.equals(networkList.get(i).getString(StringCrypt.decode(-10057471303860L)))) {
                                        customNetworkSpinner.setSelection(i);
                                    }
                                }

                            } catch (Exception e) {
                                showToast(StringCrypt.decode(-10078946140340L) + e.getMessage());
                            }
                        } else if (selectedMode == 0) {
                            // Mode 0 with blank fields is still saved, appended without removing
                            // the old entry.
                            try {

                                JSONObject object = new JSONObject();
                                object.put(StringCrypt.decode(-8640132096180L), tweakName);
                                object.put(StringCrypt.decode(-8661606932660L), filePath);
                                object.put(StringCrypt.decode(-8695966671028L), infoEditText.getText().toString());
                                if (selectedMode == 0) {
                                    object.put(StringCrypt.decode(-8717441507508L), 0);
                                } else {
                                    object.put(StringCrypt.decode(-8764686147764L), 2);
                                }
                                String frontQueryText = frontQuery.getText().toString();
                                String backQueryText = backQuery.getText().toString();
                                if (!frontQueryText.isEmpty()) {
                                    object.put(StringCrypt.decode(-8811930788020L), frontQueryText);
                                }
                                if (!backQueryText.isEmpty()) {
                                    object.put(StringCrypt.decode(-8859175428276L), backQueryText);
                                }
                                JSONObject proxySettings = new JSONObject();
                                proxySettings.put(StringCrypt.decode(-8902125101236L), yourProxy);
                                proxySettings.put(StringCrypt.decode(-8927894905012L), proxyPortText);
                                object.put(StringCrypt.decode(-8949369741492L), proxySettings);

                                JSONObject customPayloads = loadCustomPayloads();
                                // Appended to the same array as the other paths.
                                customPayloads.getJSONArray(StringCrypt.decode(-9009499283636L)).put(object);
                                OutputStream writer = new FileOutputStream(new File(getFilesDir(), StringCrypt.decode(-9048153989300L)));

                                writer.write(customPayloads.toString(2).getBytes());
                                writer.flush();
                                writer.close();

                                showToast(StringCrypt.decode(-9129758367924L));
                                alertDialog.dismiss();
                                loadCustomNetworks();
                                for (int i = 0; i < networkList.size(); i++) {
                                    if (tweakName.equals(networkList.get(i).getString(StringCrypt.decode(-9241427517620L)))) {
                                        customNetworkSpinner.setSelection(i);
                                    }
                                }

                            } catch (Exception e) {
                                showToast(StringCrypt.decode(-9262902354100L) + e.getMessage());
                            }
                        } else {
                            // Mode 2 with a blank field is refused.
                            showToast(StringCrypt.decode(-9340211765428L));
                        }

                    }

                }

            }
        });

        alertDialog.show();
    }

    /**
     * Removes from both arrays of the given document every entry whose name equals the selected
     * network's; only the in-memory document changes, so the caller must write it back.
     */
    public final void removeSelectedTweak(JSONObject json) throws JSONException {
        final JSONObject item = (JSONObject) customNetworkSpinner.getSelectedItem();
        // The selected entry is read from the spinner, so this must run before the list is
        // reloaded.
        final JSONArray array0 = json.getJSONArray(StringCrypt.decode(-193482639614132L));
        for (int i = 0; i < array0.length(); i++) {
            if (array0.getJSONObject(i).getString(StringCrypt.decode(-193521294319796L)).equals(item.getString(StringCrypt.decode(-193542769156276L)))) {
                // Decrementing after removal re-checks the index that the next entry shifted into:
                // for names [A, B, B] and target B, index 1 is removed, the loop revisits 1 and
                // removes the second B, leaving [A].
                array0.remove(i--);
            }
        }

        final JSONArray array1 = json.getJSONArray(StringCrypt.decode(-193564243992756L));

        for (int i = 0; i < array1.length(); i++) {
            if (array1.getJSONObject(i).getString(StringCrypt.decode(-193615783600308L)).equals(item.getString(StringCrypt.decode(-193637258436788L)))) {
                array1.remove(i--);
            }
        }

    }

    /**
     * Same removal as removeSelectedTweak on a freshly loaded document, followed by writing the
     * file and reloading the spinner.
     */
    public final void deleteSelectedTweak() throws JSONException {
        final JSONObject customPayloads = loadCustomPayloads();

        final JSONObject item = (JSONObject) customNetworkSpinner.getSelectedItem();
        final JSONArray array0 = customPayloads.getJSONArray(StringCrypt.decode(-193658733273268L));
        for (int i = 0; i < array0.length(); i++) {
            if (array0.getJSONObject(i).getString(StringCrypt.decode(-193697387978932L)).equals(item.getString(StringCrypt.decode(-193718862815412L)))) {
                array0.remove(i--);
            }
        }

        final JSONArray array1 = customPayloads.getJSONArray(StringCrypt.decode(-193740337651892L));
        for (int i = 0; i < array1.length(); i++) {
            if (array1.getJSONObject(i).getString(StringCrypt.decode(-193791877259444L)).equals(item.getString(StringCrypt.decode(-193813352095924L)))) {
                array1.remove(i--);
            }
        }
        try {
            // The full document is rewritten; an IOException is printed and the spinner is not
            // reloaded.
            OutputStream writer2 = new FileOutputStream(new File(getFilesDir(), StringCrypt.decode(-193834826932404L)));
            writer2.write(customPayloads.toString(2).getBytes());
            writer2.flush();
            writer2.close();
            loadCustomNetworks();
            showToast(StringCrypt.decode(-193916431311028L));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Setup order matters: prefs and prefsEditor must exist before initDefaultPrefs and setupViews
     * read them, setupViews assigns the static views the timer uses, and setupGraph creates the
     * handler used by refreshRunnable.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every view id looked up later.
        setContentView(R.layout.main_drawer);
        // Verbose logcat output, no visual alerts from the notification library.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);
        OneSignal.setAppId(StringCrypt.decode(-17655268450484L));
        OneSignal.promptForPushNotifications();

        // The settings field used by onByteCountUpdate.
        settings = new VpnSettings(this);
        // prefs and prefsEditor both come from default shared preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Installed early so crashes in the rest of setup go to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        initDefaultPrefs();
        // Binding creates the injector service if needed; injectorConnection stores it and
        // registers this activity as its listener.
        bindInjectorService();
        final Intent vpnIntent = new Intent(this, OpenVPNService.class);
        vpnIntent.setAction(StringCrypt.decode(-17814182240436L));
        // Bound with an action on the intent; vpnServiceConnection keeps the resulting remote
        // interface for stopVPN on disconnect.
        bindService(vpnIntent, this.vpnServiceConnection, Context.BIND_AUTO_CREATE);
        // Must precede setupGraph and any callback that touches the static views.
        setupViews();
        // Creates the handler that the state callbacks post to.
        setupGraph();
        refreshProfiles();
        requestReview();
        checkForUpdate();
        clearCache();
        setupBottomButtons();
        loadBannerAd();

        // A rooted result opens a blocking dialog that ends the process.
        SecurityChecker securityChecker = new SecurityChecker(this);
        securityChecker.setListener(new SecurityChecker.SecurityCheckListener() {
            @Override
            public void onCheckResult(boolean isRooted, String message) {
                if (isRooted)
                    showSecurityDialog(message);
            }
        });
        // Exceptions from the check itself are ignored, and setup continues.
        try {
            securityChecker.check();
        } catch (Exception ignore) {
        }

        // Remaining registrations happen after the views exist, so early callbacks find them.
        TelemetryReporter.init(this);
        ConnectionState.register(this);
        AppInitializer.init(this);
        SocksDNSService.start(this);
        // The startup dialog appears only while this preference is true.
        if (prefs.getBoolean(StringCrypt.decode(-17951621193908L), false)) {
            showStartupDialog();
        }

    }

    /**
     * Connect path for the custom network spinner. It mirrors startConnection's server, proxy,
     * secret and payload handling, but reads fields from the custom entry and starts
     * InjectorService for every level, with no branch to the proxy or UDP starters.
     */
    public final void startCustomConnection() {
        try {
            VpnSettings settings = VpnSettings.get(this);
            // Position 0 selects a random server, as in startConnection.
            int index = new Random().nextInt(getServers().length());
            JSONObject item;
            if (serverSpinner.getSelectedItemPosition() == 0) {
                item = getServers().getJSONObject(index);
            } else {
                item = findSelectedServer();
            }
            String serverName = item.getString(StringCrypt.decode(-33263179604148L));
            String host = item.getString(StringCrypt.decode(-33284654440628L));
            String port = item.getString(StringCrypt.decode(-33340489015476L));
            settings.setServerName(serverName);
            settings.setHost(host);
            settings.setPort(item.getString(StringCrypt.decode(-33430683328692L)));
            settings.setSecret(item.getString(StringCrypt.decode(-33495107838132L)));
            String configStr = StringCrypt.decode(-33559532347572L) + host + StringCrypt.decode(-33593892085940L)
                    + item.getString(StringCrypt.decode(-33602482020532L));
            String nl = String.format(StringCrypt.decode(-33666906529972L), StringCrypt.decode(-33881654894772L));
            JSONObject ns = (JSONObject) customNetworkSpinner.getSelectedItem();

            // The entry's stored mode is the level.
            int level = ns.getInt(StringCrypt.decode(-33946079404212L));
            // When this preference is set, a saved payload level overrides it: 0 becomes 2, 1
            // becomes 3, 2 becomes 0, and other values keep the entry's level.
            if (prefs.getBoolean(StringCrypt.decode(-33993324044468L), false)) {

                int payloadLevel = prefs.getInt(StringCrypt.decode(-34066338488500L), 0);
                if (payloadLevel == 0) {
                    level = 2;
                }
                if (payloadLevel == 1) {
                    level = 3;
                }
                if (payloadLevel == 2) {
                    level = 0;
                }

            }

            // The final level is stored before the branches below.
            settings.setLevel(level);
            settings.setRemoteConfig(ns.getString(StringCrypt.decode(-34156532801716L)));
            // Same proxy and suffix rules as startConnection: a non-empty proxy wins, then suffix,
            // and both empty disables the proxy.
            if (ns.has(StringCrypt.decode(-34178007638196L)) && ns.has(StringCrypt.decode(-34225252278452L))) {
                String proxy = ns.getString(StringCrypt.decode(-34268201951412L));
                String suffix = ns.getString(StringCrypt.decode(-34315446591668L));
                if (proxy.isEmpty() && suffix.isEmpty()) {
                    settings.setProxyEnabled(false);
                } else {
                    if (!proxy.isEmpty()) {
                        settings.setProxyEnabled(true);
                        settings.setProxyHost(proxy);
                        settings.setSuffix(StringCrypt.decode(-34358396264628L));
                    } else if (!suffix.isEmpty()) {
                        settings.setProxyEnabled(true);
                        settings.setSuffix(suffix);
                        settings.setProxyHost(StringCrypt.decode(-34362691231924L));
                    }
                }
            } else {
                settings.setProxyEnabled(false);
            }
            // Levels 2 and 5 take SNI and proxy from the entry's nested object; an empty or marker
            // proxy falls back to the server host.
            if (level == 2 || level == 5) {

                if (ns.has(StringCrypt.decode(-34366986199220L))) {
                    JSONObject netObject = ns.getJSONObject(StringCrypt.decode(-34427115741364L));
                    String tProxy = netObject.getString(StringCrypt.decode(-34487245283508L));
                    String tSni = netObject.getString(StringCrypt.decode(-34513015087284L));
                    settings.setSniHost(tSni);
                    // Marker or empty proxy means the server host is the tunnel host.
                    if (tProxy.contains(StringCrypt.decode(-34534489923764L)) || tProxy.isEmpty()) {
                        settings.setTunnelHost(host);
                    } else {
                        settings.setTunnelHost(tProxy);
                    }
                } else {
                    settings.setTunnelHost(item.getString(StringCrypt.decode(-34568849662132L)));
                    settings.setSniHost(StringCrypt.decode(-34624684236980L));
                }
            }
            // Levels 3, 4 and 5 each replace the remote line with their own form.
            if (level == 3) {
                configStr = StringCrypt.decode(-34646159073460L) + host + StringCrypt.decode(-34680518811828L) + item.getString(StringCrypt.decode(-34689108746420L));
            }
            if (level == 4) {
                configStr = StringCrypt.decode(-34753533255860L) + host + StringCrypt.decode(-34787892994228L) + item.getString(StringCrypt.decode(-34796482928820L));
            }
            // Level 5 may also take its secret and remote line from the entry, as in
            // startConnection.
            if (level == 5) {
                configStr = StringCrypt.decode(-34860907438260L) + host + StringCrypt.decode(-34895267176628L) + item.getString(StringCrypt.decode(-34903857111220L));
                // A non-empty entry secret replaces the server's secret.
                if (ns.has(StringCrypt.decode(-34968281620660L))) {
                    if (!ns.getString(StringCrypt.decode(-35028411162804L)).isEmpty()) {
                        settings.setRequiresProxy(ns.has(StringCrypt.decode(-35088540704948L)));
                        settings.setSecret(ns.getString(StringCrypt.decode(-35148670247092L)));
                        configStr = StringCrypt.decode(-35208799789236L) + host + StringCrypt.decode(-35243159527604L) + ns.getString(StringCrypt.decode(-35251749462196L));
                    } else {
                        settings.setRequiresProxy(false);
                        settings.setSecret(item.getString(StringCrypt.decode(-35311879004340L)));
                    }
                } else {
                    settings.setSecret(item.getString(StringCrypt.decode(-35376303513780L)));
                }
            } else {
                settings.setRequiresProxy(false);
            }
            // The saved payload override works as in startConnection.
            if (prefs.getBoolean(StringCrypt.decode(-35440728023220L), false)) {
                String savedTunnelName = prefs.getString(StringCrypt.decode(-35513742467252L), StringCrypt.decode(-35573872009396L));
                settings.setPayload(prefs.getString(StringCrypt.decode(-35578166976692L), StringCrypt.decode(-35625411616948L)));
                settings.setTunnelName(savedTunnelName);
            } else {
                // The custom entry's payload is a plain template with host and port placeholders
                // filled.
                if (ns.has(StringCrypt.decode(-35629706584244L))) {
                    String payload = ns.getString(StringCrypt.decode(-35664066322612L)).replace(StringCrypt.decode(-35698426060980L), host).replace(StringCrypt.decode(-35728490832052L), port);
                    settings.setPayload(payload);
                }
                // Tunnel name template with the port filled.
                if (ns.has(StringCrypt.decode(-35762850570420L))) {
                    String tunnelName = ns.getString(StringCrypt.decode(-35797210308788L)).replace(StringCrypt.decode(-35831570047156L), port);
                    settings.setTunnelName(tunnelName);
                }
            }
            // Level 0 uses its own remote line and block.
            if (level == 0) {
                configStr = StringCrypt.decode(-35865929785524L) + host + StringCrypt.decode(-35900289523892L) + item.getString(StringCrypt.decode(-35908879458484L));
                nl = StringCrypt.decode(-35973303967924L);
            }
            // Asset config with the same two replacements as the other paths.
            String assetConfig = readAsset(StringCrypt.decode(-35981893902516L)).replace(StringCrypt.decode(-36024843575476L), StringCrypt.decode(-36059203313844L)).replace(StringCrypt.decode(-36097858019508L), StringCrypt.decode(-36162282528948L));
            String nls = StringCrypt.decode(-36226707038388L);
            String cfgStr = configStr + nls + nl + nls + StringCrypt.decode(-36235296972980L) + nls + assetConfig;
            settings.setProfileText(cfgStr);
            StatusHelper.start(this);
            // Custom networks always go through the injector.
            startService(new Intent(this, InjectorService.class).setAction(StringCrypt.decode(-36243886907572L)));

            clearCache();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Exit dialog: the positive button disconnects and ends the process, the neutral one only
     * closes, and the negative one goes to the home screen, leaving the connection running.
     */
    public final void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Main.this, R.style.blinkt_alertDialog);
        builder.setCancelable(true);
        builder.setMessage(StringCrypt.decode(-20185004187828L));
        builder.setPositiveButton(StringCrypt.decode(-20331033075892L), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Disconnect runs first so the tunnel is stopped before the process ends.
                disconnectButton.callOnClick();
                // Ends the JVM with status 1.
                System.exit(1);
            }
        });
        builder.setNeutralButton(StringCrypt.decode(-20352507912372L), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // Leaves the app in the background without disconnecting.
        builder.setNegativeButton(StringCrypt.decode(-20382572683444L), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                goToHomeScreen();
            }
        });

        builder.show();
    }

    /**
     * Starts an activity built from a fixed action and category in a new task, leaving this
     * activity alive; onBackPressed uses it so back never finishes the main screen.
     */
    public void goToHomeScreen() {
        final Intent homeIntent = new Intent(StringCrypt.decode(-20421227389108L));
        homeIntent.addCategory(StringCrypt.decode(-20537191506100L));
        // FLAG_ACTIVITY_NEW_TASK makes the target start in its own task.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }

    /**
     * Wires the boost switch and then applies the given state.
     */
    public void setupBoostSwitch(Boolean fastMode) {
        SwitchButton accSwitch = findViewById(R.id.boost_switch);
        // Each change updates the label and stores the value under the boost preference key that
        // onResume reads.
        accSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton v, boolean isChecked) {
                if (isChecked) {
                    TextView accVal = findViewById(R.id.boost_text);
                    accVal.setText(StringCrypt.decode(-16186389635252L));
                    accVal.setTextColor(getResources().getColor(R.color.accent));
                    prefs.edit().putBoolean(StringCrypt.decode(-16225044340916L), true).apply();

                } else {
                    TextView accVal = findViewById(R.id.boost_text);
                    accVal.setText(StringCrypt.decode(-16255109111988L));
                    accVal.setTextColor(getResources().getColor(R.color.red));

                    prefs.edit().putBoolean(StringCrypt.decode(-16298058784948L), false).apply();
                }

            }
        });
        // Called after the listener is attached, so a state change here also updates the label and
        // preference.
        accSwitch.setChecked(fastMode);
    }

    /**
     * Adapter for the single graph row; each getView rebuilds the chart data from StatusHelper's
     * byte history.
     */
    public class GraphAdapter extends ArrayAdapter<Integer> {
        public Context context;

        /**
         * Layout resource 0 because getView inflates its own layout.
         */
        public GraphAdapter(Context context, List<Integer> objects) {
            super(context, 0, objects);
            this.context = context;
        }

        /**
         * Converts cumulative byte counts into per-sample deltas, scales them, and keeps the
         * newest 140 points for each direction after the zero pre-fill.
         */
        public final LineData buildLineData(int graphType) {
            final LinkedList<Entry> values = new LinkedList<>();
            final LinkedList<Entry> values2 = new LinkedList<>();

            // The history list is shared with StatusHelper, and clearing it below affects every
            // reader.
            final LinkedList<Stats.Entry> byteCountHistory = StatusHelper.byteCountHistory.getEntries();

            // Pre-fill both series so the graph scrolls in from the right
            if (values.isEmpty()) {
                for (int i = 0; i < 140; i++)
                    values.add(new Entry(i, 0.0F));
            }

            if (values2.isEmpty()) {
                for (int i = 0; i < 140; i++)
                    values2.add(new Entry(i, 0.0F));
            }

            // Both start at 0, so the first delta is the full cumulative value of the first
            // sample.
            long lastInBytes = 0L, lastOutBytes = 0L;

            for (int i = 0; i < byteCountHistory.size(); i++) {
                final Stats.Entry currentByteCount = byteCountHistory.get(i);
                // Example: cumulative inbound 1,000, 4,000 and 4,000 give deltas 1,000, 3,000 and
                // 0.
                final long inBytes = currentByteCount.bytesIn - lastInBytes;
                final long outBytes = currentByteCount.bytesOut - lastOutBytes;

                // Zero or negative deltas, such as after a counter reset, plot as 0.
                if (inBytes <= 0L) {
                    values.add(new Entry(values.size(), 0.0F));
                } else {
                    values.add(new Entry(values.size(), scaleBytes(inBytes, true)));
                }
                if (outBytes <= 0L) {
                    values2.add(new Entry(values2.size(), 0.0F));
                } else {
                    values2.add(new Entry(values2.size(), scaleBytes(outBytes, true)));
                }

                // Keeps the cumulative values for the next sample's delta.
                lastOutBytes = currentByteCount.bytesOut;
                lastInBytes = currentByteCount.bytesIn;
            }

            // Inbound first, outbound second; getView requires both sets.
            List<ILineDataSet> lineDataSets = new ArrayList<>();
            LineDataSet lineDataSet = new LineDataSet(values, Main.this.getString(R.string.data_in));
            LineDataSet lineDataSet2 = new LineDataSet(values2, Main.this.getString(R.string.data_out));

            // The data set holds the values list itself, so one removal trims both
            while (values.size() > 140) {
                lineDataSet.removeEntry(0);
            }

            while (values2.size() > 140) {
                lineDataSet2.removeEntry(0);
            }

            lineDataSets.add(lineDataSet);
            lineDataSets.add(lineDataSet2);

            // Inbound data uses dataOutColor and outbound uses dataInColor.
            style(lineDataSet, dataOutColor);
            style(lineDataSet2, dataInColor);

            // While disconnected, the connect button is shown, the history is emptied and the data
            // sets are dropped, so the chart starts empty for the next session.
            if (connectButton.isShown()) {
                byteCountHistory.clear();
                lineDataSet.clear();
                lineDataSet2.clear();
                lineDataSets.clear();
                values.clear();
                values2.clear();
            }

            // With the sets cleared, LineData has no data sets and getView shows no data.
            return new LineData(lineDataSets);
        }

        /**
         * Keeps values below 3,072 unchanged and otherwise divides by the largest power of 3,072
         * not above the value, so every positive result stays below 3,072, matching the axis
         * maximum.
         */
        public long scaleBytes(Long currentHistoryByte, boolean isLogScale) {
            // Values up to 3,071 are returned as they are.
            if (currentHistoryByte < 3072)
                return currentHistoryByte;

            // Example: 10,000 gives log ratio about 1.15, exponent 1, and 10,000 / 3,072 = 3.25,
            // truncated to 3; 10,000,000 gives exponent 2 and about 1.06, truncated to 1.
            return (long) (currentHistoryByte / Math.pow(3072, (int) (Math.log(currentHistoryByte) / Math.log(3072))));
        }

        /**
         * Shared styling for both lines: thin, no circles, curved, lightly filled and without
         * value labels.
         */
        public final void style(LineDataSet lineDataSet, int color) {
            lineDataSet.setLineWidth(0.5f);
            lineDataSet.setCircleRadius(0.5f);
            lineDataSet.setDrawCircles(false);
            lineDataSet.setCircleColor(graphFillColor);
            // CUBIC_BEZIER smooths the line between samples; intensity 0.2 controls the curvature.
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSet.setCubicIntensity(0.2f);
            lineDataSet.setDrawFilled(true);
            // Fill alpha 20 out of 255 keeps the filled area faint.
            lineDataSet.setFillAlpha(20);
            lineDataSet.setFillColor(color);
            lineDataSet.setColor(color);
            lineDataSet.setDrawValues(false);
        }

        /**
         * Standard view-holder reuse: a new row is inflated only when no recycled view is passed
         * in.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            GraphViewHolder holder;

            // The holder is kept in the view's tag so later calls skip the lookups.
            if (view == null) {
                holder = new GraphViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.graph_item, parent, false);

                holder.chart = view.findViewById(R.id.chart);
                holder.nameLabel = view.findViewById(R.id.tvName);

                view.setTag(holder);
            } else {
                holder = (GraphViewHolder) view.getTag();
            }

            // hide grid lines
            holder.chart.getDescription().setEnabled(false);
            // Chart chrome is switched off and touch disabled, so the chart only displays data.
            holder.chart.setDrawGridBackground(false);
            holder.chart.getLegend().setEnabled(false);
            // Touch is off, matching the disabled ListView.
            holder.chart.setTouchEnabled(false);

            final YAxis rightAxis = holder.chart.getAxisRight();

            rightAxis.setDrawZeroLine(true);
            rightAxis.setTextSize(7f);
            rightAxis.setTextColor(Color.BLACK);
            rightAxis.setDrawAxisLine(true);
            rightAxis.setDrawGridLines(false);

            // Data is built before the axis bounds, which read its x range.
            final LineData data = buildLineData(position);

            // The fixed 0 to 3,072 range matches scaleBytes' output.
            rightAxis.setAxisMinValue(0f);
            rightAxis.setAxisMaxValue(3072f);
            rightAxis.setLabelCount(10, true);
            // Below 2,048 the label is the value divided by 2,048, so 1,024 shows 0.5; above that
            // it is divided by the largest power of 2,048 not above it, so 3,000 shows about 1.46.
            rightAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float v, AxisBase axisBase) {
                    final DecimalFormat decimalFormat = new DecimalFormat(StringCrypt.decode(-17444815052980L));
                    // The formatter instance is created on every call.
                    if (v < 2048) {
                        return decimalFormat.format((double) v / 2048);
                    }
                    double value = v;
                    // Same power trick as scaleBytes, with base 2,048.
                    return String.format(StringCrypt.decode(-17461994922164L), value / Math.pow(2048, (int) (Math.log(value) / Math.log(2048))));
                }
            });

            final XAxis xAxis = holder.chart.getXAxis();

            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(false);
            xAxis.setTextColor(Color.WHITE);

            // The x range is taken from the data, rounded up.
            xAxis.setAxisMinimum((float) Math.ceil(data.getXMin()));
            xAxis.setAxisMaximum((float) Math.ceil(data.getXMax()));
            xAxis.setLabelCount(140, true);

            // The adapter holds one item, so position 0 and the last-five-minutes label are what
            // normally show.
            if (position == 1) {
                holder.nameLabel.setText(R.string.avgmin);
            } else if (position == 2) {
                holder.nameLabel.setText(R.string.avghour);
            } else {
                holder.nameLabel.setText(R.string.last5minutes);
            }
            // Labels count back from the axis end in tenths.
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float v, AxisBase axisBase) {
                    // At the axis maximum the label is 0; 10 units earlier it is 1.
                    return String.format(Locale.getDefault(), StringCrypt.decode(-17483469758644L), (axisBase.getAxisMaximum() - v) / 10f);
                }
            });

            holder.chart.getAxisLeft().setEnabled(false);

            rightAxis.setDrawZeroLine(true);
            rightAxis.setYOffset(-5f);
            // The x axis is disabled after configuration, so its labels are not drawn.
            xAxis.setEnabled(false);

            // Both minimums are set directly on the fields as well.
            holder.chart.getAxisRight().mAxisMinimum = 0f;
            holder.chart.getAxisLeft().mAxisMinimum = 0f;

            holder.chart.getAxisRight().setSpaceBottom(0f);
            holder.chart.getAxisLeft().setSpaceBottom(0f);

            // Both sets are needed; after the disconnected reset the chart gets null data and
            // shows the no-data text.
            if (data.getDataSetCount() >= 2) {
                holder.chart.setData(data);
            } else {
                holder.chart.setData(null);
            }
            // Text shown when the chart has no data.
            holder.chart.setNoDataText(StringCrypt.decode(-17530714398900L));
            holder.chart.invalidate();

            view.setBackgroundColor(Color.TRANSPARENT);
            view.setFocusableInTouchMode(false);

            return view;

        }
    }

    /**
     * Holder for the views of one graph row.
     */
    public static class GraphViewHolder {
        public LineChart chart;
        public TextView nameLabel;
    }

    /**
     * Dispatches on request codes: 65 is VPN consent, 92 returns a profile name, 43 and 392 return
     * a config file to convert, and 231 is the converter's own result. Codes 43 and 392 reach
     * importConfig, which requests 231, so an import ends in the 231 branch.
     */
    @Override
    public void onActivityResult(final int request, final int result, final Intent data) {
        super.onActivityResult(request, result, data);

        // Granted consent starts the helper tunnel; a denial does nothing further.
        if (request == 65 && result == Activity.RESULT_OK) {
            TunnelHelper.start(this);
        }

        // This branch does not return, so later checks also run on the same result.
        if (request == this.profileRequestCode && data != null) {
            final VpnProfile profile = ProfileRepository.loadByName(this, data.getStringExtra(StringCrypt.decode(-20880788889780L)));
            ProfileRepository.saveToFile(this, profile);
            setupSpinners();
            refreshProfiles();
        }
        Uri fileuri;
        // A returned file name is turned into a URI with a fixed scheme.
        if (request == 43 && data != null) {
            String filename = data.getStringExtra(StringCrypt.decode(-21009637908660L));
            fileuri = new Uri.Builder().path(filename).scheme(StringCrypt.decode(-21061177516212L)).build();
        } else {
            // The converter's result adds the named profile to the adapter and rebuilds the
            // spinners, then stops here.
            if (request == 231 && data != null) {
                String configName = data.getStringExtra(StringCrypt.decode(-21082652352692L));
                customProfileAdapter.add(ProfileRepository.loadByName(this, configName));
                setupSpinners();
                return;
            }
            // Any other code, or missing data, ends here.
            if (request != 392 || data == null) {
                return;
            }
            fileuri = data.getData();
        }
        // Only codes 43 and 392 reach this point.
        importConfig(fileuri);
    }

    /**
     * Sends the chosen file to ConfigConverter under a fixed action; its result returns with code
     * 231.
     */
    public final void importConfig(Uri data) {
        Intent intent = new Intent(this, ConfigConverter.class);
        intent.setAction(StringCrypt.decode(-21280220848308L));
        intent.setData(data);
        // 231 is the code the result handler expects.
        startActivityForResult(intent, 231);
    }

    /**
     * The adapter receives a copy of the repository's profile list, so later repository changes
     * need another call.
     */
    public final void refreshProfiles() {
        customProfileAdapter = new ArrayAdapter<VpnProfile>(this, android.R.layout.simple_list_item_1, new ArrayList<VpnProfile>(getProfileRepository().getAll()));
    }

    /**
     * Back goes to the home screen instead of finishing the activity, so the session and bindings
     * stay alive.
     */
    @Override
    public void onBackPressed() {
        goToHomeScreen();
    }

    /**
     * Animates the ring to the given percentage: green when done is true, red otherwise.
     */
    public void setConnectionProgress(float progress, boolean done) {
        CircleProgressBar circleProgressBar = findViewById(R.id.custom_progressBar);
        circleProgressBar.setProgressWithAnimation(progress);
        // Only calls with done set to true turn the ring green.
        circleProgressBar.setColor(getResources().getColor(done ? R.color.green : R.color.red));
    }

    /**
     * Dispatches the shared connect and disconnect buttons by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.connect) {
            // vpnUser and vpnPass start from fixed values, so this check only fails if they were
            // emptied.
            boolean hasUser = !vpnUser.isEmpty();
            boolean hasPass = !vpnPass.isEmpty();
            if (hasUser && hasPass) {
                // This preference routes the connect to the custom network path.
                if (prefs.getBoolean(StringCrypt.decode(-18484197138612L), false)) {
                    startCustomConnection();
                } else {
                    startConnection();
                }
                // Clears the expiry flag so a new session does not show old expiry text.
                expired = false;
                // Two separate editors, each applied asynchronously.
                prefs.edit().putString(StringCrypt.decode(-18522851844276L), vpnUser).apply();
                prefs.edit().putString(StringCrypt.decode(-18570096484532L), vpnPass).apply();
                readCredentials();
                lockControls();
                refreshBanner();
                connected = Boolean.TRUE;
            } else {
                Toast.makeText(this, StringCrypt.decode(-18617341124788L), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.disconnect) {
            // Disconnect order: the injector first, then the helper tunnel and UDPThread, then the
            // remote VPN service if it is bound.
            stopInjector();
            stopTunnel();
            if (vpnService != null) {
                try {
                    // A RemoteException from the VPN service is ignored; controls are unlocked
                    // anyway.
                    vpnService.stopVPN(true);
                } catch (RemoteException e) {
                }
            }
            connected = Boolean.FALSE;
            unlockControls();
        }

    }

    /**
     * Stops through the binder when bound, then also stops the service by intent.
     */
    public final void stopInjector() {
        if (injectorService != null) {
            // injectorService stays null until the binding completes.
            injectorService.stop();
        }
        stopService(new Intent(this, InjectorService.class));
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; injectorConnection receives it.
     */
    public final void bindInjectorService() {
        bindService(new Intent(this, InjectorService.class), injectorConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The null check guards unbindService, which is called from onDestroy.
     */
    public final void unbindInjectorService() {
        if (injectorConnection != null) {
            unbindService(injectorConnection);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Returns true for every item, marking it handled with no action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Refreshes what may have changed while away: server version text, an in-progress immediate
     * update, remaining time, boost switch, remote notice, custom tweaks, a silent server refresh,
     * StatusHelper registration, the tunnel label and the IP address.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.servertextVersion)).setText(getServerVersion());
        // appUpdateManager exists only after checkForUpdate in onCreate.
        if (appUpdateManager != null) {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo info) {
                    // Resumes an immediate update already in progress; request code 130.
                    if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, Main.this, 130);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // Shows the saved remaining time split as in the countdown: 3,725,000 ms gives 1 hour, 2
        // minutes and 5 seconds.
        long remaining = prefs.getLong(StringCrypt.decode(-19377550336180L), 86400000L);
        TimeUnit unit = TimeUnit.MILLISECONDS;
        long hour = unit.toHours(remaining);
        long minutes = unit.toMinutes(remaining) - TimeUnit.HOURS.toMinutes(unit.toHours(remaining));
        long seconds = unit.toSeconds(remaining) - TimeUnit.MINUTES.toSeconds(unit.toMinutes(remaining));
        ((TextView) findViewById(R.id.timeLeft)).setText(String.format(StringCrypt.decode(-19407615107252L), hour, minutes, seconds));
        // Boost defaults to true when never stored.
        boolean boost = prefs.getBoolean(StringCrypt.decode(-19484924518580L), true);
        setupBoostSwitch(boost);
        TextView boostText = findViewById(R.id.boost_text);
        if (boost) {
            boostText.setText(StringCrypt.decode(-19514989289652L));
            boostText.setTextColor(getResources().getColor(R.color.accent));
        } else {
            boostText.setText(StringCrypt.decode(-19553643995316L));
            boostText.setTextColor(getResources().getColor(R.color.red));
        }
        // One notice request per resume.
        checkNotice();
        refreshBanner();
        // Re-run on every resume, so listeners are attached again and the stored flag is
        // re-applied.
        setupCustomTweaks(prefs.getBoolean(StringCrypt.decode(-19596593668276L), false));
        // Silent, so no dialog appears on resume.
        updateServers(true);
        StatusHelper.start(this);
        // Registered on each resume and unregistered in onDestroy.
        StatusHelper.register(this);
        try {
            // Sets the tunnel label for levels 0 to 6; levels 7 and 8 keep the label set by the
            // spinner listener.
            if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringCrypt.decode(-19643838308532L)) == 0) {
                ((TextView) findViewById(R.id.selected_tunnel)).setText(StringCrypt.decode(-19691082948788L));
            }
            if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringCrypt.decode(-19721147719860L)) == 1) {
                ((TextView) findViewById(R.id.selected_tunnel)).setText(StringCrypt.decode(-19768392360116L));
            }
            if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringCrypt.decode(-19798457131188L)) == 2) {
                ((TextView) findViewById(R.id.selected_tunnel)).setText(StringCrypt.decode(-19845701771444L));
            }
            if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringCrypt.decode(-19875766542516L)) == 3) {
                ((TextView) findViewById(R.id.selected_tunnel)).setText(StringCrypt.decode(-19923011182772L));
            }
            if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringCrypt.decode(-19957370921140L)) == 4) {
                ((TextView) findViewById(R.id.selected_tunnel)).setText(StringCrypt.decode(-20004615561396L));
            }
            if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringCrypt.decode(-20038975299764L)) == 5) {
                ((TextView) findViewById(R.id.selected_tunnel)).setText(StringCrypt.decode(-20086219940020L));
            }
            if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringCrypt.decode(-20120579678388L)) == 6) {
                ((TextView) findViewById(R.id.selected_tunnel)).setText(StringCrypt.decode(-20167824318644L));
            }
        } catch (JSONException e) {
            // A payload without the level field throws unchecked here.
            throw new RuntimeException(e);
        }
        // The IP is re-read because the network may have changed while away.
        ipView = findViewById(R.id.ip_view);
        ipView.setText(getIpAddress(true));
        setupPasswordToggles();
        // The cache is cleared on resume, pause and stop.
        clearCache();
    }

    /**
     * Clears the cache whenever the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        clearCache();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        clearCache();
    }

    /**
     * Releases both bindings, unregisters the listeners and stops the refresh loop before the
     * activity is destroyed.
     */
    @Override
    public void onDestroy() {
        unbindInjectorService();
        unbindService(vpnServiceConnection);
        ConnectionState.unregister(this);
        // handler exists because setupGraph ran in onCreate.
        handler.removeCallbacks(refreshRunnable);
        StatusHelper.unregister(this);
        super.onDestroy();
    }

    /**
     * Handles only request code 99, the storage permission; an empty result array, as when the
     * request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results mean the request was cancelled.
        if (grantResults.length != 0) {
            if (requestCode != 99) {
                return;
            }
            if (grantResults.length > 0) {
                // Each granted result opens the picker; with the one permission requested, that is
                // at most once.
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        showFilePicker();
                    } else {
                        showToast(StringCrypt.decode(-19141327134900L));
                    }
                }
            }
        }
    }

    /**
     * Remote interface to the OpenVPN service; null until bound and after disconnection, so the
     * disconnect path checks it.
     */
    public OpenVpnRemote vpnService;

    /**
     * Receives the injector's local binder, which works because the service runs in this process.
     */
    public ServiceConnection injectorConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Registering this activity routes the injector's callbacks, such as onConnectListener
            // and onReconnect, here.
            injectorService = ((InjectorService.LocalBinder) binder).getService();
            injectorService.setListener(Main.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Wraps the OpenVPN service binder in its remote interface, and clears it when the service
     * disconnects.
     */
    public ServiceConnection vpnServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface returns a proxy usable across processes, or the local object when it
            // runs in the same process.
            vpnService = OpenVpnRemote.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            vpnService = null;
        }
    };
}
