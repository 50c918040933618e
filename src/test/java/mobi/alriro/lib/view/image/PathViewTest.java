/*
 * Lays out a PathView at 200 by 200 pixels, draws it into a bitmap and checks the colour near its
 * left edge and at its centre.
 */
package mobi.alriro.lib.view.image;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathViewTest {

    /** The disc shows a ring of the accent colour around its dark middle. */
    @Test
    public void theDiscHasAnAccentRing() {
        PathView view = new PathView(RuntimeEnvironment.getApplication());
        // Exact 200-pixel specs plus layout give the view its size; without them it would draw
        // with zero width and height.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // At density 1 this gives pixel 4, at density 2 it gives pixel 7, one pixel past the inset
        // in each case.
        int ring = Math.round(3 * density) + 1; // just inside the 3 dp inset, in the ring
        // Samples at half height, where the ring's left edge meets the row through the centre.
        assertEquals(Color.parseColor("#1DE9B6"), bitmap.getPixel(ring, 100));
        assertEquals(Color.parseColor("#3e3e3e"), bitmap.getPixel(100, 100));
    }
}
