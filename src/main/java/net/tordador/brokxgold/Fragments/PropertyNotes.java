/*
 * Shows the notes saved for one property as a vertical list, read from the local database through
 * DBHelper. onCreateView sets up the RecyclerView, takes the property id from the fragment
 * arguments and wires the add button to open AddNote with that id. LoadPropertyWiseNotes refills
 * the shared note list from a cursor and switches between the list and the empty-state layout. It
 * runs when the view is created and again on every onResume, so notes saved in AddNote appear when
 * the user comes back.
 */
package net.tordador.brokxgold.Fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.tordador.brokxgold.Adapters.NoteListingAdapter;
import net.tordador.brokxgold.AddNote;
import net.tordador.brokxgold.Helpers.DBHelper;
import net.tordador.brokxgold.Models.NoteModel;
import net.tordador.brokxgold.R;

public class PropertyNotes extends Fragment {
    private View mainView;
    private RecyclerView rvNoteListing;
    /**
     * One list object is reused by every load; it is cleared and refilled each time so that
     * reloads don't stack duplicate notes.
     */
    private ArrayList<NoteModel> noteModelList = new ArrayList<>();
    /**
     * Stays null when the fragment was created without arguments, and is then passed on as null
     * both to the query and to AddNote.
     */
    private String propertyID;
    /**
     * Request code sent with the AddNote launch; the refresh after the user returns comes from
     * onResume.
     */
    private int ADD_EVENT_CODE = 1002;
    private LinearLayout linearLayoutNoRecords;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mainView = inflater.inflate(R.layout.fragment_property_notes, container, false);
        setHasOptionsMenu(true);

        // Initialize View Controls
        rvNoteListing = mainView.findViewById(R.id.rv_notes_listing);

        // The list's own size doesn't depend on its contents, so adapter changes don't force the
        // RecyclerView to re-measure itself.
        rvNoteListing.setHasFixedSize(true);

        DividerItemDecoration divider = new DividerItemDecoration(mainView.getContext(), DividerItemDecoration.VERTICAL);
        rvNoteListing.addItemDecoration(divider);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mainView.getContext()
        );

        rvNoteListing.setLayoutManager(linearLayoutManager);

        linearLayoutNoRecords = mainView.findViewById(R.id.layout_listing_no_records);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The property id arrives under the key "property_id" and is forwarded to AddNote
            // under the same key.
            propertyID = bundle.getString("property_id");
        }

        // Add Notes
        FloatingActionButton fab = mainView.findViewById(R.id.fab_add_note);
        fab.setOnClickListener(v -> {

            Intent i = new Intent(mainView.getContext(), AddNote.class);

            i.putExtra("property_id",propertyID);

            // Started from the fragment rather than from its activity, so the result is routed
            // back to this fragment.
            PropertyNotes.this.startActivityForResult(i, ADD_EVENT_CODE);

        });

        LoadPropertyWiseNotes();

        return mainView;
    }

    @Override public void onResume() {
        super.onResume();
        // Reloads on each return to the foreground, which picks up notes added or changed on
        // another screen.
        LoadPropertyWiseNotes();
    }

    private void LoadPropertyWiseNotes(){

        DBHelper dbHelper = DBHelper.getInstance(mainView.getContext());

        // try-with-resources closes the cursor before the catch and finally blocks run, so the
        // helper is closed only after the cursor.
        try (Cursor noteList = dbHelper.getNotesByPropertyId(propertyID)) {
            if(!noteModelList.isEmpty()){
                noteModelList.clear();
            }

            // A cursor with no rows shows the empty-state layout and hides the list instead of
            // binding an empty adapter.
            if (noteList.getCount() > 0) {

                linearLayoutNoRecords.setVisibility(View.GONE);
                rvNoteListing.setVisibility(View.VISIBLE);

                while (noteList.moveToNext()){
                    // Columns are looked up by name, so these strings must match the notes table
                    // that DBHelper creates.
                    NoteModel model = new NoteModel(noteList.getInt(noteList.getColumnIndex("_id")),
                            noteList.getString(noteList.getColumnIndex("property_id")),
                            noteList.getString(noteList.getColumnIndex("title")),
                            noteList.getString(noteList.getColumnIndex("description")),
                            noteList.getString(noteList.getColumnIndex("calendar_status")),
                            noteList.getLong(noteList.getColumnIndex("added_on")));

                    noteModelList.add(model);
                }

                // A new adapter is built on each load and bound to the refilled list.
                NoteListingAdapter noteListingAdapter = new NoteListingAdapter(noteModelList,mainView.getContext(),rvNoteListing);

                rvNoteListing.setAdapter(noteListingAdapter);

                noteListingAdapter.notifyDataSetChanged();

            }else{
                linearLayoutNoRecords.setVisibility(View.VISIBLE);
                rvNoteListing.setVisibility(View.GONE);
            }

        } catch (Exception exception) {
            // Any failure while reading is only printed; the list and the layouts stay as they
            // were at that point.
            exception.printStackTrace();
        }finally {
            // Closes the shared DBHelper's connection; the next getReadableDatabase call on it
            // opens the file again.
            dbHelper.close();
        }
    }

}
