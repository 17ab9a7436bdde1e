/*
 * Covers the dashboard's setup and controls apart from connecting. That includes startup with and
 * without a stored server list, the services bound on create, crash handling and the log window.
 * It also covers the credential and boost toggles, the exit and tweaks links, the update and
 * review lookups with no store present, and the rooted-device and startup dialogs. Most tests
 * start with launch(0) and inspect Main's fields, views, started intents and latest dialog.
 */
package dev.prilavo.openvpn3;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.keytunnel.vpn.R;

import de.blinkt.openvpn.core.InjectorService;

import dev.prilavo.openvpn3.activities.LogWindow;
import dev.prilavo.openvpn3.views.SwitchButton;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CrashHandler;
import unnamed.TelemetryReporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends MainTestBase {

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void freshInstallStopsInResumeForTheHiddenServerList() {
        controller = Robolectric.buildActivity(Main.class).create().start();
        // No server list was stored, so resume is expected to throw NullPointerException.
        assertThrows(NullPointerException.class, () -> controller.resume());
        // Cleared so tearDownHost does not pause and destroy the activity whose resume threw.
        controller = null;
    }

    @Test
    public void dashboardOpensWithTheStoredServerListAndBoundServices() throws Exception {
        launch(0);
        // "1.0" is the version launch stores with the list.
        assertEquals("1.0", text(R.id.servertextVersion));
        assertEquals(key(-19691082948788L), text(R.id.selected_tunnel));
        assertEquals(2, main.serverAdapter.getCount());
        assertNotNull(main.injectorService);
        assertNotNull(main.vpnService);
        assertTrue(shown(R.id.connect));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void createSetsUpBannerMenuAndProfileList() throws Exception {
        launch(0);
        // bannerAdView must be the layout's adView itself, not a separate view.
        assertSame(main.findViewById(R.id.adView), main.bannerAdView);
        assertTrue(main.onCreateOptionsMenu(new RoboMenu(main)));
        assertNotNull(main.customProfileAdapter);
    }

    @Test
    public void crashHandlerRecordsTheCrashForTelemetryAndHandsItOn() throws Exception {
        Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before launch so that the CrashHandler present after launch has this handler
        // to hand crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn[0] = error);
        try {
            launch(0);
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof CrashHandler);
            RuntimeException crash = new RuntimeException("boom");
            // Called directly rather than by throwing, so the test thread keeps running.
            handler.uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn[0]);
            File log = new File(app.getFilesDir(), "crash.log");
            assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("boom"));
            TelemetryReporter.init(app);
            // Initialising telemetry consumes the crash log and deletes the file.
            assertFalse(log.exists());
        } finally {
            // Restores the runner's own handler so later tests are not routed through this
            // CrashHandler.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void logsIconOpensTheLogWindowWithTheServicesLines() throws Exception {
        launch(0);
        // Started with no extras, the injector logs mode 0 with a blank host and port, which is
        // the last line checked below.
        injector.onStartCommand(new Intent(app, InjectorService.class), 0, 1);
        click(R.id.menu_logs);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(LogWindow.class.getName(), open.getComponent().getClassName());
        LogWindow window = Robolectric.buildActivity(LogWindow.class, open).setup().get();
        // LogWindow's ListView is the first child of the content view.
        ListView lines = (ListView) ((android.view.ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
        String last = (String) lines.getAdapter().getItem(lines.getAdapter().getCount() - 1);
        assertEquals("Injector: mode 0, server :", last);
    }

    @Test
    public void eyeIconShowsAndHidesTheCredentials() throws Exception {
        launch(0);
        EditText user = main.findViewById(R.id.vpn_username);
        ImageView eye = main.findViewById(R.id.showUser);
        click(R.id.showUser);
        assertSame(HideReturnsTransformationMethod.getInstance(), user.getTransformationMethod());
        // The icon shows eye-off while the text is readable and eye-on while it is masked.
        assertEquals(R.drawable.jx_eye_off, shadowOf(eye.getDrawable()).getCreatedFromResId());
        click(R.id.showUser);
        assertSame(PasswordTransformationMethod.getInstance(), user.getTransformationMethod());
        assertEquals(R.drawable.jx_eye_on, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void boostSwitchDrivesTextColourAndPreference() throws Exception {
        launch(0);
        SwitchButton boost = main.findViewById(R.id.boost_switch);
        TextView boostText = main.findViewById(R.id.boost_text);
        assertTrue(boost.isChecked());
        // Boost starts checked and drawn in the accent colour.
        assertEquals(main.getResources().getColor(R.color.accent), boostText.getCurrentTextColor());
        click(R.id.boost_switch);
        assertFalse(boost.isChecked());
        assertEquals(key(-16255109111988L), boostText.getText().toString());
        assertEquals(main.getResources().getColor(R.color.red), boostText.getCurrentTextColor());
        // The fallback is true, so only a stored false passes.
        assertFalse(prefs.getBoolean(key(-16298058784948L), true));
    }

    @Test
    public void backAndMinimizeGoHomeFromTheExitDialog() throws Exception {
        launch(0);
        main.onBackPressed();
        // Back starts an activity with this action instead of finishing Main.
        assertEquals(key(-20421227389108L), shadowOf(main).getNextStartedActivity().getAction());
        click(R.id.b_about);
        AlertDialog exit = latestDialog();
        assertTrue(exit.isShowing());
        // The negative button starts an intent whose category is checked below.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(key(-20537191506100L)));
    }

    @Test
    public void tweaksButtonOpensTheLinkInTheOneAppThatHandlesIt() throws Exception {
        launch(0);
        ComponentName links = new ComponentName("org.example.links", "org.example.links.LinkActivity");
        IntentFilter filter = new IntentFilter(key(-194990173135028L));
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(links);
        // With this activity registered as the only match, the tweaks button's intent resolves to
        // it and is pinned to its package.
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(links, filter);
        click(R.id.b_tweaks);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse(key(-195106137252020L) + key(-14584366833844L)), opened.getData());
        assertEquals("org.example.links", opened.getPackage());
    }

    @Test
    public void playUpdateAndReviewAreAskedAndOfferNothingWithoutAStore() throws Exception {
        launch(0);
        idle(1000);
        // Both managers are created on launch even with no store app installed.
        assertNotNull(main.appUpdateManager);
        assertNotNull(main.reviewManager);
        assertNull(main.reviewInfo);
        // No review info arrives, and no update flow is started for a result.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void rootedDeviceGetsTheSecurityDialog() throws Exception {
        PackageInfo rootApp = new PackageInfo();
        rootApp.packageName = "com.topjohnwu.magisk";
        // Installing a package with this name is enough for the dashboard to report the device as
        // rooted.
        shadowOf(app.getPackageManager()).installPackage(rootApp);
        launch(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog names the package it found.
        assertEquals("This device is rooted (com.topjohnwu.magisk).", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void startupDialogShowsWhenSetAndItsButtonTurnsItOff() throws Exception {
        // Setting this flag before launch makes Main show the startup dialog; its positive button
        // then stores false under another key.
        prefs.edit().putBoolean(key(-17951621193908L), true).apply();
        launch(0);
        AlertDialog startup = latestDialog();
        assertTrue(startup.isShowing());
        startup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(prefs.getBoolean(key(-198950132981940L), true));
    }
}
