package com.google.android.gms.drive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Part of a stand-in for the Google Drive Android API, which can't be had here: the contents of
 * one file. New contents (DriveResourceClient.createContents) are written through
 * getOutputStream into a pending file of the store; an opened file's contents are read through
 * getInputStream.
 */
public final class DriveContents {

    private final File pendingFile;
    private final InputStream inputStream;
    private OutputStream outputStream;

    /** New contents, to be written. */
    DriveContents(File pendingFile) {
        this.pendingFile = pendingFile;
        this.inputStream = null;
    }

    /** A kept file's contents, opened for reading. */
    DriveContents(InputStream inputStream) {
        this.pendingFile = null;
        this.inputStream = inputStream;
    }

    public OutputStream getOutputStream() {
        if (pendingFile == null) {
            throw new IllegalStateException("Contents opened for reading cannot be written");
        }
        if (outputStream == null) {
            try {
                outputStream = new FileOutputStream(pendingFile);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException("Contents are no longer available", e);
            }
        }
        return outputStream;
    }

    public InputStream getInputStream() {
        if (inputStream == null) {
            throw new IllegalStateException("New contents cannot be read");
        }
        return inputStream;
    }

    File getPendingFile() {
        return pendingFile;
    }

    /** Closes whatever stream is open; the contents can't be used afterwards. */
    void close() throws IOException {
        if (outputStream != null) {
            outputStream.close();
        }
        if (inputStream != null) {
            inputStream.close();
        }
    }
}
