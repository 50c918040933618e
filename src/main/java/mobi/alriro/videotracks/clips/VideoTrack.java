/*
 * Draws one clip of a video project as a horizontal strip on a timeline, with thumbnails across
 * the content area, the clip length as text, a border, and a cover item in the left padding.
 * setVideoPart binds the part and derives the source type and cache key. updateLayout then sizes
 * the strip from the part's length, using anchor as pixels per second, clamps it to a minimum
 * width, and picks the left padding from the cover's state. collectFrames builds thumbnail
 * requests for slots near the visible range and queues the missing ones for extraction, while draw
 * reads loaded bitmaps back from the loader by time. Movement methods carry the cover along with
 * the strip, while resizing, handles and overlap checks are turned off.
 */
package mobi.alriro.videotracks.clips;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.videotracks.ThumbnailCache;
import mobi.alriro.videotracks.ThumbnailLoader;
import mobi.alriro.videotracks.VideoTracksConfig;

public class VideoTrack extends TrackItem {

    private Paint textPaint;
    protected Paint bitmapPaint;
    private Paint borderPaint;
    private Paint focusPaint;

    protected Context context;

    protected RectF bitmapDest;
    protected Rect bitmapSrc;

    /**
     * Shared singleton whose thumbnail width sets the spacing of frame slots in both collectFrames
     * and draw; it also performs extraction requests.
     */
    private ThumbnailCache frameExtractor;
    /**
     * Shared singleton holding requests and their loaded bitmaps, looked up by sourceKey and time.
     */
    private ThumbnailLoader frameCache;
    private VideoPart videoPart;
    /**
     * Data source string of the bound part; every request lookup in the loader is keyed by it.
     */
    private String sourceKey;
    /**
     * Start and end of the part in milliseconds (frame index times frame duration), refreshed by
     * updateLayout and read by findFrame.
     */
    private long startFrame;
    private long endFrame;

    public enum SourceType {VIDEO, PICTURE}

    /**
     * Widths from here through fixedLength are written in dp and converted to pixels once in the
     * constructor.
     */
    private int minTextSpace = 18;
    private SourceType sourceType = SourceType.VIDEO;

    protected int minVideoWidth = 18;
    protected int minPictureWidth = 12;
    private float textPadding = 12;
    private float textMargin = 4;

    /**
     * When true, draw picks bitmaps through findFrame from this source's request list instead of a
     * direct time lookup.
     */
    private boolean useLocalFrames = false;

    protected RectF trackRect;

    protected int selectedStrokeWidth = 2;
    protected int unselectedStrokeWidth = 1;

    protected int coverWidth = 36;
    protected int rightInset = 0;
    protected int emptyCoverWidth = 6;
    private boolean autoCover = true;

    protected int compactCoverWidth = 12;

    /**
     * In compact mode the content width is fixedLength whatever the duration, the left padding is
     * compactCoverWidth and the cover is not drawn.
     */
    private boolean compact = false;
    private int fixedLength = 60;

    protected VideoTrackItem cover;

    /**
     * VideoTracksConfig.context must be set before construction, because every dp conversion here
     * uses it. createCover runs during construction, so an override runs before the subclass's own
     * field initializers.
     */
    public VideoTrack() {
        super();
        context = VideoTracksConfig.context;

        coverWidth = DisplayUtil.dip2px(context, coverWidth);
        rightInset = DisplayUtil.dip2px(context, rightInset);
        compactCoverWidth = DisplayUtil.dip2px(context, compactCoverWidth);
        emptyCoverWidth = DisplayUtil.dip2px(context, emptyCoverWidth);
        trackHeight = DisplayUtil.dip2px(context, 53);
        paddingLeft = coverWidth;
        paddingRight = rightInset;

        selectedStrokeWidth = DisplayUtil.dip2px(context, selectedStrokeWidth);
        unselectedStrokeWidth = DisplayUtil.dip2px(context, unselectedStrokeWidth);

        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setColor(Color.parseColor("#6E6E6E"));

        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTypeface(VideoTracksConfig.secondaryTypeface);
        textPaint.setTextSize(DisplayUtil.dip2px(context, 12));
        textPaint.setShadowLayer(10, 2, 2, Color.parseColor("#4c000000"));
        textPadding = DisplayUtil.dip2px(context, textPadding);
        textMargin = DisplayUtil.dip2px(context, textMargin);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(selectedStrokeWidth);
        borderPaint.setColor(Color.parseColor("#FFCF18"));

        focusPaint = new Paint();
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(DisplayUtil.dip2px(context, 1));
        focusPaint.setColor(Color.parseColor("#FFDD00"));

        active = false;

        trackRect = new RectF();
        bitmapDest = new RectF();
        bitmapSrc = new Rect();
        frameExtractor = ThumbnailCache.getInstance();
        frameCache = ThumbnailLoader.getInstance();

        minVideoWidth = DisplayUtil.dip2px(context, minVideoWidth);
        minPictureWidth = DisplayUtil.dip2px(context, minPictureWidth);
        fixedLength = DisplayUtil.dip2px(context, fixedLength);
        minTextSpace = DisplayUtil.dip2px(context, minTextSpace);

        cover = createCover();
        // The formats are field initializers, which run before this body, so they already exist
        // here. A whole-hour offset leaves the minutes and seconds of an epoch-based time
        // unchanged, while the hour format needs zero offset so that H shows elapsed hours.
        secondsFormat.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        secondsPaddedFormat.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        minuteFormat.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        hourFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    /**
     * Stored as given, with no dp conversion; paddingLeft picks it up only on the next
     * updateLayout.
     */
    public void setCoverWidth(int width) {
        coverWidth = width;
    }

    private SimpleDateFormat secondsFormat = new SimpleDateFormat("s", Locale.US);
    private SimpleDateFormat secondsPaddedFormat = new SimpleDateFormat("ss", Locale.US);
    private SimpleDateFormat minuteFormat = new SimpleDateFormat("mm:ss", Locale.US);
    private SimpleDateFormat hourFormat = new SimpleDateFormat("H:mm:ss", Locale.US);

    /**
     * Formats the part length by magnitude: 7400 ms gives "7s", 45000 ms gives "45s", 90500 ms
     * gives "01:30" and 3725000 ms gives "1:02:05".
     */
    private void drawDuration(Canvas canvas) {
        Rect time = new Rect();
        long duration = (long) videoPart.getLengthInTime();
        String text;
        if (duration < 10000L) {
            text = secondsFormat.format(duration) + "s";
        } else if (duration < 60000L) {
            text = secondsPaddedFormat.format(duration) + "s";
        } else if (duration < 3600000L) {
            text = minuteFormat.format(duration);
        } else {
            text = hourFormat.format(duration);
        }
        textPaint.getTextBounds(text, 0, text.length(), time);
        // Both branches draw the same right-aligned text at the content end; together they draw it
        // only when the content is wider than the text plus margin and wider than the smaller of
        // minVideoWidth and minTextSpace.
        if (contentWidth > time.width() + textMargin && contentWidth > minVideoWidth) {
            canvas.drawText(text, (float) (bounds.left + totalWidth - getPaddingRight() - textPaint.measureText(text) - textMargin), (float) (bounds.top + trackHeight - textPadding - time.top), textPaint);
        } else if (contentWidth > time.width() + textMargin && contentWidth > minTextSpace) {
            canvas.drawText(text, (float) (bounds.left + totalWidth - getPaddingRight() - textPaint.measureText(text) - textMargin), (float) (bounds.top + trackHeight - textPadding - time.top), textPaint);
        }
    }

    /**
     * Centres the cover within the left padding and vertically within the track; with paddingLeft
     * 36 and a cover 30 wide, its left edge sits at getLeft() + 3.
     */
    private synchronized void layoutCover() {
        if (cover != null) {
            double coverOffsetX = getLeft() + ((double) (paddingLeft - cover.getTotalWidth()) / 2);
            double coverOffsetY = getTop() + (getTrackHeight() - cover.getTrackHeight()) / 2.0F;
            cover.offsetEdges((float) coverOffsetX, (float) coverOffsetY, (float) cover.getTotalWidth() + (float) coverOffsetX, cover.getTrackHeight() + (float) coverOffsetY);
        }
    }

    @Override
    public synchronized void offsetEdges(float left, float top, float right, float bottom) {
        super.offsetEdges(left, top, right, bottom);
        // The cover is placed from this track's new edges, so this must run after the base class
        // has moved them.
        layoutCover();
    }

    @Override
    public void setFrozen(boolean frozen) {
        super.setFrozen(frozen);
        // Alpha 200 dims the frames while frozen, and drawBorder copies this alpha so the border
        // dims with them. A later setAlpha call replaces it.
        if (this.frozen) {
            bitmapPaint.setAlpha(200);
        } else {
            bitmapPaint.setAlpha(255);
        }
    }

    /**
     * The paint is shared, so both stroke width and colour are reset on every call: thick yellow
     * when highlighted, thin grey otherwise.
     */
    protected void drawBorder(Canvas canvas) {
        // draw the border
        if (highlighted) {
            borderPaint.setStrokeWidth(selectedStrokeWidth);
            borderPaint.setColor(Color.parseColor("#FFCF18"));
        } else {
            borderPaint.setStrokeWidth(unselectedStrokeWidth);
            borderPaint.setColor(Color.parseColor("#333333"));
        }
        borderPaint.setAlpha(bitmapPaint.getAlpha());
        canvas.drawRect(trackRect, borderPaint);
    }

    public void setAutoCover(boolean autoCover) {
        this.autoCover = autoCover;
    }

    public void setUseLocalFrames(boolean useLocalFrames) {
        this.useLocalFrames = useLocalFrames;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /**
     * Duration is cut to whole seconds before scaling. So 2500 ms at 10 px per second counts as 20
     * px, and anything under one second counts as 0 px.
     */
    public boolean isTooNarrow(float pixelsPerSecond) {
        float width = duration / 1000L * pixelsPerSecond;
        if (sourceType == SourceType.VIDEO && width < minVideoWidth) {
            return true;
        } else if (sourceType == SourceType.PICTURE && width < minPictureWidth) {
            return true;
        }
        return false;
    }

    @Override
    public void updateLayout() {
        duration = (long) videoPart.getLengthInTime();

        // Outside compact mode, a 900 ms part gives 0 here through integer division and is then
        // raised to the minimum width below.
        if (!compact) {
            contentWidth = duration / 1000L * anchor;
        } else {
            contentWidth = fixedLength;
        }

        if (sourceType == SourceType.VIDEO && contentWidth < minVideoWidth) {
            contentWidth = minVideoWidth;
        } else if (sourceType == SourceType.PICTURE && contentWidth < minPictureWidth) {
            contentWidth = minPictureWidth;
        }

        // With autoCover on, the cover is disabled when the content is less than 10 dp wider than
        // the minimum. With autoCover off, the cover's disabled state is left as it is.
        int minSize = sourceType == SourceType.VIDEO ? minVideoWidth : minPictureWidth;
        int showCoverThreshold = minSize + DisplayUtil.dip2px(context, 10);

        if (compact) {
            paddingLeft = compactCoverWidth;
        } else if (cover != null) {
            if (autoCover && contentWidth < showCoverThreshold) {
                cover.setDisabled(true);
            } else if (autoCover) {
                cover.setDisabled(false);
            }

            // Runs after setDisabled and before isValid and isCompact are read to choose the left
            // padding.
            cover.updateLayout();
            if (!cover.isValid()) {
                paddingLeft = emptyCoverWidth;
            } else if (cover.isCompact()) {
                paddingLeft = compactCoverWidth;
            } else {
                paddingLeft = coverWidth;
            }
        } else {
            paddingLeft = coverWidth;
        }

        totalWidth = contentWidth + paddingLeft + paddingRight;
        // Bounds restart at the origin with the new size, so the track's position has to be set
        // again afterwards through offsetEdges or the move methods.
        bounds.set(0, 0, (float) totalWidth, trackHeight);
        startFrame = Math.round(videoPart.getStartFrameIndex() * videoPart.getVideoSource().getFrameDurationMs());
        endFrame = Math.round(videoPart.getEndFrameIndex() * videoPart.getVideoSource().getFrameDurationMs());
    }

    protected VideoTrackItem createCover() {
        return new VideoTrackItem();
    }

    /**
     * Scale at which the whole part spans minVideoWidth; with minVideoWidth 54 px and a 3000 ms
     * part it gives 18 px per second.
     */
    public float getPixelsPerSecond() {
        return (float) minVideoWidth / ((float) duration / 1000.0F);
    }

    public VideoTrackItem getCover() {
        return cover;
    }

    @Deprecated
    public VideoPart getVideoPart() {
        return videoPart;
    }

    /**
     * Reports the frozen flag set through setFrozen.
     */
    public boolean isSelected() {
        return this.frozen;
    }

    /**
     * Returns nothing unless overlapping is set. With content 250 px wide and thumbnails 60 px
     * wide there are 5 slots, each a fifth of the part length apart in time.
     */
    public synchronized List<ThumbnailLoader.ThumbnailRequest> collectFrames() {
        List<ThumbnailLoader.ThumbnailRequest> result = new ArrayList<>();
        if (!overlapping) {
            return result;
        }
        int frameSpacing = frameExtractor.getThumbWidth();

        int frameCount = (int) (contentWidth / frameSpacing) + 1;
        int offset = (int) getLeft();
        long timeOffset = Math.round(videoPart.getStartFrameIndex() * videoPart.getVideoSource().getFrameDurationMs());
        long step = Math.round(videoPart.getFrameLength() * videoPart.getVideoSource().getFrameDurationMs()) / frameCount;

        for (int i = 0; i < frameCount; i++) {
            long timestamp = (i * step) + timeOffset;
            // Slots up to three thumbnail widths beyond either edge of the visible range are
            // included as well; offset advances even for skipped slots.
            if (rangeStart - frameSpacing * 3 <= offset && offset <= rangeEnd + frameSpacing * 3) {
                ThumbnailLoader.ThumbnailRequest request = frameCache.findRequest(sourceKey, timestamp);
                if (request == null)
                    request = new ThumbnailLoader.ThumbnailRequest(sourceKey, Math.round(timestamp / 1000 / 5f));
                result.add(request);
            }
            offset += frameSpacing;
        }

        // Iterating a reversed copy lets recycled entries be removed from result without
        // disturbing the loop, and queues extraction from the last slot backwards.
        List<ThumbnailLoader.ThumbnailRequest> queryList = new ArrayList<>(result);
        Collections.reverse(queryList);
        for (ThumbnailLoader.ThumbnailRequest request : queryList)
            if (request.bitmap == null) {
                // The callback registers a request for the extracted frame's path and position,
                // and loads its bitmap only when addRequest returns true.
                frameExtractor.requestThumbnail(videoPart, request.position, frame -> {
                    ThumbnailLoader.ThumbnailRequest frameRequest = new ThumbnailLoader.ThumbnailRequest(frame.getPath(), frame.getPosition());
                    if (frameCache.addRequest(frameRequest)) {
                        frameCache.loadThumbnail(frameRequest, frame);
                    }
                });
            } else if (request.bitmap.isRecycled()) result.remove(request);

        return result;
    }

    /**
     * Draws the thumbnail at natural size with its top at bounds.top, or nothing if it is null or
     * recycled; the bitmap's monitor is held across the recycle check and the draw.
     */
    protected void drawFrame(Canvas canvas, Bitmap frame, float left, float frameSpacing, float rangeEnd) {
        if (frame != null)
            synchronized (frame) {
                if (!frame.isRecycled())
                    if (left + frameSpacing > rangeEnd) { // clip the frame at the content end
                        // Only the leading slice up to rangeEnd is copied 1:1: left 400, spacing
                        // 60 and end 430 give a 30 px slice over 400 to 430. A slot starting at or
                        // past the end draws nothing.
                        float offset = rangeEnd - left;
                        if (0 < offset && offset <= frameSpacing) {
                            bitmapSrc.set(0, 0, (int) offset, frame.getHeight());
                            bitmapDest.set(left, bounds.top, offset + left, bounds.top + frame.getHeight());
                            canvas.drawBitmap(frame, bitmapSrc, bitmapDest, bitmapPaint);
                        }
                    } else
                        canvas.drawBitmap(frame, left, bounds.top, bitmapPaint);
            }
    }

    /**
     * Returns the first listed request whose bucket lies in the part's range and is not before
     * offset's bucket, otherwise the loader's entry for the start bucket. With startFrame 12000,
     * endFrame 31000 and offset 17500, buckets 2 to 6 qualify and the first at 3 or later wins.
     */
    private ThumbnailLoader.ThumbnailRequest findFrame(List<ThumbnailLoader.ThumbnailRequest> requests, long offset) {
        // Target range in five-second thumbnail buckets
        long start = (long) (startFrame / 1000d / 5d);
        long end = (long) (endFrame / 1000d / 5d);

        for (ThumbnailLoader.ThumbnailRequest request : requests)
            if (start <= request.position && request.position <= end && request.position >= offset / 1000 / 5)
                return request;

        // draw copes with a null result here by reusing the previous bitmap.
        return frameCache.findRequest(sourceKey, start);
    }

    @Override
    public void draw(Canvas canvas) {

        // Excludes the cover padding on the left and the right inset; the focus rectangle and
        // border are drawn on it.
        trackRect.set(bounds.left + paddingLeft, bounds.top, bounds.right - paddingRight, bounds.bottom);

        float offset = getLeft() + paddingLeft;
        float frameWidth = frameExtractor.getThumbWidth();
        float contentEnd = (float) (offset + contentWidth);
        // Slot count and time step are computed as in collectFrames, so slot i looks up the same
        // timestamp it was requested at.
        int frameCount = (int) (contentWidth / frameWidth) + 1;

        long timeOffset = Math.round(videoPart.getStartFrameIndex() * videoPart.getVideoSource().getFrameDurationMs());
        long step = Math.round(videoPart.getFrameLength() * videoPart.getVideoSource().getFrameDurationMs()) / frameCount;

        // Keeps the last usable bitmap so that a slot without one repeats the thumbnail before it;
        // slots before the first loaded bitmap draw nothing.
        Bitmap previousFrame = null;
        // Only read by findFrame, when useLocalFrames is set.
        List<ThumbnailLoader.ThumbnailRequest> requests = frameCache.getRequestsForPath(sourceKey);
        for (int i = 0; i < frameCount; i++) {
            if (rangeStart - frameWidth * 3 <= offset && offset <= rangeEnd + frameWidth * 3) {
                ThumbnailLoader.ThumbnailRequest request = useLocalFrames ? findFrame(requests, (i * step) + timeOffset) : frameCache.findRequest(sourceKey, (i * step) + timeOffset);
                if (request != null) {
                    Bitmap frame = request.bitmap;
                    if (frame != null && !frame.isRecycled()) {
                        previousFrame = frame;
                    }
                    drawFrame(canvas, previousFrame, offset, frameWidth, contentEnd);
                } else {
                    drawFrame(canvas, previousFrame, offset, frameWidth, contentEnd);
                }
            }

            offset += frameWidth;
        }

        // Painting order matters: the text, focus rectangle and border go over the frames, and the
        // cover is drawn last.
        drawDuration(canvas);

        if (frozen) {
            canvas.drawRect(trackRect, focusPaint);
        }

        drawBorder(canvas);

        if (!compact && cover != null) {
            cover.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // bitmapPaint's alpha also sets the border alpha in drawBorder, so this fades frames,
        // border and cover together; the text has its own setter.
        bitmapPaint.setAlpha(alpha);
        if (cover != null) {
            cover.setAlpha(alpha);
        }
    }

    public void setTextAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }

    @Override
    public TimedItem getPart() {
        return videoPart;
    }

    /**
     * Each shift is forwarded to the cover so that it keeps its place in the left padding.
     */
    @Override
    public synchronized void shiftRight(float px) {
        super.shiftRight(px);
        if (cover != null) {
            cover.shiftRight(px);
        }
    }

    @Override
    public synchronized void shiftUp(float px) {
        super.shiftUp(px);
        if (cover != null) {
            cover.shiftUp(px);
        }
    }

    @Override
    public synchronized void shiftLeft(float px) {
        super.shiftLeft(px);
        if (cover != null) {
            cover.shiftLeft(px);
        }
    }

    /**
     * Always reports no overlap, and the resize and handle methods below do nothing, so no handle
     * is ever hit and resizing leaves the track unchanged.
     */
    @Override
    public boolean overlaps(TrackItem track) {
        return false;
    }

    /**
     * Moves the bounds directly rather than through offsetEdges, so layoutCover does not run; the
     * cover is moved by the same delta instead.
     */
    @Override
    public synchronized void moveBy(float dx, float dy) {
        bounds.left += dx;
        bounds.right += dx;
        bounds.top += dy;
        bounds.bottom += dy;
        if (cover != null) {
            cover.moveBy(dx, dy);
        }
    }

    @Override
    public void resizeLeft(float dx) {

    }

    @Override
    public void resizeRight(float dx) {
    }

    @Override
    public boolean isOnLeftHandle(float x, float y) {
        return false;
    }

    @Override
    public boolean isOnRightHandle(float x, float y) {
        return false;
    }

    /**
     * Must be called before updateLayout, draw or collectFrames, which all read videoPart. An
     * ImageVideoPart makes this a picture track with the smaller minimum width.
     */
    public synchronized void setVideoPart(VideoPart videoPart, VideoProject project) {
        this.videoPart = videoPart;
        if (videoPart instanceof ImageVideoPart) {
            sourceType = SourceType.PICTURE;
        } else {
            sourceType = SourceType.VIDEO;
        }
        sourceKey = videoPart.getVideoSource().getDataSource();
        if (cover != null) {
            cover.bind(videoPart, project);
        }
    }

    /**
     * The top, start time and end time setters do nothing here. Position changes through
     * offsetEdges, moveBy and the shift methods, and updateLayout reads the length from the bound
     * part.
     */
    @Override
    public void setTop(float top) {
    }

    @Override
    public void setStartTime(long time) {
    }

    @Override
    public void setEndTime(long time) {
    }
}
