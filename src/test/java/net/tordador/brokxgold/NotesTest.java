/*
 * Walks one property's notes through their whole life on the property details screen, in a single
 * test. An older note stored directly is listed first. A new note is then added through AddNote,
 * changed through EditNote, and finally both are deleted from the long-press action mode. AddNote
 * and EditNote are built from the intents the details screen starts for result. After each form
 * closes, the details controller is paused and resumed, which reloads the list. Calendar handling
 * is checked along the way: the event intent starts only once the calendar permission is granted,
 * and a missing calendar app gives an error toast while the form stays open.
 */
package net.tordador.brokxgold;

import static android.Manifest.permission.WRITE_CALENDAR;
import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static net.tordador.brokxgold.TestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Calendar;
import java.util.GregorianCalendar;

import net.tordador.brokxgold.Helpers.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 8 of issue 2: the Notes tab of the property details screen, with AddNote and EditNote.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    /** The action mode bar's button for the given menu item, or null when it is not shown. */
    private static View actionItem(View view, int id) {
        // Matches only a visible action bar button whose menu item has the given id, so an item
        // the action mode hides counts as absent.
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id
                && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        // Searches depth first through the children; the loop condition also stops at leaf views
        // that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = actionItem(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void type(Activity activity, String title, String description) {
        ((EditText) activity.findViewById(R.id.et_note_title)).setText(title);
        ((EditText) activity.findViewById(R.id.et_note_description)).setText(description);
    }

    @Test
    public void notesAreAddedListedEditedAndDeletedWithCalendarOnPermission() {
        TestSupport.insertProperty(R.string.label_property_type_residential, R.string.label_radio_sale,
                R.string.label_2bhk, "Andheri", "5500000", 1000L);
        // An older note, dated in the last days of a year
        long lastWeekOf2025 = new GregorianCalendar(2025, Calendar.DECEMBER, 30, 12, 0).getTimeInMillis();
        // Stored straight through the helper with an older timestamp, so the note added later must
        // list above it.
        DBHelper.getInstance(app).insertNote("1", "Old visit", "Met the owner", "N", lastWeekOf2025, lastWeekOf2025);
        // Opens the details with the same extras the listing row uses; the note above was stored
        // against the same property id.
        Intent open = new Intent(app, PropertyDetails.class).putExtra("property_id", "1").putExtra("parent_activity", "PropertyListing");
        ActivityController<PropertyDetails> details = Robolectric.buildActivity(PropertyDetails.class, open).setup();
        PropertyDetails activity = details.get();
        // Idling lets the notes list load and bind before its rows are read.
        shadowOf(getMainLooper()).idle();
        RecyclerView notes = activity.findViewById(R.id.rv_notes_listing);
        // Each note's third row shows its date as day, short month and year.
        assertEquals(asList("30 Dec, 2025"), TestSupport.rowTexts(notes, R.id.notes_third_row));

        // Add: an empty title is refused, the calendar waits for its permission, then the note is saved
        activity.findViewById(R.id.fab_add_note).performClick();
        // AddNote is built from the intent the details screen started, so the extras it carries
        // reach the form.
        Intent addIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        AddNote add = Robolectric.buildActivity(AddNote.class, addIntent).setup().get();
        type(add, "", "Call the owner at 5");
        add.findViewById(R.id.bt_add_note).performClick();
        assertEquals(string(R.string.error_note_title), ((EditText) add.findViewById(R.id.et_note_title)).getError().toString());
        // A refused save leaves the form open.
        assertFalse(add.isFinishing());
        type(add, "Site visit", "Call the owner at 5");
        // With the calendar permission denied, the calendar link must only start the system
        // permission request.
        shadowOf(app).denyPermissions(WRITE_CALENDAR);
        add.findViewById(R.id.tv_add_to_calendar).performClick();
        // Only the permission dialog opens, not the calendar
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(add).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(add).getLastRequestedPermission();
        // 9002 is the request code AddNote uses for the calendar permission.
        assertEquals(9002, request.requestCode);
        shadowOf(app).grantPermissions(WRITE_CALENDAR);
        // Granting first and then calling the result callback by hand makes AddNote go on to the
        // calendar event it held back.
        add.onRequestPermissionsResult(9002, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The event intent carries the typed title and description as its extras.
        Intent event = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("Site visit", event.getStringExtra("title"));
        assertEquals("Call the owner at 5", event.getStringExtra("description"));
        // Without a calendar app the user is told so and the form stays
        shadowOf(app).checkActivities(true);
        // With activity checking on, starting an activity that nothing handles fails, which is the
        // case the form must catch.
        add.findViewById(R.id.tv_add_to_calendar).performClick();
        assertEquals(string(R.string.error_something_went_wrong), ShadowToast.getTextOfLatestToast());
        // Turned off again so the save below and later starts are not checked for a handler.
        shadowOf(app).checkActivities(false);
        // The valid title now lets the save go through and close the form.
        add.findViewById(R.id.bt_add_note).performClick();
        assertTrue(add.isFinishing());
        // Pausing and resuming the details screen reloads the list, which brings the new note in.
        details.pause().resume();
        // Newest first: the added note is listed above the older one.
        assertEquals(asList("Site visit", "Old visit"), TestSupport.rowTexts(notes, R.id.notes_first_row));

        // Edit: long press one note, edit it from the action mode bar
        notes.getChildAt(0).performLongClick();
        // A single long press selects the first row and opens the action mode, whose edit button
        // is then clicked.
        actionItem(activity.getWindow().getDecorView(), R.id.action_edit_note).performClick();
        Intent editIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        EditNote edit = Robolectric.buildActivity(EditNote.class, editIntent).setup().get();
        // EditNote opens prefilled with the selected note's title.
        assertEquals("Site visit", ((EditText) edit.findViewById(R.id.et_note_title)).getText().toString());
        type(edit, "Second visit", "Bring the keys");
        shadowOf(app).checkActivities(true);
        // Reset so the check below sees only the toast from this click.
        ShadowToast.reset();
        edit.findViewById(R.id.tv_add_to_calendar).performClick();
        assertEquals(string(R.string.error_something_went_wrong), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);
        edit.findViewById(R.id.bt_edit_note).performClick();
        assertTrue(edit.isFinishing());
        details.pause().resume();
        assertEquals(asList("Second visit", "Old visit"), TestSupport.rowTexts(notes, R.id.notes_first_row));
        // The description changed too; it is shown on each note's second row.
        assertEquals("Bring the keys", TestSupport.rowTexts(notes, R.id.notes_second_row).get(0));

        // Delete: select both by long press (edit is offered for one only), confirm
        notes.getChildAt(0).performLongClick();
        notes.getChildAt(1).performLongClick();
        View decor = activity.getWindow().getDecorView();
        assertNull(actionItem(decor, R.id.action_edit_note));
        // Rebound rows keep the highlight of the selection that will be deleted
        notes.getAdapter().notifyDataSetChanged();
        TestSupport.rowTexts(notes, R.id.notes_first_row);
        int highlight = app.getResources().getColor(R.color.colorLightGray);
        // Both selected rows must carry the light gray selection color as a plain color drawable.
        assertEquals(highlight, ((ColorDrawable) notes.getChildAt(0).getBackground()).getColor());
        assertEquals(highlight, ((ColorDrawable) notes.getChildAt(1).getBackground()).getColor());
        actionItem(decor, R.id.action_delete_note).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming deletes every selected note, and the list empties at once, before any resume.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, TestSupport.rowTexts(notes, R.id.notes_first_row).size());
        details.pause().resume();
        // After the reload, the empty-state layout is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_listing_no_records).getVisibility());
        // Nothing to delete is no success, and no crash
        assertFalse(DBHelper.getInstance(app).deleteNoteDetailsById(new String[0]));
    }
}
