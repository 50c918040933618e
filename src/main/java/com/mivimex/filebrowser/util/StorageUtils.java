/*
 * Checks that shared external storage is mounted and that a target directory exists or can be
 * made, returning false on failure. On KitKat and later it first requires one of the app's
 * external files directories to contain folder in its path, then creates subFolder; on older
 * releases it creates folder and probes subFolder by writing and removing a test file.
 */
package com.mivimex.filebrowser.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class StorageUtils {
    public static boolean ensureExternalDirectory(Context mContext,String folder,String subFolder) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // An empty type asks for the app's base external files directory on each volume.
                File[] files = mContext.getExternalFilesDirs("");

                if ((files != null) && (files.length > 0)) {
                    boolean externalStorageEmulated = false;

                    for (int i = 0; i < files.length; i++) {
                        // Any one matching volume is enough; entries can be null for a volume that
                        // isn't available, and those are skipped.
                        if (files[i] != null && files[i].getAbsolutePath().contains(folder)) externalStorageEmulated = true;
                    }

                    if (!externalStorageEmulated) {
                        return false;
                    }

                } else {
                    return false;
                }

                // A relative subFolder is resolved against the process working directory, not
                // against folder.
                File exDir = new File(subFolder);

                if (exDir.exists()) {
                    return true;
                } else {
                    // mkdirs also creates missing parents and returns false if the directory could
                    // not be made.
                    return exDir.mkdirs();
                }
            } catch (Exception e) {
                return false;
            }

        } else {
            File mFolder=new File(folder);
            if(!mFolder.exists()){
                // The mkdirs result is not checked; the probe below decides the outcome.
                mFolder.mkdirs();
            }
            // Probe write access by creating and deleting a test file
            File file = new File(subFolder + File.separator + "test.test");

            try{
                // createNewFile returns false if test.test already exists, so a leftover probe
                // file makes this report false.
                return file.createNewFile() && file.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when the probe throws IOException.
        return false;
    }
}
