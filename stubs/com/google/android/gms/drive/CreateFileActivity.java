package com.google.android.gms.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;

/**
 * Part of a stand-in for the Google Drive Android API, which can't be had here: the create-file
 * screen, standing for Drive's. It shows the new file's title; Save keeps the file in the store
 * and answers RESULT_OK with its DriveId under "response_drive_id". Leaving it any other way keeps
 * nothing and answers RESULT_CANCELED.
 */
public class CreateFileActivity extends Activity {

    static final String EXTRA_CONTENTS = "contents";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_MIME_TYPE = "mime_type";
    static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

    private DriveStore store;
    private File pendingFile;
    private boolean kept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Save to Drive");
        store = new DriveStore(this);
        pendingFile = store.pendingFile(getIntent().getStringExtra(EXTRA_CONTENTS));

        EditText title = new EditText(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(view -> keep(title.getText().toString()));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(save);
        setContentView(layout);
    }

    private void keep(String title) {
        try {
            DriveId driveId = store.keep(pendingFile, title, getIntent().getStringExtra(EXTRA_MIME_TYPE));
            kept = true;
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESPONSE_DRIVE_ID, driveId));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Contents that were not saved are dropped, as Drive drops them when its screen is left.
        if (isFinishing() && !kept) {
            pendingFile.delete();
        }
    }
}
