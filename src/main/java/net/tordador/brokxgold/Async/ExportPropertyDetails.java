package net.tordador.brokxgold.Async;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.tordador.brokxgold.Constants.ApplicationConstants;
import net.tordador.brokxgold.Helpers.DBHelper;
import net.tordador.brokxgold.R;

/**
 * Exports every stored property (active or not, oldest first) to a new CSV file in
 * "<external storage>/<app name>/CSV/", then tells the user the outcome in a Snackbar on the given
 * view. The caller must already hold the storage permission.
 */
public class ExportPropertyDetails extends AsyncTask<Void, Void, String> {

    // Weak, so a finished activity is not kept alive by a running export
    private final WeakReference<View> viewReference;
    private final Context context;

    public ExportPropertyDetails(View view, Context context) {
        this.viewReference = new WeakReference<>(view);
        this.context = context.getApplicationContext();
    }

    /**
     * Writes the CSV file and returns the message to show: the file path, nothing to export, or
     * the write failure.
     */
    @Override
    protected String doInBackground(Void... voids) {

        DBHelper dbHelper = DBHelper.getInstance(context);
        try (Cursor cursor = dbHelper.getAllProperties()) {

            // No file is created when there is nothing to export
            if (cursor.getCount() == 0) {
                return context.getString(R.string.message_export_no_properties);
            }

            File csvFolder = new File(Environment.getExternalStorageDirectory() + File.separator
                    + context.getString(R.string.app_name) + File.separator
                    + ApplicationConstants.CSV_FOLDER_NAME);
            if (!csvFolder.isDirectory() && !csvFolder.mkdirs()) {
                return context.getString(R.string.message_export_failed);
            }

            File csvFile = createExportFile(csvFolder);

            try (Writer writer = new OutputStreamWriter(new FileOutputStream(csvFile), StandardCharsets.UTF_8)) {
                // Header line of the column names, then one line per property (RFC 4180 uses CRLF)
                writeRow(writer, cursor.getColumnNames());

                String[] fields = new String[cursor.getColumnCount()];
                while (cursor.moveToNext()) {
                    for (int i = 0; i < fields.length; i++) {
                        fields[i] = cursor.getString(i);
                    }
                    writeRow(writer, fields);
                }
            } catch (IOException e) {
                // Do not leave a half written export behind
                csvFile.delete();
                throw e;
            }

            return context.getString(R.string.message_export_success, csvFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.message_export_failed);
        } finally {
            dbHelper.close();
        }
    }

    @Override
    protected void onPostExecute(String message) {
        View view = viewReference.get();
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Creates a new, empty file named after the export time. createNewFile fails when the name is
     * taken, so a second export within the same second gets a numbered name instead of
     * overwriting the first.
     */
    private File createExportFile(File csvFolder) throws IOException {
        String baseName = "Properties_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

        File csvFile = new File(csvFolder, baseName + ".csv");
        for (int i = 2; !csvFile.createNewFile(); i++) {
            csvFile = new File(csvFolder, baseName + "_" + i + ".csv");
        }
        return csvFile;
    }

    private static void writeRow(Writer writer, String[] fields) throws IOException {
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                writer.write(',');
            }
            writer.write(escape(fields[i]));
        }
        writer.write("\r\n");
    }

    /**
     * Quotes a field only when it holds a comma, quote or line break, doubling the quotes inside.
     * A NULL column becomes an empty field.
     */
    private static String escape(String field) {
        if (field == null) {
            return "";
        }
        if (field.contains(",") || field.contains("\"") || field.contains("\n") || field.contains("\r")) {
            return "\"" + field.replace("\"", "\"\"") + "\"";
        }
        return field;
    }
}
