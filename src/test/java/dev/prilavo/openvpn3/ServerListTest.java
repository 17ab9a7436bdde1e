/*
 * Drives the main activity's server list controls through Robolectric. It covers the update
 * button's dialog and its three buttons (fetch, import from storage, clear data), the version
 * comparison, the storage permission results and the checks made on resume. Most tests launch
 * through MainTestBase and then read the newest dialog or toast recorded by Robolectric's shadows,
 * so each assertion depends on which dialog was opened last.
 */
package dev.prilavo.openvpn3;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.keytunnel.vpn.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServerListTest extends MainTestBase {

    /**
     * Launches, taps update and returns the newest dialog. The cast assumes that dialog is an
     * AlertDialog; if any other kind is the latest when this returns, it throws
     * ClassCastException.
     */
    private AlertDialog openUpdateDialog() throws Exception {
        launch(0);
        click(R.id.b_update);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateShowsItsDialogUntilTheServersAnswer() throws Exception {
        AlertDialog update = openUpdateDialog();
        // The positive button starts the fetch, and a progress dialog becomes the latest.
        // assertNotSame proves a new dialog opened before the test waits for it to close once the
        // servers answer.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(update, progress);
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void checksOnEachResumeReleaseTheirRequestQueues() throws Exception {
        // Snapshots the Volley dispatcher threads before launch. After a pause and resume, the
        // test waits until every live dispatcher is one of these, so the queues started on each
        // resume must have been stopped.
        Set<Thread> before = dispatchers();
        launch(0);
        controller.pause().resume();
        waitFor(() -> before.containsAll(dispatchers()));
    }

    /**
     * NetworkDispatcher and CacheDispatcher are Thread subclasses in Volley, so live ones can be
     * picked out of all threads by type.
     */
    private static Set<Thread> dispatchers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher).collect(Collectors.toSet());
    }

    @Test
    public void versionsCompareByTheirFirstDifferentPart() throws Exception {
        launch(0);
        assertTrue(main.isNewerVersion("3", "2"));
        assertFalse(main.isNewerVersion("2", "3"));
        // Equal versions do not count as newer, so only a strictly greater first differing part
        // returns true.
        assertFalse(main.isNewerVersion("2", "2"));
    }

    @Test
    public void importAsksForStorageThenCopiesThePickedFile() throws Exception {
        openUpdateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        // The negative button must request exactly one permission, given by the key call. Nothing
        // is copied until the result arrives.
        assertArrayEquals(new String[]{key(-196390332473524L)}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The file is written to the shadowed external storage before the grant, so it exists when
        // the picker lists the folder.
        File picked = new File(Environment.getExternalStorageDirectory(), "servers" + key(-14708920885428L));
        Files.write(picked.toPath(), "server list".getBytes(StandardCharsets.UTF_8));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not answer the permission request itself. The test grants the
        // permission on the shadow application and then calls the result method with request code
        // 99 by hand.
        main.onRequestPermissionsResult(99, new String[]{key(-196390332473524L)}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(0);
        FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        ListView files = picker.findViewById(com.github.angads25.filepicker.R.id.fileList);
        // Position 0 assumes the written file is the first row the picker shows. The select button
        // then confirms that row.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        idle(0);
        // The copy lands in the app's internal files dir under a fixed name and must hold the same
        // bytes as the picked file.
        File copied = new File(app.getFilesDir(), key(-14726100754612L));
        assertEquals("server list", new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void deniedStorageOnlyExplains() throws Exception {
        launch(0);
        // A denied result leads only to a toast; no picker or copy follows.
        main.onRequestPermissionsResult(99, new String[]{key(-196390332473524L)}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(key(-19141327134900L), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearDataAsksFirst() throws Exception {
        // The neutral button does not clear data at once. It opens a confirmation with a fixed
        // message, and confirming closes that dialog.
        openUpdateDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(key(-195995195482292L), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(confirm.isShowing());
    }

    @Test
    public void noticeIsAskedOnResumeAndShownOnlyWhenItChanged() throws Exception {
        launch(0);
        // The half-second real sleep gives the check started on resume time to answer before
        // idle(0) runs. Afterwards, no notice key is stored and no dialog is showing.
        Thread.sleep(500);
        idle(0);
        assertFalse(prefs.contains(key(-8017361838260L)));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
