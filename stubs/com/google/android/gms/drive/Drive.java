package com.google.android.gms.drive;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for the Google Drive Android API (play-services-drive), which can't be had here. Only
 * the members the app calls are kept. Its "Drive" is a folder of the app's own storage
 * (DriveStore); its create-file and open-file screens are CreateFileActivity and
 * OpenFileActivity. Sign-in itself is the real play-services-auth.
 */
public final class Drive {

    /** The scope the app asks for at sign-in, spelled as the real API spells it. */
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    private Drive() {
    }

    public static DriveClient getDriveClient(Activity activity, GoogleSignInAccount account) {
        requireAccount(account);
        return new DriveClient(activity);
    }

    public static DriveResourceClient getDriveResourceClient(Activity activity, GoogleSignInAccount account) {
        requireAccount(account);
        return new DriveResourceClient(activity);
    }

    private static void requireAccount(GoogleSignInAccount account) {
        // As with the real API, Drive is only reached through an account signed in for it.
        if (account == null) {
            throw new NullPointerException("A signed-in GoogleSignInAccount is required");
        }
    }
}
