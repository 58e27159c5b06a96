package com.google.android.gms.drive;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * Part of a stand-in for the Google Drive Android API, which can't be had here: the "Drive"
 * itself, a folder of the app's own storage (files/drive). A kept file is two files named by its
 * DriveId: ID.bin with its bytes and ID.meta with its title, MIME type and creation time. New
 * contents are written under pending/ until the create-file screen keeps or drops them.
 */
final class DriveStore {

    private static final String TITLE = "title";
    private static final String MIME_TYPE = "mimeType";
    private static final String CREATED = "created";

    private final File root;
    private final File pending;

    DriveStore(Context context) {
        root = new File(context.getFilesDir(), "drive");
        pending = new File(root, "pending");
    }

    /** A new, empty file for contents that are not kept yet. */
    File newPendingFile() throws IOException {
        if (!pending.isDirectory() && !pending.mkdirs()) {
            throw new IOException("Cannot create " + pending);
        }
        File file = new File(pending, UUID.randomUUID().toString());
        if (!file.createNewFile()) {
            throw new IOException("Cannot create " + file);
        }
        return file;
    }

    File pendingFile(String name) {
        return new File(pending, name);
    }

    /** Keeps pending contents as a Drive file with this metadata and answers its DriveId. */
    DriveId keep(File pendingFile, String title, String mimeType) throws IOException {
        DriveId driveId = new DriveId(UUID.randomUUID().toString());
        Properties meta = new Properties();
        meta.setProperty(TITLE, title == null ? "" : title);
        meta.setProperty(MIME_TYPE, mimeType == null ? "" : mimeType);
        meta.setProperty(CREATED, Long.toString(System.currentTimeMillis()));
        if (!pendingFile.renameTo(dataFile(driveId))) {
            throw new IOException("Cannot keep " + pendingFile);
        }
        try (OutputStream out = new FileOutputStream(metaFile(driveId))) {
            meta.store(out, null);
        }
        return driveId;
    }

    /** The kept file's bytes; fails when no file has this DriveId. */
    InputStream open(DriveId driveId) throws IOException {
        if (!metaFile(driveId).isFile()) {
            throw new IOException("No Drive file " + driveId);
        }
        return new FileInputStream(dataFile(driveId));
    }

    /** Kept files whose MIME type is one of mimeTypes (all when null), newest first. */
    List<Entry> list(List<String> mimeTypes) throws IOException {
        List<Entry> entries = new ArrayList<>();
        File[] metas = root.listFiles((dir, name) -> name.endsWith(".meta"));
        if (metas == null) {
            return entries;
        }
        for (File metaFile : metas) {
            Properties meta = new Properties();
            try (InputStream in = new FileInputStream(metaFile)) {
                meta.load(in);
            }
            if (mimeTypes == null || mimeTypes.contains(meta.getProperty(MIME_TYPE))) {
                String name = metaFile.getName();
                entries.add(new Entry(new DriveId(name.substring(0, name.length() - ".meta".length())),
                        meta.getProperty(TITLE), Long.parseLong(meta.getProperty(CREATED, "0"))));
            }
        }
        Collections.sort(entries, (a, b) -> Long.compare(b.created, a.created));
        return entries;
    }

    private File dataFile(DriveId driveId) {
        return new File(root, driveId.getResourceId() + ".bin");
    }

    private File metaFile(DriveId driveId) {
        return new File(root, driveId.getResourceId() + ".meta");
    }

    /** One kept file as the open-file screen lists it. */
    static final class Entry {
        final DriveId driveId;
        final String title;
        final long created;

        Entry(DriveId driveId, String title, long created) {
            this.driveId = driveId;
            this.title = title;
            this.created = created;
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
