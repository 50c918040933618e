/*
 * Checks that the settings screen's user-policy button leads to the terms page: the intent the
 * click starts is captured and handed to a fresh policy activity, whose title and web view are
 * then read.
 */
package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipPrivacyPolicyActivityTest {
    @Test
    public void settingsShowTheTermsPageOfTheAppsAssetsUnderItsName() {
        ClipSettingActivity settings = Robolectric.setupActivity(ClipSettingActivity.class);
        settings.findViewById(R.id.btn_user_policy).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();

        // The screen is built from the captured intent, so the title and page asserted below are
        // the ones the settings click asked for.
        ClipPrivacyPolicyActivity page = Robolectric.buildActivity(ClipPrivacyPolicyActivity.class, started).setup().get();
        assertEquals("Terms of use", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
        WebView web = page.findViewById(R.id.web_policy);
        assertEquals("file:///android_asset/policy/user_policy.html", shadowOf(web).getLastLoadedUrl());
    }
}
