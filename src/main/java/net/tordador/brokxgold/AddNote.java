/*
 * Collects a note's title and description for one property and either stores it through the
 * database helper or hands the same text to a calendar app as a new event. The property id arrives
 * as the "property_id" extra of the launching intent and is sent back in the result when the
 * screen closes after a save or on the up arrow. Both paths validate the two fields the same way
 * before acting. The calendar path first passes the permission helper; when that check does not
 * return true, the flow resumes in onRequestPermissionsResult.
 */
package net.tordador.brokxgold;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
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

public class AddNote extends AppCompatActivity {

    /**
     * Property the note is attached to; stays null when the intent carries no extras, and is
     * returned unchanged by goBackAction.
     */
    private String propertyID;
    private EditText noteTitle, noteDescription;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets that library apply its font handling to
        // the views this screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        // Slide-left entry animation; goBackAction plays the mirrored slide-right pair on exit.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        Toolbar toolbar = (Toolbar) findViewById(R.id.addNoteToolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Get the transmitted property id:
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            propertyID = extras.getString("property_id");
        }

        noteTitle = (EditText) findViewById(R.id.et_note_title);
        noteDescription = (EditText) findViewById(R.id.et_note_description);
        Button bt_add_note = (Button) findViewById(R.id.bt_add_note);
        final TextView tv_addToCalendar = (TextView) findViewById(R.id.tv_add_to_calendar);
        tv_addToCalendar.setClickable(true);
        tv_addToCalendar.setFocusable(true);

        tv_addToCalendar.setOnClickListener(view -> {
            // The event is only built here when the permission check returns true. A denied or
            // pending grant continues in onRequestPermissionsResult under the calendar request
            // code.
            if (RequestPermissionsHelper.checkCalendarPermission(getApplicationContext(), this)) {
                addEventToCalendar();
            }
        });

        bt_add_note.setOnClickListener(view -> insertNoteDetails());

        // Analytics:
        Tracker tracker = ((App) getApplication()).getDefaultTracker();
        tracker.setScreenName(getString(R.string.title_activity_add_note));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Validates both fields and, only when neither is empty, inserts the note and closes the
     * screen with a result on success; on failure the form stays open.
     */
    private void insertNoteDetails() {
        // Store values at the time of the submission.
        String title = noteTitle.getText().toString();
        String description = noteDescription.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid title.
        if (TextUtils.isEmpty(title)) {
            noteTitle.setError(getString(R.string.error_note_title));
            focusView = noteTitle;
            cancel = true;
        }

        // Check for a valid description.
        if (TextUtils.isEmpty(description)) {
            noteDescription.setError(getString(R.string.error_note_description));
            focusView = noteDescription;
            cancel = true;
        }

        // focusView is set whenever cancel is, so it is non-null here; with both fields empty the
        // description check runs last and takes the focus.
        if (cancel) {
            focusView.requestFocus();
        } else {
            long currentTimeStamp = DateFormatHelper.getCurrentTimeStamp();

            DBHelper dbHelper = DBHelper.getInstance(this);
            try {
                // The same timestamp goes in both time arguments, so a new note starts with equal
                // values there; concatenating with "" makes the id a String, and a null id becomes
                // the text "null".
                boolean isSuccess = dbHelper.insertNote(
                        propertyID + "",
                        title,
                        description,
                        "N",
                        currentTimeStamp,
                        currentTimeStamp
                );

                if (isSuccess) {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_success_note_added), Toast.LENGTH_SHORT).show();
                    goBackAction();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The helper is closed after every attempt, whether the insert returned false,
                // succeeded or threw.
                dbHelper.close();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        // Only the home item is handled in onOptionsItemSelected; any other item from this menu
        // falls through to the superclass.
        inflater.inflate(R.menu.menu_add_edit_notes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow leaves the same way as a successful save, returning the
            // property id with RESULT_OK.
            case android.R.id.home:
                goBackAction();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Repeats the field validation because it is also reached from the permission callback, where
     * the fields are read again at that moment.
     */
    private void addEventToCalendar() {
        // Store values at the time of the submission.
        String title = noteTitle.getText().toString();
        String description = noteDescription.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid title.
        if (TextUtils.isEmpty(title)) {
            noteTitle.setError(getString(R.string.error_note_title));
            focusView = noteTitle;
            cancel = true;
        }

        // Check for a valid description.
        if (TextUtils.isEmpty(description)) {
            noteDescription.setError(getString(R.string.error_note_description));
            focusView = noteDescription;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            Calendar calendar = Calendar.getInstance();
            Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
            calendarIntent.setType("vnd.android.cursor.item/event");
            // Start is one hour after now and end two hours after now, so the event lasts an hour;
            // 60 * 60 * 1000 is 3,600,000 ms, and if now is T ms the event runs from T + 3,600,000
            // to T + 7,200,000.
            calendarIntent.putExtra("beginTime", calendar.getTimeInMillis() + (60 * 60 * 1000));
            calendarIntent.putExtra("allDay", false);
            calendarIntent.putExtra("endTime", calendar.getTimeInMillis() + (2 * 60 * 60 * 1000));
            calendarIntent.putExtra("title", title);
            calendarIntent.putExtra("description", description);

            // Without an app that handles this intent, the user is told so and stays on the form.
            try {
                startActivity(calendarIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Puts the property id into the result intent so the calling screen can tell which property
     * was edited, then finishes with the slide-right exit animation.
     */
    private void goBackAction() {
        Intent intent = new Intent();
        intent.putExtra("property_id", propertyID);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Calendar permission request
            case CALENDAR_PERMISSION_REQUEST_CODE:
                // Only the first entry is checked, and an empty result array counts as a denial;
                // on a grant the event is built from whatever the fields hold now.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addEventToCalendar();
                } else {
                    // The dialog only explains the denial; its single button dismisses it and
                    // nothing is retried.
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.confirm_dialog_calendar_permission_title))
                            .setMessage(getResources().getString(R.string.error_message_calendar_permission))
                            .setPositiveButton(getResources().getString(R.string.confirm_dialog_default_positive_button), (dialog, which) -> dialog.dismiss())
                            .show();
                }
                break;
        }
    }

}
