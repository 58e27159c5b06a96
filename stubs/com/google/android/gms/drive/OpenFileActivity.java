package com.google.android.gms.drive;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of a stand-in for the Google Drive Android API, which can't be had here: the open-file
 * screen, standing for Drive's. It lists the kept files of the asked MIME types, newest first;
 * picking one answers RESULT_OK with its DriveId under "response_drive_id". Leaving it without a
 * pick answers RESULT_CANCELED.
 */
public class OpenFileActivity extends ListActivity {

    static final String EXTRA_TITLE = "title";
    static final String EXTRA_MIME_TYPES = "mime_types";

    private List<DriveStore.Entry> entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        try {
            entries = new DriveStore(this).list(getIntent().getStringArrayListExtra(EXTRA_MIME_TYPES));
        } catch (IOException e) {
            entries = new ArrayList<>();
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        setResult(RESULT_OK, new Intent()
                .putExtra(CreateFileActivity.EXTRA_RESPONSE_DRIVE_ID, entries.get(position).driveId));
        finish();
    }
}
