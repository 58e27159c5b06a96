package net.tordador.brokxgold.Backups;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import net.tordador.brokxgold.Constants.ApplicationConstants;
import net.tordador.brokxgold.Helpers.DBHelper;
import net.tordador.brokxgold.R;

/**
 * Copies the app database to and from the "DB" folder under the app's folder on the external
 * storage. Every backup gets its own file named after the time it was taken.
 */
public class LocalBackup {

    private Activity activity;

    public LocalBackup(Activity activity) {
        this.activity = activity;
    }

    // Returns <external storage>/<app name>/DB, the folder both backup and restore use.
    private File getBackupFolder(String path) {
        return new File(path + ApplicationConstants.DB_FOLDER_NAME);
    }

    /**
     * Backs up the database into <path>DB/. path is the app's folder with a trailing separator.
     * The name carries the time down to the millisecond, so names sort oldest to newest.
     */
    public void performBackup(DBHelper dbHelper, String path) {
        File folder = getBackupFolder(path);
        folder.mkdirs();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US);
        long time = System.currentTimeMillis();
        File backupFile;
        // A second backup within the same millisecond moves a millisecond on instead of
        // overwriting the first.
        while ((backupFile = new File(folder, "backup_" + format.format(new Date(time)) + ".db")).exists()) {
            time++;
        }

        // Closing first checkpoints any pending write-ahead log into the file being copied.
        dbHelper.close();
        dbHelper.backup(backupFile.getPath(), activity);
    }

    /**
     * Lists the backups newest first; the picked one is copied over the live database.
     */
    public void performRestore(DBHelper dbHelper) {
        File folder = getBackupFolder(Environment.getExternalStorageDirectory() + File.separator
                + activity.getResources().getString(R.string.app_name) + File.separator);
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".db"));

        if (files == null || files.length == 0) {
            Toast.makeText(activity, R.string.message_no_local_backups, Toast.LENGTH_LONG).show();
            return;
        }

        // The time stamped names sort by time, so reversing the name order puts the newest first.
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        Arrays.sort(names, Collections.reverseOrder());

        new AlertDialog.Builder(activity)
                .setTitle(R.string.button_local_restore)
                .setItems(names, (dialog, which) -> {
                    dbHelper.importDB(new File(folder, names[which]).getPath(), activity);
                })
                .show();
    }
}
