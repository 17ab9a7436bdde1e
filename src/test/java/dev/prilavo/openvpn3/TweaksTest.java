/*
 * Exercises the custom tweak screen: adding the first tweak, then editing and deleting stored ones
 * through dialogs whose results are written as JSON in the app's files dir. Each test enables
 * tweaks through a preference before launch and opens the custom tweak screen. It reads the
 * resulting files back by names that key gives. storeTweaks must run before launch so the prepared
 * file exists when Main opens.
 */
package dev.prilavo.openvpn3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.keytunnel.vpn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TweaksTest extends MainTestBase {

    // Keys under which the tweak paths of Main read a tweak's name, info and mode.
    private static final long[] NAME_KEYS = {-14421158076596L, -192378833019060L, -193697387978932L, -193718862815412L, -12685991289012L,
            -9241427517620L, -193791877259444L, -193813352095924L};
    /**
     * Names of the tweak lists in the stored JSON object; each list gets the same one tweak.
     */
    private static final long[] ARRAY_KEYS = {-187658663960756L, -187697318666420L, -12454063055028L, -9009499283636L, -193658733273268L,
            -193740337651892L};

    /**
     * Reads the files-dir file whose name key gives, as UTF-8. It throws NoSuchFileException if
     * Main never wrote it.
     */
    private String file(long nameId) throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), key(nameId)).toPath()), StandardCharsets.UTF_8);
    }

    private void storeTweaks() throws Exception {
        // One tweak carries info, mode 0 and the same name under every NAME_KEYS entry, so each
        // path finds "Stored tweak".
        JSONObject tweak = new JSONObject().put(key(-192400307855540L), "info").put(key(-192421782692020L), 0);
        for (long id : NAME_KEYS) {
            tweak.put(key(id), "Stored tweak");
        }
        JSONObject tweaks = new JSONObject();
        for (long id : ARRAY_KEYS) {
            tweaks.put(key(id), new JSONArray().put(tweak));
        }
        // Runs after the loop and replaces the list under ARRAY_KEYS[1] with an empty array, so
        // that list starts with no tweaks.
        tweaks.put(key(-187697318666420L), new JSONArray());
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), key(-187577059582132L)))) {
            out.write(tweaks.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A null name keeps whatever the field already holds, which suits edit dialogs that come
     * prefilled. It then taps save through the custok_tweak_save id as it stands.
     */
    private Dialog saveIn(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText nameField = dialog.findViewById(R.id.custom_tweak_name);
        if (name != null) {
            nameField.setText(name);
        }
        dialog.findViewById(R.id.custok_tweak_save).performClick();
        idle(0);
        return dialog;
    }

    private void launchWithTweaksOn() throws Exception {
        // The preference must be set before launch for the custom tweak screen to read it.
        prefs.edit().putBoolean(key(-19596593668276L), true).apply();
        launch(0);
        click(R.id.n_customtweaks);
    }

    @Test
    public void firstTweakIsAddedFromTheShippedStore() throws Exception {
        launchWithTweaksOn();
        // Opening tweaks shows no toast, sets a stored flag, shows the custom networks and hides
        // the payload spinner.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean(key(-11848472666292L), false));
        assertTrue(shown(R.id.custom_networks));
        assertFalse(shown(R.id.payload_spin));

        click(R.id.custom_add_tweaks);
        // Saving closes the dialog, shows a toast and writes the new name into the tweak file.
        assertFalse(saveIn("New tweak").isShowing());
        assertEquals(key(-12574322139316L), ShadowToast.getTextOfLatestToast());
        assertTrue(file(-12492717760692L).contains("New tweak"));
    }

    @Test
    public void storedTweaksAreEditedAndDeletedInTheAppsFiles() throws Exception {
        storeTweaks();
        launchWithTweaksOn();
        click(R.id.custom_edit_tweaks);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Stored tweak", ((EditText) edit.findViewById(R.id.custom_tweak_name)).getText().toString());
        // Saves the edit dialog with its prefilled name unchanged, which must then appear in a
        // file.
        saveIn(null);
        assertTrue(file(-9048153989300L).contains("Stored tweak"));

        click(R.id.custom_delete_tweaks);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(key(-193916431311028L), ShadowToast.getTextOfLatestToast());
        JSONObject left = new JSONObject(file(-193834826932404L));
        assertEquals(0, left.getJSONArray(key(-193658733273268L)).length());
        assertEquals(0, left.getJSONArray(key(-193740337651892L)).length());
    }
}
