/*
 * Checks that ensureExternalDirectory creates a nested folder when given the name of the app's own
 * external files folder, and returns false for an unknown name.
 */
package com.mivimex.filebrowser.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {
    @Test
    public void createsTheFolderOnlyOnTheAppsOwnVolume() {
        // Marks external storage as mounted before the folders are asked for.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        File base = context.getExternalFilesDirs("")[0];
        File sub = new File(base, "browser/sub");

        assertTrue(StorageUtils.ensureExternalDirectory(context, base.getName(), sub.getPath()));
        assertTrue(sub.isDirectory());
        // sub exists already at this point, so the false here comes from the unknown name alone.
        assertFalse(StorageUtils.ensureExternalDirectory(context, "no-such-volume", sub.getPath()));
    }
}
