package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Part of a stand-in for the Google Drive Android API, which can't be had here: names one file
 * kept by the stand-in's store (DriveStore), in the app's own storage. It travels in intents as a
 * Parcelable, as the real DriveId does.
 */
public final class DriveId implements Parcelable {

    private final String resourceId;

    DriveId(String resourceId) {
        this.resourceId = resourceId;
    }

    /** The name under which the store keeps this file. */
    String getResourceId() {
        return resourceId;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    @Override
    public String toString() {
        return "DriveId:" + resourceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceId);
    }

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel source) {
            return new DriveId(source.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
