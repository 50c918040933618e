package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the share screen that an export started until it shows the saved file as done. */
public class ClipShareActivityTest {
    static ClipShareActivity export(Intent intent) throws Exception {
        assertEquals(ClipShareActivity.class.getName(), intent.getComponent().getClassName());
        ClippingApplication.context = RuntimeEnvironment.getApplication(); // as ClippingApplication.onCreate sets it
        ClipShareActivity share = Robolectric.buildActivity(ClipShareActivity.class, intent).setup().get();
        View play = share.findViewById(R.id.video_save_done_play);
        for (int i = 0; i < 1200 && play.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        System.out.println("progress " + ((android.widget.TextView) share.findViewById(R.id.save_progress_text)).getText());
        assertEquals(View.VISIBLE, play.getVisibility());
        return share;
    }
}
