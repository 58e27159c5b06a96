package net.tordador.brokxgold.Backups;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.CreateFileActivityOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import net.tordador.brokxgold.DataBackup;
import net.tordador.brokxgold.Helpers.DBHelper;
import net.tordador.brokxgold.Helpers.DateFormatHelper;
import net.tordador.brokxgold.R;

/**
 * Backs the app database up to Google Drive and restores it from there. The Drive screens it
 * starts answer in the activity's onActivityResult (DataBackup's request codes), which hands an
 * opened file back through mOpenItemTaskSource.
 */
public class RemoteBackup {

    private static final String TAG = "RemoteBackup";

    // MIME type of the backup files; the open-file screen offers only files of this type.
    private static final String BACKUP_MIME_TYPE = "application/x-sqlite3";

    /**
     * Completed by the activity with the DriveId picked on Drive's open-file screen, or failed when
     * nothing was picked. A new one is made for each restore.
     */
    public TaskCompletionSource<DriveId> mOpenItemTaskSource;

    private final Activity activity;

    private DriveClient mDriveClient;
    private DriveResourceClient mDriveResourceClient;

    public RemoteBackup(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts a Drive backup (isBackup) or restore when an account signed in with Drive access
     * exists; otherwise starts the sign-in, whose RESULT_OK is expected to call this again.
     */
    public void connectToDrive(boolean isBackup) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);

        if (account == null || !GoogleSignIn.hasPermissions(account, Drive.SCOPE_FILE)) {
            signIn();
            return;
        }

        mDriveClient = Drive.getDriveClient(activity, account);
        mDriveResourceClient = Drive.getDriveResourceClient(activity, account);

        if (isBackup) {
            startDriveBackup();
        } else {
            startDriveRestore();
        }
    }

    private void signIn() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Drive.SCOPE_FILE)
                .build();
        activity.startActivityForResult(GoogleSignIn.getClient(activity, signInOptions).getSignInIntent(),
                DataBackup.REQUEST_CODE_SIGN_IN);
    }

    // Copies the database into new Drive contents and opens Drive's create-file screen on them.
    private void startDriveBackup() {
        mDriveResourceClient.createContents()
                .continueWithTask(task -> {
                    DriveContents driveContents = task.getResult();
                    try {
                        writeDatabase(driveContents.getOutputStream());
                    } catch (Exception e) {
                        mDriveResourceClient.discardContents(driveContents);
                        throw e;
                    }

                    MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                            .setTitle(activity.getString(R.string.drive_backup_file_title,
                                    DateFormatHelper.getFormattedDate(DateFormatHelper.getCurrentTimeStamp(), "yyyy-MM-dd HH:mm:ss")))
                            .setMimeType(BACKUP_MIME_TYPE)
                            .build();
                    CreateFileActivityOptions createOptions = new CreateFileActivityOptions.Builder()
                            .setInitialMetadata(metadataChangeSet)
                            .setInitialDriveContents(driveContents)
                            .build();
                    return mDriveClient.newCreateFileActivityIntentSender(createOptions);
                })
                .addOnSuccessListener(activity, intentSender ->
                        startIntentSender(intentSender, DataBackup.REQUEST_CODE_CREATION, R.string.error_drive_backup))
                .addOnFailureListener(activity, e -> {
                    Log.e(TAG, "Drive backup failed", e);
                    toast(R.string.error_drive_backup);
                });
    }

    // Opens Drive's open-file screen, then writes the picked file over the database.
    private void startDriveRestore() {
        TaskCompletionSource<DriveId> openItemTaskSource = new TaskCompletionSource<>();
        mOpenItemTaskSource = openItemTaskSource;
        OpenFileActivityOptions openOptions = new OpenFileActivityOptions.Builder()
                .setMimeType(Collections.singletonList(BACKUP_MIME_TYPE))
                .setActivityTitle(activity.getString(R.string.drive_restore_choose_file))
                .build();
        mDriveClient.newOpenFileActivityIntentSender(openOptions)
                .addOnSuccessListener(activity, intentSender ->
                        startIntentSender(intentSender, DataBackup.REQUEST_CODE_OPENING, R.string.error_drive_restore))
                .addOnFailureListener(activity, e -> openItemTaskSource.trySetException(e));

        // Not bound to the activity: it is stopped while the open-file screen covers it, and
        // listeners bound to it would be dropped then.
        openItemTaskSource.getTask()
                .continueWithTask(task -> mDriveResourceClient.openFile(task.getResult().asDriveFile(), DriveFile.MODE_READ_ONLY))
                .continueWithTask(task -> {
                    DriveContents driveContents = task.getResult();
                    try {
                        restoreDatabase(driveContents.getInputStream());
                    } finally {
                        mDriveResourceClient.discardContents(driveContents);
                    }
                    return task;
                })
                .addOnSuccessListener(restored -> toast(R.string.message_drive_restore_success))
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Drive restore failed", e);
                    toast(R.string.error_drive_restore);
                });
    }

    private void startIntentSender(IntentSender intentSender, int requestCode, int errorMessage) {
        try {
            activity.startIntentSenderForResult(intentSender, requestCode, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Unable to start the Drive screen", e);
            toast(errorMessage);
        }
    }

    // Writes the live database file's bytes to out, and closes it.
    private void writeDatabase(OutputStream out) throws Exception {
        // Closing the helper first folds any write-ahead log into the file.
        DBHelper.getInstance(activity).close();
        try (InputStream in = new FileInputStream(activity.getDatabasePath(DBHelper.DATABASE_NAME));
             OutputStream target = out) {
            copy(in, target);
        }
    }

    // Writes in over the live database file. The helper is closed first, so its next query
    // opens the restored file.
    private void restoreDatabase(InputStream in) throws Exception {
        DBHelper.getInstance(activity).close();
        try (OutputStream out = new FileOutputStream(activity.getDatabasePath(DBHelper.DATABASE_NAME))) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        out.flush();
    }

    private void toast(int message) {
        Toast.makeText(activity, activity.getString(message), Toast.LENGTH_LONG).show();
    }
}
