/*
 * Stand-in for AOSP's rastermill FrameSequence, whose decoder is a native library that is not on
 * Maven Central. Animated WebP and GIF files are split into their frames here; each frame is
 * re-wrapped as a still image, decoded by Android's BitmapFactory and composed on a canvas with
 * its offset, blending and disposal. Any other image is one frame.
 */
package android.support.rastermill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike AOSP's FrameSequence, which keeps decoding state in separate FrameSequence.State objects
 * made by createState, this stub has no State type. It keeps one composing canvas on the sequence
 * itself, so all callers of getFrame share that canvas.
 */
public class FrameSequence {
    private static final int DISPOSE_NONE = 0, DISPOSE_BACKGROUND = 1, DISPOSE_PREVIOUS = 2;
    /** Delays of 10 ms or less are shown as 100 ms, as viewers do. */
    private static final int MIN_DELAY_MS = 10, DEFAULT_DELAY_MS = 100;

    private static class Frame {
        byte[] image;
        int x, y, width, height, delayMs, dispose;
        boolean blend = true;
    }

    private final int width;
    private final int height;
    private final List<Frame> frames;
    private final Paint copyPaint = new Paint();
    private Bitmap composed;
    private Bitmap beforeLast;
    private int composedIndex = -1;

    private FrameSequence(int width, int height, List<Frame> frames) {
        this.width = width;
        this.height = height;
        this.frames = frames;
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /** Returns null when the data is no image that BitmapFactory can read. */
    public static FrameSequence decodeByteArray(byte[] data) {
        List<Frame> frames = new ArrayList<>();
        int[] size = new int[2];
        try {
            if (startsWith(data, 0, "RIFF") && startsWith(data, 8, "WEBP")) {
                parseWebp(data, frames, size);
            } else if (startsWith(data, 0, "GIF8")) {
                parseGif(data, frames, size);
            }
        } catch (IndexOutOfBoundsException e) {
            // A truncated file keeps the frames read before the cut.
        }
        if (frames.size() <= 1) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            Frame frame = new Frame();
            frame.image = data;
            frame.width = size[0] = bounds.outWidth;
            frame.height = size[1] = bounds.outHeight;
            frame.delayMs = frames.isEmpty() ? DEFAULT_DELAY_MS : frames.get(0).delayMs;
            frames.clear();
            frames.add(frame);
        }
        return new FrameSequence(size[0], size[1], frames);
    }

    public static FrameSequence decodeStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return decodeByteArray(out.toByteArray());
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public int getFrameDelay(int frameNr) {
        return frames.get(frameNr).delayMs;
    }

    /**
     * Draws frame frameNr, composed over the frames before it, into output (drawn at 0,0), and
     * returns its delay in ms. previousFrameNr is only a hint: the sequence keeps its own canvas and
     * composes on from the frame it drew last, or from the first frame when going back.
     */
    public synchronized long getFrame(int frameNr, Bitmap output, int previousFrameNr) {
        if (composed == null) {
            composed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(composed);
        if (frameNr < composedIndex) {
            composedIndex = -1;
        }
        if (composedIndex < 0) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        for (int i = composedIndex + 1; i <= frameNr; i++) {
            if (i > 0) {
                dispose(canvas, frames.get(i - 1));
            }
            draw(canvas, frames.get(i));
        }
        composedIndex = frameNr;
        new Canvas(output).drawBitmap(composed, 0, 0, copyPaint);
        return frames.get(frameNr).delayMs;
    }

    public synchronized void release() {
        if (composed != null) {
            composed.recycle();
            composed = null;
        }
        if (beforeLast != null) {
            beforeLast.recycle();
            beforeLast = null;
        }
        composedIndex = -1;
    }

    private void draw(Canvas canvas, Frame frame) {
        if (frame.dispose == DISPOSE_PREVIOUS) {
            if (beforeLast != null) {
                beforeLast.recycle();
            }
            beforeLast = composed.copy(Bitmap.Config.ARGB_8888, false);
        }
        Bitmap image = BitmapFactory.decodeByteArray(frame.image, 0, frame.image.length);
        if (image == null) {
            return;
        }
        Rect target = new Rect(frame.x, frame.y, frame.x + frame.width, frame.y + frame.height);
        canvas.drawBitmap(image, null, target, frame.blend ? null : copyPaint);
        image.recycle();
    }

    private void dispose(Canvas canvas, Frame frame) {
        if (frame.dispose == DISPOSE_BACKGROUND) {
            canvas.save();
            canvas.clipRect(frame.x, frame.y, frame.x + frame.width, frame.y + frame.height);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.restore();
        } else if (frame.dispose == DISPOSE_PREVIOUS && beforeLast != null) {
            canvas.drawBitmap(beforeLast, 0, 0, copyPaint);
        }
    }

    /** Animated WebP: each ANMF chunk becomes a still WebP of its ALPH/VP8/VP8L chunks. */
    private static void parseWebp(byte[] data, List<Frame> frames, int[] size) {
        int end = Math.min(data.length, 8 + le32(data, 4));
        int pos = 12;
        while (pos + 8 <= end) {
            String fourcc = new String(data, pos, 4, StandardCharsets.US_ASCII);
            int chunkSize = le32(data, pos + 4);
            int payload = pos + 8;
            if (fourcc.equals("VP8X")) {
                size[0] = 1 + le24(data, payload + 4);
                size[1] = 1 + le24(data, payload + 7);
            } else if (fourcc.equals("ANMF")) {
                Frame frame = new Frame();
                frame.x = 2 * le24(data, payload);
                frame.y = 2 * le24(data, payload + 3);
                frame.width = 1 + le24(data, payload + 6);
                frame.height = 1 + le24(data, payload + 9);
                frame.delayMs = delay(le24(data, payload + 12));
                int flags = data[payload + 15];
                frame.blend = (flags & 2) == 0;
                frame.dispose = (flags & 1) != 0 ? DISPOSE_BACKGROUND : DISPOSE_NONE;
                frame.image = stillWebp(data, payload + 16, payload + chunkSize, frame.width, frame.height);
                frames.add(frame);
            }
            pos = payload + chunkSize + (chunkSize & 1);
        }
    }

    private static byte[] stillWebp(byte[] data, int from, int to, int width, int height) {
        boolean alpha = startsWith(data, from, "ALPH");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R');
        out.write('I');
        out.write('F');
        out.write('F');
        writeLe(out, 4 + (alpha ? 18 : 0) + (to - from), 4);
        out.write('W');
        out.write('E');
        out.write('B');
        out.write('P');
        if (alpha) {
            out.write('V');
            out.write('P');
            out.write('8');
            out.write('X');
            writeLe(out, 10, 4);
            writeLe(out, 0x10, 4);
            writeLe(out, width - 1, 3);
            writeLe(out, height - 1, 3);
        }
        out.write(data, from, to - from);
        return out.toByteArray();
    }

    /** GIF: each image becomes a GIF of its own, with the global colours and its control block. */
    private static void parseGif(byte[] data, List<Frame> frames, int[] size) {
        size[0] = le16(data, 6);
        size[1] = le16(data, 8);
        int flags = data[10] & 0xff;
        int headerEnd = 13 + ((flags & 0x80) != 0 ? 3 << ((flags & 7) + 1) : 0);
        int pos = headerEnd;
        int control = -1;
        while (pos < data.length) {
            int block = data[pos] & 0xff;
            if (block == 0x21) {
                int start = pos;
                pos = skipSubBlocks(data, pos + 2);
                if ((data[start + 1] & 0xff) == 0xf9) {
                    control = start;
                }
            } else if (block == 0x2c) {
                int start = pos;
                int localFlags = data[pos + 9] & 0xff;
                pos += 10 + ((localFlags & 0x80) != 0 ? 3 << ((localFlags & 7) + 1) : 0);
                pos = skipSubBlocks(data, pos + 1);
                Frame frame = new Frame();
                frame.x = le16(data, start + 1);
                frame.y = le16(data, start + 3);
                frame.width = le16(data, start + 5);
                frame.height = le16(data, start + 7);
                frame.delayMs = delay(control < 0 ? 0 : le16(data, control + 4) * 10);
                int disposal = control < 0 ? 0 : (data[control + 3] >> 2) & 7;
                frame.dispose = disposal == 2 ? DISPOSE_BACKGROUND : disposal == 3 ? DISPOSE_PREVIOUS : DISPOSE_NONE;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(data, 0, 6);
                writeLe(out, frame.width, 2);
                writeLe(out, frame.height, 2);
                out.write(data, 10, headerEnd - 10);
                if (control >= 0) {
                    out.write(data, control, 8);
                }
                out.write(0x2c);
                writeLe(out, 0, 4);
                out.write(data, start + 5, pos - start - 5);
                out.write(0x3b);
                frame.image = out.toByteArray();
                frames.add(frame);
                control = -1;
            } else {
                break;
            }
        }
    }

    private static int skipSubBlocks(byte[] data, int pos) {
        int length;
        while ((length = data[pos] & 0xff) != 0) {
            pos += length + 1;
        }
        return pos + 1;
    }

    private static int delay(int ms) {
        return ms <= MIN_DELAY_MS ? DEFAULT_DELAY_MS : ms;
    }

    private static boolean startsWith(byte[] data, int offset, String text) {
        if (data.length < offset + text.length()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (data[offset + i] != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int le16(byte[] data, int pos) {
        return (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8;
    }

    private static int le24(byte[] data, int pos) {
        return le16(data, pos) | (data[pos + 2] & 0xff) << 16;
    }

    private static int le32(byte[] data, int pos) {
        return le24(data, pos) | (data[pos + 3] & 0xff) << 24;
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }
}
