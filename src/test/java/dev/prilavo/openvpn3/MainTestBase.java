/*
 * Provides the shared host for the dashboard's Robolectric tests. Before each test it creates
 * InjectorService and OpenVPNService and registers their binders, so Main's bindService calls
 * reach these same instances. launch writes a list with one server and one payload to the files
 * dir, drives Main through create, start, resume and visible, and then empties the queue of
 * started services. Tests drive the screen with click, idle and waitFor, and pick starts out of
 * the queue with startedService, which consumes what it reads. tearDownHost resets static state
 * between tests.
 */
package dev.prilavo.openvpn3;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.ads.AdStandIn;
import com.keytunnel.vpn.R;

import de.blinkt.openvpn.core.InjectorService;
import de.blinkt.openvpn.core.OpenVPNService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import unnamed.ConnectionLevel;
import unnamed.ConnectionState;
import unnamed.StringCrypt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android host for the dashboard's tests: binds the program's services with their own
 * binders, stores a server list as the tests' input, and launches Main as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainTestBase {

    // Keys of the server list, as the paths of Main read them (StringCrypt ids).
    static final long[] SERVER_TEXT_KEYS = {-36269656711348L, -21683947774132L, -21705422610612L,
            -21915876008116L, -22023250190516L, -30149328314548L, -33263179604148L, -33284654440628L,
            -33495107838132L, -33602482020532L, -34689108746420L, -35908879458484L, -30587414978740L, -30608889815220L, -30772098572468L, -32318286799028L,
            -32339761635508L, -32502970392756L};
    static final long[] SERVER_PORT_KEYS = {-21761257185460L, -21851451498676L, -33340489015476L, -33430683328692L, -30664724390068L, -32395596210356L};
    static final long[] PAYLOAD_RESUME_KEYS = {-19643838308532L, -19721147719860L, -19798457131188L, -19875766542516L, -19957370921140L,
            -20038975299764L, -20120579678388L};

    Application app;
    SharedPreferences prefs;
    InjectorService injector;
    ServiceController<OpenVPNService> vpn;
    ActivityController<Main> controller;
    Main main;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        // Tests seed these default preferences before launch and read them back after actions.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        injector = Robolectric.buildService(InjectorService.class).create().get();
        vpn = Robolectric.buildService(OpenVPNService.class).create();
        bind(new Intent(app, InjectorService.class), injector.onBind(new Intent()));
        // Binders are matched by intent, so the VPN binding only answers an intent carrying the
        // START_SERVICE action.
        bind(new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE), vpn.get().onBind(new Intent(OpenVPNService.START_SERVICE)));
    }

    void bind(Intent intent, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    @After
    public void tearDownHost() {
        if (controller != null) {
            // Tests that end with controller set to null skip this teardown.
            controller.pause().stop().destroy();
        }
        AdStandIn.fill = false;
        AdStandIn.reward = true;
        // AdStandIn's flags and ConnectionState are static and outlive the activity, so each test
        // ends with no ad fill, rewards granted and the not-connected state.
        ConnectionState.setState("NOPROCESS", "", R.string.state_noprocess, ConnectionLevel.LEVEL_NOTCONNECTED);
    }

    static String key(long id) {
        return StringCrypt.decode(id);
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static JSONObject server() throws Exception {
        JSONObject server = new JSONObject();
        for (long id : SERVER_TEXT_KEYS) {
            // Every text field of the server gets "localhost" and every port field gets "1194";
            // ConnectTest's host and port expectations come from these values.
            server.put(key(id), "localhost");
        }
        for (long id : SERVER_PORT_KEYS) {
            server.put(key(id), "1194");
        }
        return server;
    }

    static JSONObject payload(int level) throws Exception {
        JSONObject payload = new JSONObject();
        payload.put(key(-19029657985204L), "Mode " + level);
        payload.put(key(-16714670612660L), "Mode " + level);
        payload.put(key(-22366847574196L), level);
        payload.put(key(-22414092214452L), "remote");
        for (long id : PAYLOAD_RESUME_KEYS) {
            // The level goes into the mode field and into each resume key, so launch(6) gives all
            // of these fields the value 6.
            payload.put(key(id), level);
        }
        // Each of the three proxy pairs holds the base64 of "proxy config" and of a small JSON
        // object carrying port "8080"; ConnectTest's proxy mode expects exactly these two values
        // on the tunnel start.
        payload.put(key(-196772584562868L), base64("proxy config"));
        payload.put(key(-196854188941492L), base64(new JSONObject().put(key(-196888548679860L), "8080").toString()));
        payload.put(key(-31373393993908L), base64("proxy config"));
        payload.put(key(-31454998372532L), base64(new JSONObject().put(key(-31489358110900L), "8080").toString()));
        payload.put(key(-33108560781492L), base64("proxy config"));
        payload.put(key(-33190165160116L), base64(new JSONObject().put(key(-33224524898484L), "8080").toString()));
        return payload;
    }

    /** Stores a server list of one server and one payload at the given level, as an update would. */
    void storeServerList(String version, int level) throws Exception {
        JSONObject list = new JSONObject();
        list.put(key(-192335883346100L), version);
        list.put(key(-187452505530548L), new JSONArray().put(server()));
        list.put(key(-187486865268916L), new JSONArray().put(payload(level)));
        list.put(key(-187525519974580L), new JSONArray());
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), key(-36853772263604L)))) {
            // The whole list is written as the base64 text of its JSON, not as raw JSON.
            out.write(base64(list.toString()).getBytes(StandardCharsets.UTF_8));
        }
    }

    Main launch(int level) throws Exception {
        storeServerList("1.0", level);
        controller = Robolectric.buildActivity(Main.class).create().start().resume().visible();
        main = controller.get();
        idle(0);
        // Draining the queue here leaves startedService to find only services started by a test's
        // own actions.
        while (shadowOf(app).getNextStartedService() != null) {
            // The bindings of onCreate are not starts.
        }
        return main;
    }

    /** Lets time pass on the main looper in small steps, so that work that posts more work runs on. */
    static void idle(long millis) {
        // Runs whatever is already due before any time is advanced, so idle(0) still flushes
        // pending main-thread work.
        shadowOf(Looper.getMainLooper()).idle();
        for (long passed = 0; passed < millis; passed += 100) {
            // Advancing in steps of at most 100 ms lets tasks posted by earlier tasks run at their
            // own times; for example, idle(250) advances by 100, 100 and then 50 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - passed)));
        }
    }

    /** Runs the main looper until the condition holds, for work that ends on another thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 500 rounds of 10 ms real sleep, about five seconds, flushing the main
        // looper each round so callbacks posted from a worker thread run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        // Checks once more so that a timeout fails the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    void click(int id) {
        main.findViewById(id).performClick();
        idle(0);
    }

    boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The next service Main started, of the given class. */
    Intent startedService(Class<?> service) {
        Intent intent;
        // Intents of other classes are consumed and dropped, so asking for one service first can
        // skip past another started before it; returns null when nothing matches.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }
}
