package com.google.android.gms.drive;

/**
 * Part of a stand-in for the Google Drive Android API, which can't be had here: the title and
 * MIME type a new file is to be kept under.
 */
public final class MetadataChangeSet {

    final String title;
    final String mimeType;

    private MetadataChangeSet(String title, String mimeType) {
        this.title = title;
        this.mimeType = mimeType;
    }

    public static class Builder {

        private String title;
        private String mimeType;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title, mimeType);
        }
    }
}
