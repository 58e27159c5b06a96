/*
 * Screen that backs up and restores the app database, either to a local folder or to Google Drive.
 * Every button goes through checkPermission, which runs the chosen action only when the storage
 * permission check passes; the Drive buttons first require a network connection. The Drive actions
 * call RemoteBackup.connectToDrive with the isBackup flag, and the results of sign-in, file
 * opening and file creation come back through onActivityResult by request code. A denied storage
 * permission only brings up an alert; the action the user tapped is not run afterwards.
 */
package net.tordador.brokxgold;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.drive.DriveId;

import java.io.File;

import net.tordador.brokxgold.Backups.LocalBackup;
import net.tordador.brokxgold.Backups.RemoteBackup;
import net.tordador.brokxgold.Helpers.DBHelper;
import net.tordador.brokxgold.Helpers.NetworkConnectivityHelper;
import net.tordador.brokxgold.Helpers.RequestPermissionsHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static net.tordador.brokxgold.Constants.ApplicationConstants.STORAGE_PERMISSION_REQUEST_CODE;

public class DataBackup extends AppCompatActivity {

    private LocalBackup localBackup;
    private RemoteBackup remoteBackup;

    private DBHelper dbHelper;

    /**
     * Remembers whether the last Drive action was a backup or a restore, so the retry after
     * sign-in in onActivityResult goes the same direction.
     */
    private boolean isBackup = true;

    /**
     * Request codes that onActivityResult switches on to tell sign-in, file opening and file
     * creation apart.
     */
    public static final int REQUEST_CODE_SIGN_IN = 0;
    public static final int REQUEST_CODE_OPENING = 1;
    public static final int REQUEST_CODE_CREATION = 2;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_backup);

        // Override transition animation
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

        Toolbar toolbar = (Toolbar) findViewById(R.id.backupRestoreToolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Initialize the classes
        localBackup = new LocalBackup(this);
        remoteBackup = new RemoteBackup(this);

        // To get the Database reference, gets the database Helper
        dbHelper = DBHelper.getInstance(getApplicationContext());

        Button local_backup = (Button) findViewById(R.id.bt_local_backup);
        Button local_restore = (Button) findViewById(R.id.bt_local_restore);
        Button drive_backup = (Button) findViewById(R.id.bt_drive_backup);
        Button drive_restore = (Button) findViewById(R.id.bt_drive_restore);

        // Action numbers 1 to 4 match the cases in checkPermission.
        local_backup.setOnClickListener((view) -> checkPermission(1));        // Backup
        local_restore.setOnClickListener((view) -> checkPermission(2));       // Restore

        drive_backup.setOnClickListener((view -> {
            // Connectivity is checked before the permission, so an offline tap shows a Snackbar
            // and never reaches the permission check.
            if (NetworkConnectivityHelper.isConnected(getBaseContext())) {
                checkPermission(3); // Drive Backup
            } else {
                Snackbar.make(view, getString(R.string.error_default_network_connectivity), Snackbar.LENGTH_LONG).show();
            }
        }));
        drive_restore.setOnClickListener((view -> {
            if (NetworkConnectivityHelper.isConnected(getBaseContext())) {
                checkPermission(4); // Drive Restore
            } else {
                Snackbar.make(view, getString(R.string.error_default_network_connectivity), Snackbar.LENGTH_LONG).show();
            }
        }));

        // Sending Google Analytics data
        Tracker googleAnalyticsTracker = ((App) getApplication()).getDefaultTracker();
        googleAnalyticsTracker.setScreenName(getString(R.string.title_activity_backups));
        googleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // Checks the Read/Write permission given by user
    private void checkPermission(int request) {
        // When the check fails nothing runs and the tap is not queued, so after granting the
        // permission the user has to tap the button again.
        if (RequestPermissionsHelper.checkStoragePermission(getApplicationContext(), this)) {
            switch (request) {
                case 1: // Local Backup
                    startLocalBackup();
                    break;
                case 2: // Local Restore
                    startLocalRestore();
                    break;
                case 3: // Drive Backup
                    startDriveBackup();
                    break;
                case 4: // Drive Restore
                    startDriveRestore();
                    break;
            }
        }
    }

    private void startLocalBackup() {
        // Builds the external storage root, then the app name as a folder, then a trailing
        // separator, giving a path of the form root/app-name/.
        String path = Environment.getExternalStorageDirectory() + File.separator
                + getResources().getString(R.string.app_name) + File.separator;
        localBackup.performBackup(dbHelper, path);
    }

    private void startLocalRestore() {
        localBackup.performRestore(dbHelper);
    }

    private void startDriveBackup() {
        // Set before connecting, because a sign-in needed on the way reconnects from
        // onActivityResult using this flag.
        isBackup = true;
        remoteBackup.connectToDrive(isBackup);
    }

    private void startDriveRestore() {
        isBackup = false;
        remoteBackup.connectToDrive(isBackup);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                // Only a successful sign-in retries the connection; a cancelled one ends the Drive
                // action without notice.
                if (resultCode == Activity.RESULT_OK) {
                    // Try connecting to Google Drive again after successfully sign-in
                    remoteBackup.connectToDrive(isBackup);
                }
                break;
            case REQUEST_CODE_OPENING:
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen file's DriveId arrives in the "response_drive_id" extra and
                    // completes RemoteBackup's pending open task.
                    DriveId driveId = data.getParcelableExtra("response_drive_id");
                    remoteBackup.mOpenItemTaskSource.setResult(driveId);
                } else {
                    // Any result other than OK fails the pending open task, so whatever waits on
                    // it gets an exception and never hangs.
                    remoteBackup.mOpenItemTaskSource.setException(new RuntimeException("Unable to open file"));
                }
                break;
            case REQUEST_CODE_CREATION:
                if (resultCode == Activity.RESULT_OK) {
                    // Only a successful creation result shows a confirmation; other results pass
                    // silently.
                    Toast.makeText(this, "Backup file has been successfully saved to your Drive storage!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSION_REQUEST_CODE:
                // If the Write/Read Storage Permission is cancelled, display warning Alert dialog
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.confirm_dialog_storage_permission_title))
                            .setMessage(getResources().getString(R.string.error_message_storage_permission))
                            .setPositiveButton(getResources().getString(R.string.confirm_dialog_default_positive_button), (dialog, which) ->
                                    dialog.dismiss()
                            ).show();
                }
                break;
        }
    }

    // Listens to the back press event from activity tool bar
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // Plays the slide-right animation as the screen closes, mirroring the slide-left one set
        // in onCreate.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        return true;
    }
}
