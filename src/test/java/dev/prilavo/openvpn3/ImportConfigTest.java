/*
 * Tests importing an OpenVPN config. A picked-file result sent to Main starts ConfigConverter, and
 * Main turns the converter's result into a stored profile plus a profile-list entry, or into a
 * failure toast. Robolectric only records started activities, so each test builds the converter
 * from the recorded intent and feeds its result back to Main.
 */
package dev.prilavo.openvpn3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import dev.prilavo.openvpn3.activities.ConfigConverter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.ProfileRepository;
import unnamed.VpnProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImportConfigTest extends MainTestBase {

    /** Runs the converter Main started, as Android would, and returns it. */
    private ShadowActivity.IntentForResult convert(int request, Intent result) {
        // Feeds Main a file-pick result with the given request code, which must make Main start
        // the converter for a result with code 231.
        main.onActivityResult(request, Activity.RESULT_OK, result);
        ShadowActivity.IntentForResult convert = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(231, convert.requestCode);
        assertEquals(ConfigConverter.class.getName(), convert.intent.getComponent().getClassName());
        return convert;
    }

    @Test
    public void importedConfigIsStoredAndAddedToTheProfileList() throws Exception {
        launch(0);
        File config = new File(app.getCacheDir(), "office.ovpn");
        // The file has a comment line, a doubled space, a blank line and a trailing newline, none
        // of which survive in the stored config checked below.
        Files.write(config.toPath(), "# office\nclient\nremote  vpn.example 1194\n\n<ca>\nCERT\n</ca>\n".getBytes(StandardCharsets.UTF_8));
        ShadowActivity.IntentForResult convert = convert(392, new Intent().setData(Uri.fromFile(config)));
        ShadowActivity converter = shadowOf(Robolectric.buildActivity(ConfigConverter.class, convert.intent).create().get());
        assertEquals(Activity.RESULT_OK, converter.getResultCode());
        shadowOf(main).receiveResult(convert.intent, converter.getResultCode(), converter.getResultIntent());
        VpnProfile profile = main.customProfileAdapter.getItem(0);
        assertEquals("office", profile.name);
        // Only directive lines are kept, with runs of spaces collapsed and no trailing newline.
        assertEquals("client\nremote vpn.example 1194\n<ca>\nCERT\n</ca>", profile.getConfig());
        assertEquals(profile.getUuid(), ProfileRepository.loadByName(app, "office").getUuid());
    }

    @Test
    public void configThatCannotBeReadIsNotImported() throws Exception {
        launch(0);
        // Request 43 passes the path in an extra rather than as data, and no file exists at that
        // path.
        ShadowActivity.IntentForResult convert = convert(43, new Intent().putExtra(key(-21009637908660L), "/missing.ovpn"));
        ShadowActivity converter = shadowOf(Robolectric.buildActivity(ConfigConverter.class, convert.intent).create().get());
        assertEquals(Activity.RESULT_CANCELED, converter.getResultCode());
        shadowOf(main).receiveResult(convert.intent, converter.getResultCode(), converter.getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Import failed"));
        // A failed read leaves the repository with no profiles.
        assertTrue(ProfileRepository.getInstance(app).getAll().isEmpty());
    }
}
