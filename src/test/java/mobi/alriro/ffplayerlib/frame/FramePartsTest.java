/*
 * Tests touch-animated frame parts under Robolectric with native graphics, so bitmaps are real and
 * can be checked for recycling. Each test builds its parts through touched(), which sizes and
 * touches them before they are inspected. It then reads their private image lists by reflection.
 */
package mobi.alriro.ffplayerlib.frame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.reflect.Field;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramePartsTest {

    /**
     * Sets a 720 by 1280 canvas and a 1000 duration before touching at its centre (360, 640) at
     * time 0, so those values are already set when touch runs.
     */
    private static <T extends AbsTouchAnimPart> T touched(T part) {
        part.setCanvasWidth(720);
        part.setCanvasHeight(1280);
        part.setDuration(1000);
        part.touch(360, 640, 0);
        return part;
    }

    @SuppressWarnings("unchecked")
    private static List<AnimImage> images(AbsTouchAnimPart part) throws Exception {
        // The field is looked up on AbsTouchAnimPart itself, because getDeclaredField does not
        // search superclasses and would throw NoSuchFieldException on a subclass.
        Field field = AbsTouchAnimPart.class.getDeclaredField("animImages");
        field.setAccessible(true);
        return (List<AnimImage>) field.get(part);
    }

    @SuppressWarnings("unchecked")
    private static Bitmap panel(AbsTouchAnimPart part) throws Exception {
        Field field = AnimImage.class.getDeclaredField("bitmaps");
        field.setAccessible(true);
        // Returns the first bitmap of the first image, and throws IndexOutOfBoundsException if
        // either list is empty.
        return ((List<Bitmap>) field.get(images(part).get(0))).get(0);
    }

    /** Two closing frames: the first one released leaves the other's panels, the last frees its own. */
    @Test
    public void closingPanelsAreFreedWithTheLastFrameOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloseLeftRightFramePart first = touched(new CloseLeftRightFramePart(context, 0));
        CloseLeftRightFramePart second = touched(new CloseLeftRightFramePart(context, 0));
        // The panel is taken from the second part, so it must survive the first part's release and
        // be recycled only by the second.
        Bitmap shown = panel(second);
        first.release();
        assertFalse(shown.isRecycled());
        second.release();
        assertTrue(shown.isRecycled());
    }

    @Test
    public void everyBeachImageHasAWidth() throws Exception {
        BeachFramePart beach = touched(new BeachFramePart(RuntimeEnvironment.getApplication(), 0));
        for (AnimImage image : images(beach)) {
            // Checks every image, so a single image with zero or negative width fails the test.
            assertTrue(image.getShowWidth() > 0);
        }
        beach.release();
    }
}
