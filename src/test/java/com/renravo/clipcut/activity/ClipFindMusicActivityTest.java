/*
 * Opens the music picker, previews and chooses the first bundled track, and checks what the screen
 * hands back through its result code and the static musicRes.
 */
package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipFindMusicActivityTest {
    @Test
    public void pickedBundledMusicGoesBackToTheEditorWithItsRange() {
        ClipFindMusicActivity activity = Robolectric.setupActivity(ClipFindMusicActivity.class);
        // The track list is found inside the view of the first attached fragment.
        View page = activity.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // There are seventeen bundled tracks, and "Lucky day" is in row 0.
        assertEquals(17, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Lucky day", ((TextView) row.findViewById(R.id.txt_music_name)).getText().toString());

        // Tapping a row previews it and shows its "use" button.
        row.findViewById(R.id.item_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring and laying out the list again with exact 1080x1920 specs makes it rebind row 0
        // after the tap, so the use button's new state can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View use = list.getChildAt(0).findViewById(R.id.music_use);
        assertEquals(View.VISIBLE, use.getVisibility());
        // Use reveals the share button, which sends the choice back.
        use.performClick();
        View share = activity.findViewById(R.id.btn_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(ClipFindMusicActivity.AUDIO, shadow.getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals("Lucky day", ClipFindMusicActivity.musicRes.getMusicName());
        // The picked range runs from 0 to 30000, and the path is ClipHomeActivity.dir plus the
        // bundled file name.
        assertEquals(0, ClipFindMusicActivity.musicRes.getStartTime());
        assertEquals(30000, ClipFindMusicActivity.musicRes.getEndTime());
        assertEquals(ClipHomeActivity.dir + "Lucky_Day.mp3", ClipFindMusicActivity.musicRes.getMusicNativePath());
    }
}
