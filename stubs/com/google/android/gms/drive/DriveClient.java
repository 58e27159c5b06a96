package com.google.android.gms.drive;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

/**
 * Part of a stand-in for the Google Drive Android API, which can't be had here: hands out the
 * IntentSenders of the stand-in's create-file and open-file screens.
 */
public final class DriveClient {

    private final Activity activity;

    DriveClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * The create-file screen for these options. The new contents are closed here, as the real API
     * commits them, so the screen keeps everything that was written.
     */
    public Task<IntentSender> newCreateFileActivityIntentSender(CreateFileActivityOptions options) {
        try {
            options.contents.close();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        Intent intent = new Intent(activity, CreateFileActivity.class)
                .putExtra(CreateFileActivity.EXTRA_CONTENTS, options.contents.getPendingFile().getName())
                .putExtra(CreateFileActivity.EXTRA_TITLE, options.metadata.title)
                .putExtra(CreateFileActivity.EXTRA_MIME_TYPE, options.metadata.mimeType);
        return Tasks.forResult(intentSender(intent));
    }

    /** The open-file screen for these options. */
    public Task<IntentSender> newOpenFileActivityIntentSender(OpenFileActivityOptions options) {
        Intent intent = new Intent(activity, OpenFileActivity.class)
                .putExtra(OpenFileActivity.EXTRA_TITLE, options.activityTitle)
                .putStringArrayListExtra(OpenFileActivity.EXTRA_MIME_TYPES, options.mimeTypes);
        return Tasks.forResult(intentSender(intent));
    }

    private IntentSender intentSender(Intent intent) {
        return PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).getIntentSender();
    }
}
