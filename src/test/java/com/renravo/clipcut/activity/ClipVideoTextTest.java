/*
 * Exercises text stickers in the clip editor. Each test opens the editor on a freshly recorded
 * clip after clearing the static project draft. It types text through the text menu's dialog and
 * then inspects both the sticker in the project and the sticker memento that the draft holder
 * writes asynchronously. One test checks that the border flag survives a memento round trip.
 * Another taps the sticker, swipes the colour strip and picks the first font, and checks that both
 * changes reach the sticker and the draft. Touch, layout and draft-wait helpers are borrowed from
 * ClipVideoActivityTest.
 */
package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.renravo.clipcut.widgets.TextMenuView;
import com.renravo.clipcut.widgets.text.BaseTextEditView;

import java.lang.reflect.Field;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.EditTextDialog;
import mobi.alriro.animtext.mementos.AnimTextStickerMemento;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.instatextview.resource.manager.FontManager;
import mobi.alriro.lib.instatextview.textview.InstaTextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Runs under the manifest's application, which fills the font list that new text takes its typeface from. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the mode of every test that loads the native library
public class ClipVideoTextTest {
    /**
     * Holds the recorded clip; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The activities the test opened are closed, which stops their players. */
    @After
    public void closeActivities() {
        OpenedActivities.closeAll();
    }

    /** Opens the editor on a new 1 s clip and waits for its project. */
    private ClipVideoActivity openEditor() throws Exception {
        // The player library reads this static context when the clip is recorded and opened.
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        String clip = ClipVideoActivityTest.record(tmp.getRoot(), "clip.mp4", 10, (byte) 0);
        // The draft holder is static, so it is cleared to keep a memento left by an earlier test
        // from being read back.
        ProjectDraftHolder.SetProjectDraft(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class)
                .putExtra(ClipVideoActivity.MEDIA_INFO_KEY, "[{\"path\":\"" + clip + "\",\"type\":2}]");
        ClipVideoActivity editor = OpenedActivities.build(ClipVideoActivity.class, intent).setup().get();
        // videoProject is private and null until the clip is loaded, so it is read by reflection
        // and polled for up to 200 rounds of 20 ms, idling the main looper each round.
        Field field = ClipVideoActivity.class.getDeclaredField("videoProject");
        field.setAccessible(true);
        for (int i = 0; i < 200 && field.get(editor) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return editor;
    }

    /** Types the words in the text menu's dialog and confirms them. */
    private static void typeText(ClipVideoActivity editor, String words) {
        // btn_text exists both in the bottom bar and inside the text menu, so the lookup is scoped
        // to video_bottom_view here and to the menu below.
        editor.findViewById(R.id.video_bottom_view).findViewById(R.id.btn_text).performClick();
        ViewGroup panel = editor.findViewById(R.id.panel_layout);
        // The text menu is expected as the panel's first child; any other view makes this cast
        // fail.
        TextMenuView menu = (TextMenuView) panel.getChildAt(0);
        menu.findViewById(R.id.btn_text).performClick();
        EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(mobi.alriro.animtext.R.id.edit_text)).setText(words);
        dialog.findViewById(R.id.btn_done).performClick();
        // Idling runs whatever the Done button posted to the main thread before the caller
        // inspects the project.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the draft's latest memento holds a sticker. */
    private static ProjectMemento waitForStickerMemento() throws Exception {
        ProjectMemento kept = null;
        // The draft is written off the main thread, so its current memento is re-read every 20 ms
        // for up to 200 rounds. After that, whatever was last read is returned, possibly null or
        // without stickers.
        for (int i = 0; i < 200 && (kept == null || kept.getVideoStickerMementos().isEmpty()); i++) {
            Thread.sleep(20);
            kept = ProjectDraftHolder.GetProjectDraft().getNowMemento();
        }
        return kept;
    }

    @Test
    public void typedAndConfirmedTextBecomesATextStickerKeptInTheDraft() throws Exception {
        ClipVideoActivity editor = openEditor();
        VideoProject project = projectOf(editor);
        typeText(editor, "Hello");

        // The sticker is in the project straight after typeText, with no waiting.
        assertEquals(1, project.getStickerCount());
        AnimTextSticker sticker = (AnimTextSticker) project.getStickers().get(0);
        assertEquals("Hello", sticker.getCharSequence().toString());
        // The memento, unlike the sticker, may appear later, hence the polling helper.
        AnimTextStickerMemento text = (AnimTextStickerMemento) waitForStickerMemento().getVideoStickerMementos().get(0);
        assertEquals("Hello", text.getCharSequence());
        assertEquals(sticker.getTextColor(), text.getTextColor());
    }

    /** A border in the first colour, white, is still on when the text comes back from its memento. */
    @Test
    public void whiteBorderStaysOnThroughTheMemento() throws Exception {
        ClipVideoActivity editor = openEditor();
        typeText(editor, "Hello");
        AnimTextSticker sticker = (AnimTextSticker) projectOf(editor).getStickers().get(0);
        // Only the flag is set here; the colour is left as the sticker had it.
        sticker.setUseBorder(true);
        AnimTextSticker restored = new AnimTextSticker(editor);
        // Round trip without the draft: a fresh sticker is filled from the first one's memento.
        restored.restoreFromMemento(sticker.createMemento());
        assertTrue(restored.isUseBorder());
    }

    /**
     * Reads the private project field without waiting, so it is only called after openEditor has
     * seen it set.
     */
    private static VideoProject projectOf(ClipVideoActivity editor) throws Exception {
        Field field = ClipVideoActivity.class.getDeclaredField("videoProject");
        field.setAccessible(true);
        return (VideoProject) field.get(editor);
    }

    @Test
    public void tappedTextGetsANewColourAndFontKeptInTheDraft() throws Exception {
        ClipVideoActivity editor = openEditor();
        typeText(editor, "Hello");
        AnimTextSticker sticker = (AnimTextSticker) projectOf(editor).getStickers().get(0);
        // Kept to show the swipe below changed the colour.
        int colour = sticker.getTextColor();
        ClipVideoActivityTest.tapSticker(editor, sticker);

        // The text panel opens on its colour page; the colour strip is swiped.
        ViewGroup panel = editor.findViewById(R.id.panel_layout);
        BaseTextEditView textPanel = (BaseTextEditView) panel.getChildAt(0);
        // Lays out the panel so the colour strip has a size and the drag below lands inside it.
        ClipVideoActivityTest.layOut(panel);
        View colours = textPanel.findViewById(R.id.view_color_select);
        // Starts at the strip's centre and drags 200 px to the left.
        ClipVideoActivityTest.drag(colours, colours.getWidth() / 2f, colours.getHeight() / 2f, -200);
        assertNotEquals(colour, sticker.getTextColor());

        // The operate button labelled with the font string switches the panel to its font page.
        ClipVideoActivityTest.operateButton(editor, R.string.text_font).performClick();
        ClipVideoActivityTest.layOut(panel);
        RecyclerView fonts = textPanel.findViewById(com.mivimex.giphy.R.id.recycler_view);
        // Clicks the first font in the list; the list is laid out first so its holder at position
        // 0 exists.
        fonts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_view).performClick();
        // assertSame requires the very Typeface instance at the head of InstaTextView's list, not
        // an equal one.
        assertSame(InstaTextView.getTfList().get(0), sticker.getTypeface());

        // Waits for the draft writer before reading the memento, since the colour and font changes
        // are saved asynchronously.
        ClipVideoActivityTest.waitForDraftWriter();
        AnimTextStickerMemento text = (AnimTextStickerMemento)
                ProjectDraftHolder.GetProjectDraft().getNowMemento().getVideoStickerMementos().get(0);
        assertEquals(sticker.getTextColor(), text.getTextColor());
        // The memento stores the font by name, matched against FontManager's first resource.
        assertEquals(FontManager.getInstance().getRes(0).getName(), text.getFontName());
    }
}
