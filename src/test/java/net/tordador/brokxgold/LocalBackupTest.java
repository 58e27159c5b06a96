/*
 * Exercises the DataBackup screen against a database that is reset before and after each test.
 * Properties are stored, the screen's backup and restore buttons are clicked, and each outcome is
 * checked in four places: the restore dialog's list, toasts, files under external storage, and the
 * localities shown by a freshly built PropertyListing. The main looper is idled after each click
 * and pick, so that posted work and dialogs settle before anything is checked. The storage
 * permission is set on the application before each screen is built, so both the granted path and
 * the request-only path can be driven.
 */
package net.tordador.brokxgold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tordador.brokxgold.Helpers.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalBackupTest {

    private Application app;
    /**
     * Rebuilt by each openScreen call; click and the permission callback always act on the most
     * recent one.
     */
    private DataBackup screen;

    @Before
    public void setUp() throws Exception {
        // Each test starts and ends with an emptied database, so rows stored by one test do not
        // leak into another's listing or backup.
        TestSupport.resetDatabase();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    // Stores a property the way AddProperty does, then closes the helper as its callers do.
    private void store(String locality) {
        TestSupport.insertProperty(R.string.label_property_type_residential, R.string.label_radio_sale,
                R.string.label_2bhk, locality, "5000000", System.currentTimeMillis());
        DBHelper.getInstance(app).close();
    }

    private void openScreen(boolean granted) {
        // The grant or denial is set on the application before the screen is built, so the screen
        // sees the chosen state from its first click.
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        screen = Robolectric.buildActivity(DataBackup.class).setup().get();
    }

    private void click(int buttonId) {
        screen.findViewById(buttonId).performClick();
        // Idling the main looper runs whatever the click posted, such as the restore dialog or a
        // toast, before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The backup list of the restore dialog, in the order shown.
    private ListView restoreList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test outright when restore showed no dialog or a dismissed one, rather than
        // returning a list from a stale dialog.
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        return ((AlertDialog) dialog).getListView();
    }

    private void pick(ListView list, int position) {
        // The row view is built from the adapter so the dialog's click listener receives a real
        // view; the position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Localities shown by the property listing, as the user sees them.
    private List<String> listing() {
        PropertyListing listing = Robolectric.buildActivity(PropertyListing.class).setup().get();
        // Idling lets the listing load and lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = listing.findViewById(R.id.rv_property_listing);
        List<String> localities = new ArrayList<>();
        // Reads the rows laid out as children, top to bottom, and takes the locality from each
        // row's second line.
        for (int i = 0; i < rows.getChildCount(); i++) {
            localities.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_second_row)).getText().toString());
        }
        return localities;
    }

    // Job 1: back up A, add B, restore: the listing shows A and not B.
    @Test
    public void restoreBringsBackTheBackedUpBook() {
        store("Andheri");
        openScreen(true);
        click(R.id.bt_local_backup);
        // Stored after the backup, so a correct restore must drop it.
        store("Bandra");

        click(R.id.bt_local_restore);
        ListView list = restoreList();
        // One backup click yields exactly one entry in the dialog.
        assertEquals(1, list.getAdapter().getCount());
        pick(list, 0);

        assertEquals("Import process has been completed successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Andheri"), listing());
    }

    // Job 2: two backups are listed newest first; picking the second one restores the older book.
    @Test
    public void backupsListedNewestFirstAndOlderOneRestores() {
        store("Andheri");
        openScreen(true);
        click(R.id.bt_local_backup);
        store("Bandra");
        click(R.id.bt_local_backup);
        store("Colaba");

        // Two backup clicks must write two separate files into the backup folder rather than
        // overwriting one.
        File[] files = new File(Environment.getExternalStorageDirectory(), "BrokX Gold/DB").listFiles();
        assertEquals(2, files.length);

        click(R.id.bt_local_restore);
        ListView list = restoreList();
        assertEquals(2, list.getAdapter().getCount());
        String first = list.getAdapter().getItem(0).toString();
        String second = list.getAdapter().getItem(1).toString();
        // The first entry must sort after the second as a string, which is how the newest-first
        // order of the list is checked.
        assertTrue(first.compareTo(second) > 0);
        // Position 1 is the older backup, taken when only the first locality was stored, so the
        // listing must show that locality alone.
        pick(list, 1);

        assertEquals(Arrays.asList("Andheri"), listing());
    }

    // Job 3: with no backup folder, then an empty one, restore says so and changes nothing.
    @Test
    public void restoreWithoutBackupsSaysSoAndKeepsTheBook() {
        store("Andheri");
        openScreen(true);
        String nothing = app.getString(R.string.message_no_local_backups);

        // First pass: no backup folder exists at all.
        click(R.id.bt_local_restore);
        assertEquals(nothing, ShadowToast.getTextOfLatestToast());

        // Second pass: the folder now exists but holds no files, which must give the same message.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "BrokX Gold/DB").mkdirs());
        // Reset so the second check cannot pass on the toast left over from the first click.
        ShadowToast.reset();
        click(R.id.bt_local_restore);
        assertEquals(nothing, ShadowToast.getTextOfLatestToast());

        // Neither case may open the restore dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("Andheri"), listing());
    }

    // Job 4: without the permission the buttons only ask for it; a denial shows the permission dialog.
    @Test
    public void withoutPermissionButtonsOnlyAsk() {
        openScreen(false);
        click(R.id.bt_local_backup);
        // The click only requests the permission, with request code 9001, and must not create the
        // backup folder.
        assertEquals(9001, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "BrokX Gold").exists());

        // A fresh screen, with the permission still denied, for the restore button.
        openScreen(false);
        click(R.id.bt_local_restore);
        assertEquals(9001, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertNull(ShadowDialog.getLatestDialog());
        // Neither a dialog nor a toast appears before the user answers the request.
        assertNull(ShadowToast.getTextOfLatestToast());

        // The user's denial is delivered by calling the callback directly; the screen must then
        // explain the storage permission in a dialog.
        screen.onRequestPermissionsResult(9001,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.error_message_storage_permission),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
