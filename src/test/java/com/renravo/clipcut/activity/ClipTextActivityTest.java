/*
 * Checks that text typed into the text screen's field reaches its preview view: two characters are
 * appended to the field's editable, and the preview's charSequence must read them back.
 */
package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.animtext.ShowTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipTextActivityTest {

    /** Each letter typed into the field shows in the preview. */
    @Test
    public void typedTextShowsInThePreview() {
        ClipTextActivity activity = Robolectric.buildActivity(ClipTextActivity.class).setup().get();
        EditText field = activity.findViewById(R.id.edit_text);
        ShowTextView preview = activity.findViewById(R.id.show_text_view);
        // Appending to the Editable fires the field's text listeners, as typing would.
        field.getText().append('H');
        field.getText().append('i');
        assertEquals("Hi", preview.charSequence.toString());
    }
}
