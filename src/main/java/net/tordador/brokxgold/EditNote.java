/*
 * Lets the user edit one note, picked by the "note_id" extra of the launching intent, and save it
 * back through DBHelper. It can also pass the current text to a calendar app as a new event.
 * onCreate reads the id and wires the views, then fills the fields through loadNoteDetails.
 * updateNoteDetails and addEventToCalendar apply the same non-empty check on title and description
 * before they act. If RequestPermissionsHelper reports the calendar permission missing,
 * onRequestPermissionsResult completes the event step. Saving and the toolbar up arrow both leave
 * through goBackAction, which hands the note id back with RESULT_OK.
 */
package net.tordador.brokxgold;

import android.app.AlarmManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

import net.tordador.brokxgold.Helpers.DBHelper;
import net.tordador.brokxgold.Helpers.DateFormatHelper;
import net.tordador.brokxgold.Helpers.RequestPermissionsHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static net.tordador.brokxgold.Constants.ApplicationConstants.CALENDAR_PERMISSION_REQUEST_CODE;

public class EditNote extends AppCompatActivity {

    /**
     * noteId stays null when the intent carries no extras, and it is passed on unchanged to the
     * database calls and the result intent.
     */
    private EditText noteTitle, noteDescription;
    private String noteId;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to every
        // view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_note);

        // Slide-in animation for entering; goBackAction plays the matching slide-right pair when
        // leaving.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //Back button activation from toolbar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // getExtras returns null when the activity was started without extras, and noteId is then
        // left null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            noteId = bundle.getString("note_id");
        }

        noteTitle = (EditText) findViewById(R.id.et_note_title);
        noteDescription = (EditText) findViewById(R.id.et_note_description);
        Button btEditNote = (Button) findViewById(R.id.bt_edit_note);
        TextView tvAddToCalendar = (TextView) findViewById(R.id.tv_add_to_calendar);

        // The TextView is made clickable and focusable so it acts as a button for the calendar
        // action.
        tvAddToCalendar.setClickable(true);
        tvAddToCalendar.setFocusable(true);

        tvAddToCalendar.setOnClickListener((view) -> {

            // If the permission check returns false, the event is not added here; a grant for
            // the calendar request code reaches onRequestPermissionsResult, which adds it there.
            if (RequestPermissionsHelper.checkCalendarPermission(getApplicationContext(), this)) {
                addEventToCalendar();
            }
        });

        //Handle edit note button click
        btEditNote.setOnClickListener((view) -> updateNoteDetails());
        // Must run after the EditText fields are assigned, because it writes the stored title and
        // description into them.
        loadNoteDetails();
        //Google Analytics
        Tracker mTracker = ((App) getApplication()).getDefaultTracker();
        mTracker.setScreenName(getString(R.string.title_activity_edit_note));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Reads only the first row of the cursor, taking the "title" and "description" columns. An
     * empty cursor leaves both fields as the layout set them. Any exception is printed and
     * swallowed, so the screen still opens with blank fields. Try-with-resources closes the cursor
     * before the finally block closes the helper.
     */
    private void loadNoteDetails() {
        DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
        try (Cursor cursor = dbHelper.getNoteDetailsById(noteId)) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String desc = cursor.getString(cursor.getColumnIndex("description"));
                noteTitle.setText(title);
                noteDescription.setText(desc);
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // The helper is closed after each read; later operations fetch it again through
            // getInstance.
            dbHelper.close();
        }
    }

    /**
     * Both checks always run, so each empty field gets its own error. focusView ends on the last
     * failing field. For example, with title "" and description "", both errors show and focus
     * goes to the description.
     */
    private void updateNoteDetails() {

        //Get data from edittext
        String title = noteTitle.getText().toString();
        String description = noteDescription.getText().toString();

        boolean isValid = true;
        View focusView = null;

        //Check title is empty
        if (TextUtils.isEmpty(title)) {
            noteTitle.setError(getString(R.string.error_note_title));
            focusView = noteTitle;
            isValid = false;
        }
        //Checking note description is empty
        if (TextUtils.isEmpty(description)) {
            noteDescription.setError(getString(R.string.error_note_description));
            focusView = noteDescription;
            isValid = false;
        }

        if (isValid) {

            // The current timestamp is stored with the note as its update time.
            long timeStamp = DateFormatHelper.getCurrentTimeStamp();

            DBHelper dbHelper = DBHelper.getInstance(this);
            try {
                //All validation passed, update the note
                boolean isUpdated = dbHelper.updateNote("" + noteId, title, description, timeStamp);

                // Only a successful update closes the screen. On false the user stays here with
                // the edited text and can try again.
                if (isUpdated) {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_success_note_updated), Toast.LENGTH_SHORT).show();
                    goBackAction();

                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Exceptions are only printed. Unlike the false branch, no toast is shown and the
                // screen stays open.
                e.printStackTrace();
            } finally {
                dbHelper.close();
            }

        } else {
            // focusView is never null here, because isValid only turns false in a branch that also
            // sets focusView.
            focusView.requestFocus();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_add_edit_notes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar up arrow goes through goBackAction, so the caller gets RESULT_OK and the
            // note id even when nothing was saved.
            case android.R.id.home:
                goBackAction();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Does not write to the calendar itself. It sends an ACTION_EDIT intent with the event MIME
     * type, so a calendar app opens a prefilled editor. It uses the same validation as
     * updateNoteDetails.
     */
    private void addEventToCalendar() {

        //Get data from edittext
        String title = noteTitle.getText().toString();
        String description = noteDescription.getText().toString();

        boolean isValid = true;
        View focusView = null;

        //Check title is empty
        if (TextUtils.isEmpty(title)) {
            noteTitle.setError(getString(R.string.error_note_title));
            focusView = noteTitle;
            isValid = false;
        }
        //Checking note description is empty
        if (TextUtils.isEmpty(description)) {
            noteDescription.setError(getString(R.string.error_note_description));
            focusView = noteDescription;
            isValid = false;
        }

        if (isValid) {

            Calendar beginTime = Calendar.getInstance();

            Intent eventIntent = new Intent(Intent.ACTION_EDIT);
            eventIntent.setType("vnd.android.cursor.item/event");
            // AlarmManager.INTERVAL_HOUR is one hour in milliseconds. Both times come from the
            // same Calendar instant, so starting at 10:00 the event runs from 11:00 to 12:00.
            eventIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis() + AlarmManager.INTERVAL_HOUR);
            eventIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
            eventIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, beginTime.getTimeInMillis() + AlarmManager.INTERVAL_HOUR * 2);
            eventIntent.putExtra(CalendarContract.Events.TITLE, title);
            eventIntent.putExtra(CalendarContract.Events.DESCRIPTION, description);
            try {
                // ActivityNotFoundException is thrown when no installed app handles the event
                // intent. The user then sees the generic error toast.
                startActivity(eventIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT).show();
            }

        } else {
            focusView.requestFocus();
        }
    }

    /**
     * Only the calendar request code is handled. A grant calls addEventToCalendar with the text in
     * the fields at that moment. A denial, or an empty grantResults from an interrupted request,
     * shows an explanatory dialog instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        //Calendar permission request
        if (requestCode == CALENDAR_PERMISSION_REQUEST_CODE) {

            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                addEventToCalendar();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.confirm_dialog_calendar_permission_title))
                        .setMessage(getResources().getString(R.string.error_message_calendar_permission))
                        .setPositiveButton(getResources().getString(R.string.confirm_dialog_default_positive_button), (dialog, which) -> dialog.dismiss())
                        .show();
            }
        }
    }

    private void goBackAction() {

        // The id goes back under the same "note_id" key it arrived with, so the caller can tell
        // which note changed.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("note_id", noteId);
        setResult(RESULT_OK, resultIntent);
        finish();
        // Called after finish() so that the slide-right pair plays as this activity closes.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

}
