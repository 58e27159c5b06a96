package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;

/**
 * Part of a stand-in for the Google Drive Android API, which can't be had here: new contents to
 * write and a kept file's contents to read, from the stand-in's store.
 */
public final class DriveResourceClient {

    private final DriveStore store;

    DriveResourceClient(Context context) {
        store = new DriveStore(context);
    }

    public Task<DriveContents> createContents() {
        try {
            return Tasks.forResult(new DriveContents(store.newPendingFile()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** Only DriveFile.MODE_READ_ONLY is kept in this stand-in. */
    public Task<DriveContents> openFile(DriveFile file, int openMode) {
        if (openMode != DriveFile.MODE_READ_ONLY) {
            return Tasks.forException(new IllegalArgumentException("Only MODE_READ_ONLY is supported"));
        }
        try {
            return Tasks.forResult(new DriveContents(store.open(file.getDriveId())));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** Closes the contents; new contents that were never kept are dropped. */
    public Task<Void> discardContents(DriveContents contents) {
        try {
            contents.close();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        File pendingFile = contents.getPendingFile();
        if (pendingFile != null) {
            pendingFile.delete();
        }
        return Tasks.forResult(null);
    }
}
