/*
 * Robolectric tests of TextDrawer's layout. Each test builds a drawer on the test application and
 * records the line rectangles it reports through its listener. The tests then check alignment,
 * character and line spacing, and the room a background drawable adds around the text.
 */
package mobi.alriro.lib.instatextview.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextDrawerTest {
    /**
     * A one-element array, so the listener lambda can replace the reported lines. It always holds
     * the latest report.
     */
    private final Rect[][] reported = new Rect[1][];

    private TextDrawer drawer(String text) {
        TextDrawer drawer = new TextDrawer(RuntimeEnvironment.getApplication(), text);
        drawer.setRectDataChangeListnener(lineRects -> reported[0] = lineRects);
        return drawer;
    }

    /**
     * Gives the horizontal offset between a character's draw rectangle and its bounds rectangle.
     * The tests compare these offsets between characters and against line edges.
     */
    private static int penX(TextDrawer drawer, int index) {
        return drawer.getDrawTextRects()[index].left - drawer.getBoundsTextRects()[index].left;
    }

    @Test
    public void alignsEachLineWithinTheWidestAndReportsTheLines() {
        TextDrawer drawer = drawer("ab");
        drawer.setTextAlign(TextDrawer.TEXTALIGN.RIGHT);
        // Three lines: "ab", an empty one, and "abcd". The longest line, "abcd", sets the content
        // width, so under RIGHT the short line's left edge is pushed in from 0.
        drawer.setText("ab\n\nabcd");

        // setText triggers the listener, so this read sees the layout of the new text rather than
        // of "ab".
        Rect[] lines = reported[0];
        assertEquals(3, lines.length);
        assertEquals("", drawer.getTextLineArray()[1]);
        int width = drawer.getTextContentRect().width();
        assertEquals(width, lines[0].right);
        assertEquals(width, lines[2].right);
        assertEquals(0, lines[2].left);
        assertTrue(lines[0].left > 0);
        assertTrue(lines[2].top > lines[1].top);
        // One rectangle per character, the first one of the short line starting at its left edge.
        assertEquals(6, drawer.getDrawTextRects().length);
        assertEquals(lines[0].left, penX(drawer, 0));

        // Changing only the alignment re-lays the text and reports again without a new setText.
        // Centered, the left and right margins of "ab" match within one pixel of rounding.
        drawer.setTextAlign(TextDrawer.TEXTALIGN.CENTER);
        lines = reported[0];
        assertEquals(width - lines[0].right, lines[0].left, 1);
    }

    @Test
    public void spacingWidensTheTextAndLowersLaterLines() {
        TextDrawer drawer = drawer("abc\nd");
        drawer.setTextAlign(TextDrawer.TEXTALIGN.LEFT);
        Rect before = drawer.getTextContentRect();
        int secondLineTop = reported[0][1].top;
        // The advance from the first character to the second, before any extra spacing is added.
        int step = penX(drawer, 1) - penX(drawer, 0);

        drawer.setTextSpaceOffset(5);
        drawer.setLineSpaceOffset(7);

        // "abc" has two gaps between characters, so a text space of 5 adds 2 * 5 = 10 to the
        // width.
        assertEquals(before.width() + 2 * 5, drawer.getTextContentRect().width(), 1);
        // Two lines have one gap between them, so a line space of 7 adds exactly 7 to the height.
        assertEquals(before.height() + 7, drawer.getTextContentRect().height());
        assertEquals(step + 5, penX(drawer, 1) - penX(drawer, 0), 1);
        assertTrue(reported[0][1].top > secondLineTop);
    }

    @Test
    public void backgroundWidensTheContentButNotTheText() {
        TextDrawer drawer = drawer("abc");
        Rect text = drawer.getTextContentRect();
        // The bounds reach 15 beyond the text on each side and 10 above and below. That gives 30
        // more width and 20 more height.
        drawer.setImagerDrawable(new Imager.StretchDrawable(drawer, new android.graphics.drawable.ColorDrawable(0xff000000),
                new Rect(-15, -10, 15, 10)), null, null, null, null);

        // The background enlarges only the content rectangle; the text rectangle keeps its size.
        assertEquals(text, drawer.getTextContentRect());
        assertEquals(text.width() + 30, drawer.getContentRect().width());
        assertEquals(text.height() + 20, drawer.getContentRect().height());

        drawer.cleanImagerDrawable();
        assertEquals(text, drawer.getContentRect());
    }
}
