package com.custom.musi.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * Deletes everything inside the directory and keeps the directory itself. A null or missing
     * directory is left alone.
     */
    public static void deleteFilesByDirectory(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A directory must be emptied first, because delete fails on one that still has
                // entries.
                deleteFilesByDirectory(file);
            }
            // The result is ignored; an entry that cannot be deleted stays, and the loop goes on
            // with the rest.
            file.delete();
        }
    }

    /**
     * The file of that name in the directory under external storage; the directory is made when
     * missing.
     */
    public static File getStorageFile(String directory, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), directory);
        // The result is ignored; if creation fails, the returned File still points into the
        // missing directory.
        dir.mkdirs();
        return new File(dir, name);
    }
}
