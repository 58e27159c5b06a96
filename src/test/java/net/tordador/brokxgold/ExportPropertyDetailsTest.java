/*
 * Robolectric tests of the CSV export started from the listing's menu. The export's AsyncTask is
 * sent to a single-thread executor, so finishExport can wait for every started export and then run
 * the main looper to show the Snackbar. The tests check file contents against the database, no
 * file when nothing is stored, the storage permission request and its two answers, two exports in
 * quick succession and a folder that cannot be made. The database is reset before and after each
 * test.
 */
package net.tordador.brokxgold;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.tordador.brokxgold.Helpers.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Export of the property book to CSV, started from the listing's "export details" menu item.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportPropertyDetailsTest {

    private Application app;
    private File csvFolder;
    // The export's AsyncTask runs here, so a test can wait for it to finish
    private ExecutorService background;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This mirrors the folder the export writes to: external storage, then the app's name,
        // then CSV.
        csvFolder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/CSV");
        background = Executors.newSingleThreadExecutor();
        // Without this override the export would run on the default executor and finishExport
        // could not wait for it.
        ShadowPausedAsyncTask.overrideExecutor(background);
        TestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // shutdownNow also stops an export still running when a test failed before finishExport.
        background.shutdownNow();
        TestSupport.resetDatabase();
    }

    @Test
    public void exportWritesEveryPropertyAndNamesTheFile() throws Exception {
        addProperty("Asha", "12, MG Road", 1000L);
        // A name with quotes and an address with a line break exercise quoting: the quotes come
        // back doubled inside a quoted field, and the line break stays inside the field instead of
        // ending the row.
        addProperty("Ravi \"RK\" Kumar", "Plot 7\nNear Park", 2000L);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        PropertyListing activity = Robolectric.buildActivity(PropertyListing.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_export_details);
        finishExport();

        // The folder is read only after finishExport, when the background write is done.
        File[] files = csvFolder.listFiles();
        assertEquals(1, files.length);
        List<String[]> rows = parseCsv(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
        // Three rows are the header plus the two properties; the quoted line break does not split
        // a row.
        assertEquals(3, rows.size());
        // The comma inside "12, MG Road" must not split the field; the column is located by its
        // header name.
        assertEquals("12, MG Road", rows.get(1)[indexOf(rows.get(0), "address")]);
        // Header and every field read back as stored, oldest first
        try (Cursor cursor = DBHelper.getInstance(app).getAllProperties()) {
            assertArrayEquals(cursor.getColumnNames(), rows.get(0));
            for (int row = 1; cursor.moveToNext(); row++) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String stored = cursor.getString(i);
                    // A NULL column is written as an empty field, so the stored null is compared
                    // as "".
                    assertEquals(stored == null ? "" : stored, rows.get(row)[i]);
                }
            }
        }
        assertEquals(app.getString(R.string.message_export_success, files[0].getAbsolutePath()), snackbarText(activity));
    }

    @Test
    public void exportWithNoPropertiesWritesNoFile() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        PropertyListing activity = Robolectric.buildActivity(PropertyListing.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_export_details);
        finishExport();

        // Passes whether the folder was never made or exists but is empty.
        assertFalse(csvFolder.exists() && csvFolder.list().length > 0);
        assertEquals(app.getString(R.string.message_export_no_properties), snackbarText(activity));
    }

    @Test
    public void exportWaitsForTheStoragePermission() throws Exception {
        addProperty("Asha", "12, MG Road", 1000L);
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        PropertyListing activity = Robolectric.buildActivity(PropertyListing.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_export_details);
        // With the permission denied, the menu tap is expected to request it instead of exporting;
        // the same request code is handed back below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(9001, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Denied: the listing's message, no export
        activity.onRequestPermissionsResult(9001, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Running the main looper lets the listing show its message before the text is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.error_message_storage_permission), snackbarText(activity));
        // No folder means no export ran.
        assertFalse(csvFolder.exists());

        // Granted: the export runs
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The answer alone is not enough; the grant is also made on the application so the
        // exporter can use storage.
        activity.onRequestPermissionsResult(9001, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        finishExport();
        assertEquals(1, csvFolder.listFiles().length);
    }

    @Test
    public void exportsInTheSameSecondKeepBothFiles() throws Exception {
        addProperty("Asha", "12, MG Road", 1000L);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        PropertyListing activity = Robolectric.buildActivity(PropertyListing.class).setup().get();

        // Both taps queue an export on the single-thread executor, which runs them one after
        // another, so both files get names from the same time stamp and the second must take a
        // numbered name.
        shadowOf(activity).clickMenuItem(R.id.action_export_details);
        shadowOf(activity).clickMenuItem(R.id.action_export_details);
        finishExport();

        File[] files = csvFolder.listFiles();
        assertEquals(2, files.length);
        for (File file : files) {
            // Each file holds the header and the one property: 2 rows.
            assertEquals(2, parseCsv(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).size());
        }
    }

    @Test
    public void unwritableFolderIsReported() throws Exception {
        addProperty("Asha", "12, MG Road", 1000L);
        // A plain file where the app's folder should be: the CSV folder cannot be made
        File appFolder = csvFolder.getParentFile();
        appFolder.getParentFile().mkdirs();
        // createNewFile returns false if the path already exists, so this also checks that nothing
        // was left behind.
        assertTrue(appFolder.createNewFile());
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        PropertyListing activity = Robolectric.buildActivity(PropertyListing.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_export_details);
        finishExport();

        assertEquals(app.getString(R.string.message_export_failed), snackbarText(activity));
    }

    private void addProperty(String contactName, String address, long addedOn) {
        DBHelper dbHelper = DBHelper.getInstance(app);
        // addedOn orders the rows; the export writes oldest first, so the property added at 1000
        // is the first row after the header.
        assertTrue(dbHelper.insertProperty("P" + addedOn, "Owner", contactName, "9876543210", "a@b.example",
                "Sale", "Residential", "Flat", "2", "3", "10", "Furnished", "2", null, null, null, null,
                "Andheri", address, "1200", "1000", "900", "Resale", "Immediately", "5000000",
                addedOn, addedOn, "Y"));
        dbHelper.close();
    }

    /** Lets every started export finish on the background thread, then runs its result. */
    private void finishExport() throws Exception {
        // shutdown lets queued exports finish but takes no new ones, so this can run only once per
        // test and any export started after it is rejected.
        background.shutdown();
        assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
        // onPostExecute runs on the main looper, so idling it shows the Snackbar.
        shadowOf(getMainLooper()).idle();
    }

    private static String snackbarText(PropertyListing activity) {
        // The Snackbar puts its text in a TextView with the design library's snackbar_text id; a
        // null here means no Snackbar was shown.
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertNotNull(text);
        return text.getText().toString();
    }

    private static int indexOf(String[] header, String column) {
        for (int i = 0; i < header.length; i++) {
            if (header[i].equals(column)) {
                return i;
            }
        }
        // Throwing fails the test when the header lacks the column.
        throw new AssertionError("no column " + column);
    }

    /** RFC 4180 reader: quoted fields may hold commas, doubled quotes and line breaks; a line break outside quotes ends the row. */
    private static List<String[]> parseCsv(String csv) {
        List<String[]> rows = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < csv.length(); i++) {
            char c = csv.charAt(i);
            if (quoted) {
                if (c != '"') {
                    field.append(c);
                } else if (i + 1 < csv.length() && csv.charAt(i + 1) == '"') {
                    field.append(c);
                    i++;
                } else {
                    // A lone quote ends the quoted part; following characters are appended to the
                    // same field.
                    quoted = false;
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                fields.add(field.toString());
                field.setLength(0);
            } else if (c == '\n') {
                fields.add(field.toString());
                field.setLength(0);
                rows.add(fields.toArray(new String[0]));
                fields.clear();
            } else if (c != '\r') {
                field.append(c);
            }
        }
        // A last row without a line break would stay in fields or field and be lost, so leftover
        // data fails the test instead.
        assertTrue("last line must end with a line break", fields.isEmpty() && field.length() == 0);
        return rows;
    }
}
