/*
 * Shows notes in a RecyclerView and lets the user select them by long press, then edit one or
 * delete several from a contextual action bar. A long press starts the action mode if needed and
 * toggles that row's position in selectedItems. While anything is selected, plain taps toggle rows
 * too, and disableActionMode keeps the bar title and the edit item's visibility in step with the
 * count. Deleting asks for confirmation, deletes the rows from the local database through
 * DBHelper, then removes them from the list. Selection is stored as adapter positions, which
 * onBindViewHolder reads to restore each row's highlight.
 */
package net.tordador.brokxgold.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tordador.brokxgold.EditNote;
import net.tordador.brokxgold.Helpers.DBHelper;
import net.tordador.brokxgold.Helpers.DateFormatHelper;
import net.tordador.brokxgold.Models.NoteModel;
import net.tordador.brokxgold.R;

public class NoteListingAdapter extends RecyclerView.Adapter<NoteListingAdapter.ViewHolder> {

    /**
     * The list that is displayed; it is the caller's list held by reference, so add and remove
     * change the caller's list as well.
     */
    private List<NoteModel> noteModelList;
    /**
     * Copy of the notes as passed to the constructor; later calls to add and remove do not change
     * it.
     */
    private ArrayList<NoteModel> noteModelArrayList;
    /**
     * Adapter positions of the selected rows, not note ids, kept in the order they were selected;
     * doEditNote reads the first entry.
     */
    private ArrayList<Integer> selectedItems = new ArrayList<>();
    private ArrayList<Integer> selectedPositions = new ArrayList<>();

    private Context noteContext;
    private RecyclerView rvNoteListing;

    public NoteListingAdapter(List<NoteModel> noteModelList, Context noteContext, RecyclerView rvNoteListing) {

        this.noteModelList = noteModelList;
        this.noteContext = noteContext;
        this.rvNoteListing = rvNoteListing;
        noteModelArrayList = new ArrayList<NoteModel>();
        noteModelArrayList.addAll(noteModelList);
    }

    /*
    * methods used for various purpose :- add, remove
    * */
    public void add(int position, NoteModel noteModel) {

        // Notifying only the inserted position lets the RecyclerView animate that single row
        // instead of rebinding everything.
        noteModelList.add(position, noteModel);
        notifyItemInserted(position);

    }

    public void remove(int position) {

        noteModelList.remove(position);
        notifyItemRemoved(position);
        // Rows from the removed position onward are told to rebind, so their holders and the
        // stored selection positions match the shifted indexes.
        notifyItemRangeChanged(position, noteModelList.size());

    }
    /*
    *
    * when an action item clicked from Action Mode Bar at [click/tap and hold] on a note
    * */
    private ActionMode actionMode;
    /**
     * Captured when the action mode is created so disableActionMode can show or hide the edit
     * item; it is null until the first long press.
     */
    private Menu noteMenu;

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            noteMenu = menu;
            actionMode = mode;
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_property_notes, menu);
            return true;

        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed here.
            return false;

        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Handle item selection
            switch (item.getItemId()) {
                case R.id.action_delete_note:
                    doDeleteNotes();
                    // Finishing runs onDestroyActionMode, which clears selectedItems; delete still
                    // works because doDeleteNotes has already copied the positions and ids into
                    // strings captured by the dialog callbacks.
                    mode.finish();
                    return true;//stop all other callbacks
                case R.id.action_edit_note:
                    doEditNote();
                    // The intent has already been built from the selection, so clearing it on
                    // finish does not affect the edit.
                    mode.finish();
                    return true;//stop all other callbacks
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resetting to null lets the next long press start a new action mode.
            if (actionMode != null) {
                actionMode = null;
            }
            // Clearing the selection and rebinding every row removes all highlights once the bar
            // closes.
            selectedItems.clear();
            notifyDataSetChanged();
        }
    };
    /*
    * notes on edition
    * */
    private int EDIT_REQUEST_CODE = 2001;
    private void doEditNote() {
        // Uses the first selected position; the edit item is only visible when exactly one row is
        // selected. With nothing selected the id is null and no screen opens.
        String selectedNoteID = (!selectedItems.isEmpty()) ? String.valueOf(noteModelList.get(selectedItems.get(0)).get_note_id()) : null;
        if(selectedNoteID != null) {
            // noteContext must be an Activity, because the next step casts it to start the edit
            // screen for a result.
            Intent edit_note_intent = new Intent(noteContext, EditNote.class);
            edit_note_intent.putExtra("note_id", selectedNoteID);
            ((Activity) noteContext).startActivityForResult(edit_note_intent, EDIT_REQUEST_CODE);
        }
    }
    /*
    * when the selected note(s) removed from the listing
    * */
    private void doDeleteNotes() {
        // Nothing happens when no row is selected, so no dialog appears.
        if(selectedItems.size() > 0) {
            StringBuilder serializedNoteIds = new StringBuilder();
            StringBuilder serializedItemPositions = new StringBuilder();
            // Each value is written with a leading comma that substring(1) strips later. For
            // example, selected positions [3, 0] with note ids 17 and 5 give "3,0" and the array
            // ["17", "5"].
            for (Integer item : selectedItems) {
                serializedItemPositions.append(",");
                serializedItemPositions.append(item);
                serializedNoteIds.append(",");
                serializedNoteIds.append(noteModelList.get(item).get_note_id());
            }

            final String[] selectedNotes = serializedNoteIds.toString().substring(1).split(",");
            final String selectedItemsPosition = serializedItemPositions.toString().substring(1);
            //warn before deleting notes
            new AlertDialog.Builder(noteContext)
                    .setTitle(noteContext.getResources().getString(R.string.confirm_dialog_delete_note_title))
                    .setMessage(noteContext.getResources().getString(R.string.confirm_dialog_delete_note_message))
                    .setPositiveButton(noteContext.getResources().getString(R.string.confirm_dialog_delete_positive_button),
                            (dialog, which) -> {
                                //delete notes from local db & remove the items from listing
                                deleteNoteDetails(selectedNotes, selectedItemsPosition);
                            })
                    .setNegativeButton(noteContext.getResources().getString(R.string.confirm_dialog_delete_negative_button),
                            (dialog, which) -> dialog.dismiss()).show();
        }
    }
    /**
     * Runs only after the user confirms. Rows leave the list only if the database reports success,
     * so the list and the database stay in step.
     */
    private void deleteNoteDetails(String[] selectedNotes, String selectedItemsPosition) {
        DBHelper dbHelper = DBHelper.getInstance(noteContext);
        try {
            if(dbHelper.deleteNoteDetailsById(selectedNotes)) {
                //deleted successfully
                String[] arrItemPosition = selectedItemsPosition.split(",");
                //remove from the highest position down so the remaining positions stay valid
                Arrays.sort(arrItemPosition, (first, second) -> Integer.compare(Integer.parseInt(second), Integer.parseInt(first)));
                // After the descending sort, "0,3" becomes "3","0"; removing index 3 first leaves
                // index 0 pointing at the same note.
                for(String str_pos : arrItemPosition){
                    remove(Integer.parseInt(str_pos));
                }
                //notify user
                Toast.makeText(noteContext, R.string.message_property_details_deleted, Toast.LENGTH_SHORT).show();
            } else {
                //something went wrong
                Toast.makeText(noteContext, R.string.error_something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // A failure here is only printed, and the user sees no toast for it.
            e.printStackTrace();
        } finally {
            // The finally block closes the helper on success, on failure and on an exception
            // alike.
            dbHelper.close();
        }
    }
    /*
    * note holder for a single list
    * */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The row's root view, whose background colour shows whether the note is selected.
         */
        private View noteView;
        private TextView tv_firstRow;
        private TextView tv_secondRow;
        private TextView tv_thirdRow;
        private String note_id;

        private ViewHolder(View view ){

            super(view);
            noteView = view;

            tv_firstRow =  (TextView) view.findViewById(R.id.notes_first_row);
            tv_secondRow = (TextView) view.findViewById(R.id.notes_second_row);
            tv_thirdRow =  (TextView) view.findViewById(R.id.notes_third_row);
            /*
            * delete or edit
            * */
            //handle long click on note: start the action mode bar if needed, then toggle the note's selection
            view.setOnLongClickListener( v -> {
                if (actionMode == null) {
                    // The row's context must be an AppCompatActivity to host the support action
                    // mode; once started, the mode is reused for later long presses.
                    actionMode = ((AppCompatActivity)v.getContext()).startSupportActionMode(mActionModeCallback);
                }
                // getAdapterPosition gives the row's current position, so the toggle tracks rows
                // that have shifted after inserts or removals.
                onLongClickAction(getAdapterPosition());
                return true;
            });

            // Taps go through the same toggle, but only while a selection exists.
            view.setOnClickListener( (v) -> onClickAction(getAdapterPosition()));


        }

        /*
        * onClick event [used to configure action mode state after long click]
        * */
        private void onClickAction(int position) {
            // With nothing selected a tap does nothing, so ordinary taps never start a selection.
            if(selectedItems.size() > 0) {
                if (selectedItems.contains(position)) {
                    // Integer.valueOf makes remove(Object) drop the stored position value; passing
                    // the int would remove by index instead.
                    selectedItems.remove(Integer.valueOf(position));
                    noteView.setBackgroundColor(noteContext.getResources().getColor(R.color.colorWhite)); //default bg
                }else{
                    selectedItems.add(position);
                    noteView.setBackgroundColor(noteContext.getResources().getColor(R.color.colorLightGray));//highlight bg
                }

                disableActionMode();
            }
        }
        /*
        * onLongClick event
        * */
        private void onLongClickAction(int position) {
            if (selectedItems.contains(position)) {
                // Boxing the position removes the matching value rather than the element at that
                // index.
                selectedItems.remove(Integer.valueOf(position));
                noteView.setBackgroundColor(noteContext.getResources().getColor(R.color.colorWhite)); //default bg
            }else{
                selectedItems.add(position);
                noteView.setBackgroundColor(noteContext.getResources().getColor(R.color.colorLightGray));//highlight bg
            }

            disableActionMode();
        }
        /**
         * Closes the bar when the selection is empty and otherwise shows the edit item only for
         * exactly one note. For example, with two selected the edit item is hidden and the title
         * reads "2 selected".
         */
        private void disableActionMode(){
            if(selectedItems.size() == 0){
                // Finishing runs onDestroyActionMode, which sets actionMode to null, so the title
                // update below is skipped.
                actionMode.finish();
            } else if(selectedItems.size() == 1){
                noteMenu.findItem(R.id.action_edit_note).setVisible(true);
            } else {
                noteMenu.findItem(R.id.action_edit_note).setVisible(false);
            }
            // The null check covers the case where the mode was just finished above.
            if (actionMode != null) {
                actionMode.setTitle(String.valueOf(selectedItems.size())+" selected");
            }
        }

    }
    /*
    * inflate the default view objects for a new note list as per required
    * */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflating with attachToRoot false lets the RecyclerView add the row itself.
            View noteTemplate = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_notes, parent, false);

            return new ViewHolder(noteTemplate);
    }
    /*
    * bind values from lists of note fetch from local db
    * */
    @Override
    public void onBindViewHolder( ViewHolder holder, int position ) {

        NoteModel noteModel = noteModelList.get(position);
        holder.note_id      = String.valueOf(noteModelList.get(position).get_note_id());
        // Empty titles and descriptions fall back to the literal placeholders "Title" and
        // "Description".
        String first_row    = (!noteModel.get_note_title().isEmpty()) ? noteModel.get_note_title() : "Title";
        String second_row   = (!noteModel.get_note_description().isEmpty()) ? noteModel.get_note_description() : "Description";
        // The check is on the string form of the timestamp; the fallback 1L applies only when that
        // string is empty.
        long ts             = (!String.valueOf(noteModel.get_note_added_on()).isEmpty()) ? noteModel.get_note_added_on().longValue() : 1L;
        // The timestamp is shown as a two-digit day, short month name and four-digit year.
        String added_on     = DateFormatHelper.getFormattedDate(ts, "dd MMM, yyyy");

        holder.tv_firstRow.setText(first_row);
        holder.tv_secondRow.setText(second_row);
        holder.tv_thirdRow.setText(added_on);

        //a selected note keeps its highlight when rebound, the others get the default state
        holder.noteView.setBackgroundColor(noteContext.getResources().getColor(selectedItems.contains(position) ? R.color.colorLightGray : R.color.colorWhite));

    }

    @Override
    public int getItemCount() {

        // The count follows the displayed list, so add and remove are reflected at once.
        return noteModelList.size();
    }

}
