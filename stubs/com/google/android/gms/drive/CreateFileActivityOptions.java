package com.google.android.gms.drive;

/**
 * Part of a stand-in for the Google Drive Android API, which can't be had here: what the
 * create-file screen is to keep, new contents and their metadata.
 */
public final class CreateFileActivityOptions {

    final MetadataChangeSet metadata;
    final DriveContents contents;

    private CreateFileActivityOptions(MetadataChangeSet metadata, DriveContents contents) {
        this.metadata = metadata;
        this.contents = contents;
    }

    public static class Builder {

        private MetadataChangeSet metadata;
        private DriveContents contents;

        public Builder setInitialMetadata(MetadataChangeSet metadata) {
            this.metadata = metadata;
            return this;
        }

        public Builder setInitialDriveContents(DriveContents contents) {
            this.contents = contents;
            return this;
        }

        public CreateFileActivityOptions build() {
            if (metadata == null || contents == null || contents.getPendingFile() == null) {
                throw new IllegalStateException("Metadata and new contents must be set");
            }
            return new CreateFileActivityOptions(metadata, contents);
        }
    }
}
