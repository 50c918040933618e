/*
 * Turns taps on ClickableSpans in a TextView into clicks: a press selects the span's text and a
 * release runs its onClick. One shared instance is handed out, and initialize starts with no
 * selection.
 */
package com.renravo.clipcut.utils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkMovementMethodHelper extends LinkMovementMethod {
    private static LinkMovementMethodHelper instance;

    public static LinkMovementMethodHelper getInstance() {
        if (instance == null)
            instance = new LinkMovementMethodHelper();

        return instance;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        Selection.removeSelection(text);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Subtracting padding and adding scroll turns view coordinates into layout
            // coordinates; for example x 50 with 16 left padding and no scroll gives 34.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Only the first span at that offset is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }

                return true;
            } else {
                // Outside a link the selection is dropped and the event is not consumed; moves,
                // cancels and other actions are never handled here.
                Selection.removeSelection(buffer);
            }
        }

        return false;
    }
}
