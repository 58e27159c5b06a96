package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of a stand-in for the Google Drive Android API, which can't be had here: what the
 * open-file screen offers (files of these MIME types) and its title.
 */
public final class OpenFileActivityOptions {

    final ArrayList<String> mimeTypes;
    final String activityTitle;

    private OpenFileActivityOptions(ArrayList<String> mimeTypes, String activityTitle) {
        this.mimeTypes = mimeTypes;
        this.activityTitle = activityTitle;
    }

    public static class Builder {

        private ArrayList<String> mimeTypes;
        private String activityTitle;

        public Builder setMimeType(List<String> mimeTypes) {
            this.mimeTypes = new ArrayList<>(mimeTypes);
            return this;
        }

        public Builder setActivityTitle(String activityTitle) {
            this.activityTitle = activityTitle;
            return this;
        }

        public OpenFileActivityOptions build() {
            return new OpenFileActivityOptions(mimeTypes, activityTitle);
        }
    }
}
