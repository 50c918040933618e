/*
 * Checks that a pending update naming the running app's own package makes the config step show no
 * dialog.
 */
package com.briveno.clipping.clipcut.videomaker.videopro.other;

import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GetDataAppConfigTest {

    /** The config asks for an update to a package that is installed already: no dialog shows. */
    @Test
    public void anUpdateToAnInstalledPackageShowsNoDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GetDataAppConfig.appUpdate = new AppUpdateInfo();
        GetDataAppConfig.appUpdate.setUpdate(1);
        GetDataAppConfig.appUpdate.setPkg_name(activity.getPackageName());
        // onPostExecute is called directly, with a null result, after the static appUpdate has
        // been filled in with update flag 1 and this package name.
        new GetDataAppConfig(activity, null).onPostExecute(null);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
