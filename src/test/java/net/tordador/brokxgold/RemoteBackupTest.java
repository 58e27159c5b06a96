/*
 * Drives DataBackup's Drive backup and restore buttons end to end under Robolectric. store puts a
 * property into the database and signIn records an account holding the Drive file scope. Each test
 * then follows the activities started for a result by their request codes, runs the create-file or
 * open-file screens itself, and hands their results back with receiveResult. setUp and tearDown
 * both clear cached singletons, and tearDown first closes the database helper, so each test starts
 * fresh. Outcomes are checked against the database file's bytes, toasts, and what a fresh listing
 * screen shows.
 */
package net.tordador.brokxgold;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.gms.drive.CreateFileActivity;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.OpenFileActivity;

import net.tordador.brokxgold.Helpers.DBHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Drive backup and restore from DataBackup's buttons, answered through the Drive stand-in's
 * screens; sign-in is the real play-services-auth.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteBackupTest {

    private Application app;
    /**
     * Kept so a test can pause, stop, restart and resume DataBackup around another screen.
     */
    private ActivityController<DataBackup> dataBackupController;
    private DataBackup dataBackup;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Write-external-storage permission is granted before any screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        resetSingletons();
    }

    @After
    public void tearDown() throws Exception {
        DBHelper.getInstance(app).close();
        resetSingletons();
    }

    // As a process restart would: the DB helper and the sign-in library's stored account cache.
    private static void resetSingletons() throws Exception {
        // On each of the three classes, nulls every static field whose type is the class itself,
        // which is where each one keeps its shared instance.
        for (Class<?> type : new Class<?>[]{DBHelper.class, Storage.class, zzp.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    // The fields are private, so they have to be made accessible before they can
                    // be set.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    @Test
    public void notSignedIn_backupStartsSignInAndItsResultRetries() throws Exception {
        store("Koregaon Park");
        // With no stored account, the backup button must start sign-in instead of creating a file.
        openDataBackup().findViewById(R.id.bt_drive_backup).performClick();
        idle();

        ShadowActivity.IntentForResult signIn = shadowOf(dataBackup).getNextStartedActivityForResult();
        assertEquals(DataBackup.REQUEST_CODE_SIGN_IN, signIn.requestCode);
        assertEquals(SignInHubActivity.class.getName(), signIn.intent.getComponent().getClassName());

        // Records the account first, then replays RESULT_OK with no data; DataBackup must retry
        // the backup and now reach the create-file screen.
        signIn(Drive.SCOPE_FILE.getScopeUri());
        shadowOf(dataBackup).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        idle();

        ShadowActivity.IntentForResult create = shadowOf(dataBackup).getNextStartedActivityForResult();
        assertEquals(DataBackup.REQUEST_CODE_CREATION, create.requestCode);
        assertEquals(CreateFileActivity.class.getName(), create.intent.getComponent().getClassName());
    }

    @Test
    public void signedIn_backupKeepsTheDatabaseBytesInDrive() throws Exception {
        GoogleSignInAccount account = signIn(Drive.SCOPE_FILE.getScopeUri());
        store("Koregaon Park");
        openDataBackup().findViewById(R.id.bt_drive_backup).performClick();
        idle();

        Intent created = saveOnCreateScreen();

        assertEquals("Backup file has been successfully saved to your Drive storage!", ShadowToast.getTextOfLatestToast());
        // The created file's id returns in the result under the extra "response_drive_id".
        DriveId driveId = created.getParcelableExtra("response_drive_id");
        // Reads the saved file back through the same account.
        InputStream kept = Drive.getDriveResourceClient(dataBackup, account)
                .openFile(driveId.asDriveFile(), DriveFile.MODE_READ_ONLY).getResult().getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        kept.transferTo(bytes);
        kept.close();
        // The saved bytes must equal the database file byte for byte; store closed the helper
        // after writing.
        assertArrayEquals(Files.readAllBytes(app.getDatabasePath(DBHelper.DATABASE_NAME).toPath()), bytes.toByteArray());
    }

    @Test
    public void restore_bringsBackTheBackedUpListing() throws Exception {
        signIn(Drive.SCOPE_FILE.getScopeUri());
        store("Koregaon Park");
        openDataBackup().findViewById(R.id.bt_drive_backup).performClick();
        idle();
        saveOnCreateScreen();
        // Added after the backup, so a correct restore must drop this row.
        store("Baner");

        dataBackup.findViewById(R.id.bt_drive_restore).performClick();
        idle();
        ShadowActivity.IntentForResult open = shadowOf(dataBackup).getNextStartedActivityForResult();
        assertEquals(DataBackup.REQUEST_CODE_OPENING, open.requestCode);
        // DataBackup is stopped while the open-file screen covers it, as on a device.
        dataBackupController.pause().stop();
        OpenFileActivity screen = Robolectric.buildActivity(OpenFileActivity.class, open.intent).setup().get();
        ListView files = screen.getListView();
        assertEquals(1, files.getAdapter().getCount());
        // Taps the only listed file, which sets that screen's result.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        // Restart, then deliver the result, then resume, in the order a returning activity goes
        // through.
        dataBackupController.restart();
        shadowOf(dataBackup).receiveResult(open.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        dataBackupController.resume();
        idle();

        assertEquals(app.getString(R.string.message_drive_restore_success), ShadowToast.getTextOfLatestToast());
        // A new listing screen reads whatever database the restore left behind.
        PropertyListing listing = Robolectric.buildActivity(PropertyListing.class).setup().get();
        idle();
        assertTrue(shows(listing, "Koregaon Park"));
        assertFalse(shows(listing, "Baner"));
    }

    @Test
    public void restore_cancelledOnOpenScreen_reportsAndLeavesTheDatabase() throws Exception {
        signIn(Drive.SCOPE_FILE.getScopeUri());
        store("Koregaon Park");
        // Snapshot of the database file, to prove that a cancelled restore leaves it untouched.
        byte[] before = Files.readAllBytes(app.getDatabasePath(DBHelper.DATABASE_NAME).toPath());
        openDataBackup().findViewById(R.id.bt_drive_restore).performClick();
        idle();

        ShadowActivity.IntentForResult open = shadowOf(dataBackup).getNextStartedActivityForResult();
        OpenFileActivity screen = Robolectric.buildActivity(OpenFileActivity.class, open.intent).setup().get();
        // Backing out of the open-file screen must return RESULT_CANCELED.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        shadowOf(dataBackup).receiveResult(open.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();

        assertEquals(app.getString(R.string.error_drive_restore), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(before, Files.readAllBytes(app.getDatabasePath(DBHelper.DATABASE_NAME).toPath()));
    }

    private DataBackup openDataBackup() {
        // setup() runs create, start and resume.
        dataBackupController = Robolectric.buildActivity(DataBackup.class).setup();
        dataBackup = dataBackupController.get();
        return dataBackup;
    }

    // Records a signed-in account with these granted scopes, as the library's sign-in screen does.
    private GoogleSignInAccount signIn(String... grantedScopes) throws Exception {
        // The account is parsed from JSON by the library's zaa; the scopes passed in become its
        // granted scopes.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject()
                .put("email", "broker@example.com")
                .put("obfuscatedIdentifier", "broker")
                .put("expirationTime", "4102444800")
                .put("grantedScopes", new JSONArray(grantedScopes))
                .toString());
        // The options request the Drive file scope, the same scope the tests grant.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Drive.SCOPE_FILE)
                .build();
        // The options and account are kept through zzp, which resetSingletons clears again after
        // each test.
        zzp.zzd(app).zzc(options, account);
        return account;
    }

    private void store(String locality) {
        TestSupport.insertProperty(R.string.label_property_type_residential, R.string.label_radio_sale,
                R.string.label_2bhk, locality, "5000000", System.currentTimeMillis());
        // Closing the helper after each insert keeps the database file from being held open when
        // it is read as bytes, backed up or replaced.
        DBHelper.getInstance(app).close();
    }

    // Runs the create-file screen DataBackup started, taps Save and hands its answer back.
    private Intent saveOnCreateScreen() {
        ShadowActivity.IntentForResult create = shadowOf(dataBackup).getNextStartedActivityForResult();
        assertEquals(DataBackup.REQUEST_CODE_CREATION, create.requestCode);
        // The screen is built from the exact intent that DataBackup started.
        CreateFileActivity screen = Robolectric.buildActivity(CreateFileActivity.class, create.intent).setup().get();
        ArrayList<View> save = new ArrayList<>();
        // The Save button is found by its text, since its id is not used here.
        screen.getWindow().getDecorView().findViewsWithText(save, "Save", View.FIND_VIEWS_WITH_TEXT);
        save.get(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result is passed to DataBackup with the same intent and result data, so its creation
        // handler runs.
        shadowOf(dataBackup).receiveResult(create.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        idle();
        return shadowOf(screen).getResultIntent();
    }

    private static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the given text, ignoring case.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static void idle() {
        // Runs everything currently queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
