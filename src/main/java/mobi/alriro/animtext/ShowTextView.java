/*
 * Draws charSequence three times, to compare how a 45-degree canvas rotation moves text. Nothing
 * is drawn while charSequence is null, and the public charSequence and paint fields are set from
 * outside.
 */
package mobi.alriro.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ShowTextView extends View {

    public CharSequence charSequence;
    public Paint paint = new Paint();

    public ShowTextView(Context context) {
        super(context);
    }

    public ShowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ShowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This black is overwritten before any text is drawn, so it has no visible effect.
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        if (charSequence != null) {
            paint.setColor(Color.YELLOW);
            canvas.drawText(charSequence,0,charSequence.length(),0, 40, paint);

            // The canvas turns 45 degrees about (540, 300), and the same text is drawn again at
            // (0, 40) in black in the rotated frame.
            canvas.rotate(45,540,300);
            paint.setColor(Color.BLACK);
            canvas.drawText(charSequence,0,charSequence.length(), 0, 40, paint);

            // Rotating by -45 about the same pivot restores the unrotated frame before the blue
            // copy is drawn 90 px lower, at baseline 130.
            canvas.rotate(-45,540,300);
            paint.setColor(Color.BLUE);
            canvas.drawText(charSequence,0,charSequence.length(),0, 130, paint);


        }
    }


}
