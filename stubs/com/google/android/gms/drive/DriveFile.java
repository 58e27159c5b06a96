package com.google.android.gms.drive;

/**
 * Part of a stand-in for the Google Drive Android API, which can't be had here: a kept file, as
 * handed to DriveResourceClient.openFile.
 */
public final class DriveFile {

    /** Same value as the real API's constant. */
    public static final int MODE_READ_ONLY = 268435456;

    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    DriveId getDriveId() {
        return driveId;
    }
}
