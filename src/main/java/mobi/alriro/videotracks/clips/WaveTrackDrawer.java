/*
 * Turns cached waveform samples for an AudioPart's source into a row of fixed-width bars fitted to
 * bounds, and draws them. loadWaveform takes the samples from WaveformCache by source path and
 * calls updateBounds. updateBounds recomputes the source duration and time per bar from the usable
 * width, then rebuilds the bars by feeding each sample through addSample and addBar. The bars list
 * is the shared state: every rebuild and draw locks it, so a frame never sees a half-built list.
 * The editing and hit-test overrides do nothing, so the wave only follows the bounds it is given.
 */
package mobi.alriro.videotracks.clips;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.RecorderAudioPart;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.videotracks.VideoTracksConfig;
import mobi.alriro.videotracks.WaveformCache;
import mobi.alriro.videotracks.WaveformCache.WaveformData;
import mobi.alriro.videotracks.WaveformCache.WaveformSample;

public class WaveTrackDrawer extends TrackItem {
    private Paint paint;
    /**
     * An amplitude of 75 fills the full height, and larger amplitudes give taller bars.
     */
    private double maxAmplitude = 75d;
    private long sourceDuration = 0;
    /**
     * Raw pixels, not dp; the constructor changes this to 4 on screens that are not large.
     */
    private int barWidth = 2;
    private int usedWidth = 0;
    private int padding = 3;
    /**
     * -1 means the width is taken from bounds.
     */
    private float fixedWidth = -1;
    private double timePerBar = 0;
    /**
     * When the usable width is below this, updateBounds leaves the bar list empty.
     */
    private float minWidth = 90;

    private List<WaveformSample> samples;
    private List<RectF> bars;
    private double currentTime;
    private double startOffset = 0;

    public WaveTrackDrawer(long sourceDuration, RectF bounds) {
        this.bounds = bounds;
        paint = new Paint();
        paint.setColor(0xFFFFB86F);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);

        samples = new ArrayList<WaveformSample>();
        bars = new ArrayList<RectF>();

        this.sourceDuration = sourceDuration;
        // The initial time per bar is derived from the given bounds, so bounds must not be null
        // here while fixedWidth is -1.
        timePerBar = computeTimePerBar();

        if (!VideoTracksConfig.isLargeScreen) {
            barWidth = 4;
        }
        padding = DisplayUtil.dip2px(VideoTracksConfig.context, padding);

    }

    private synchronized void addSample(WaveformSample sample) {
        synchronized (bars) {
            if (part != null) {
                AudioPart ap = (AudioPart) part;
                // A sample outside the part's source range adds no bar, but it sets startOffset to
                // the part's source start, so later bar times are counted from there.
                if (sample.time < ap.getStartSourceTime() || sample.time > ap.getEndSourceTime()) {
                    startOffset = ((AudioPart) part).getStartSourceTime();
                    return;
                }
            }

            // currentTime is the time of the next free bar slot. A sample exactly on it adds one
            // bar. A sample at least one bar interval ahead repeats its amplitude until the slots
            // catch up. Any other sample is dropped.
            currentTime = timePerBar * bars.size() + startOffset;
            if (currentTime == sample.time) {
                addBar(sample);
            } else if ((sample.time > currentTime) && !(timePerBar > (sample.time - currentTime))) {
                // For example, with timePerBar 100, startOffset 0 and 3 bars, a sample at 520
                // fills the slots at 300, 400 and 500, then stops at 600; a sample at 350 adds
                // nothing.
                while (true) {
                    double barTime = timePerBar * bars.size() + startOffset;
                    if (barTime >= sample.time) {
                        break;
                    }
                    addBar(sample);
                }
            }
        }

    }

    private double getAvailableWidth() {
        float w = fixedWidth == -1 ? bounds.width() : fixedWidth;
        // Padding is taken off both sides.
        return (double) w - padding * 2;
    }
    
    private double computeTimePerBar() {
        // Example: a width of 200 with padding 6 leaves 188 pixels, which holds 47 bars of 4
        // pixels; a 4700-long source then gets 100 per bar.
        double count = getAvailableWidth() / barWidth;
        return ((double) sourceDuration) / count;
    }

    public synchronized void updateBounds(RectF bounds) {
        if (bounds == null) {
            return;
        }
        this.bounds = bounds;
        if (samples == null && samples.size() < 1)
            return;
        synchronized (bars) {
            if (part != null) {
                AudioPart ap = (AudioPart) part;
                sourceDuration = ap.getEndSourceTime() - ap.getStartSourceTime();
            }
            
            // Bars are rebuilt only when anchor times the source duration divided by 1000 is at
            // least 1; otherwise the existing bars are kept.
            if ((anchor * sourceDuration /1000d) >= 1) {
                bars.clear();
                if (getAvailableWidth() < minWidth) {
                    return;
                }
                timePerBar = computeTimePerBar();
                // Adding stops once usedWidth reaches the usable width. A single sample can still
                // add several bars in one call, so the last call may run past that width.
                usedWidth = 4;
                startOffset = 0;
                for (int i = 0; i < samples.size(); i++) {
                    if (usedWidth < getAvailableWidth()) {
                        addSample(samples.get(i));
                    }
                }
            }
        }

    }

    @Override
    public synchronized void setRange(float range, float anchor) {
        super.setRange(range, anchor);
    }

    public void loadWaveform() {
        synchronized (bars) {
            // part must be an AudioPart. Samples are replaced only when the cache holds a
            // non-empty list, so otherwise the previous samples stay.
            AudioPart ap = (AudioPart) part;
            WaveformCache wc = WaveformCache.getInstance();
            if (wc.has(ap.getAudioSource().getPath())) {
                WaveformData data = wc.get(ap.getAudioSource().getPath());
                if (data != null && data.getSamples() != null && data.getSamples().size() > 0) {
                    samples = data.getSamples();
                }
            }
        }
        
        if (bounds != null) {
            updateBounds(bounds);
        }
    }

    private synchronized void addBar(WaveformSample sample) {
        synchronized (bars) {
            // Height scales linearly: amplitude 30 with a 50-pixel bounds height gives 20 pixels.
            // Each bar is placed by its index: left edge plus padding plus index times barWidth.
            int h = (int) (sample.amplitude / maxAmplitude * bounds.height());
            float bottom = bounds.bottom;
            bars.add(new RectF(bounds.left + padding + bars.size()
                    * barWidth, bottom - h, bounds.left + padding
                    + bars.size() * barWidth + barWidth, bottom));
            usedWidth += barWidth;

        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void draw(Canvas canvas) {
        synchronized (bars) {
            if (bars == null)
                return;

            for (int i = 0; i < bars.size(); i++) {
                if (bars.get(i) != null) {
                    canvas.drawRect(bars.get(i), paint);
                }
            }
        }
    }

    @Override
    public void setPart(TimedItem part) {
        super.setPart(part);
        // Both branches currently apply the same colour.
        if (part instanceof RecorderAudioPart) {
            paint.setColor(0xFFFFB86F);
        } else {
            paint.setColor(0xFFFFB86F);
        }
    }

    /** The wave has no handles of its own. */
    public void layoutHandles() {
    }

    @Override
    public void moveBy(float deltaLeft, float deltaTop) {
    }

    @Override
    public void resizeLeft(float delta) {
    }

    @Override
    public void resizeRight(float delta) {
    }

    @Override
    public boolean isOnLeftHandle(float x, float y) {
        return false;
    }

    @Override
    public boolean isOnRightHandle(float x, float y) {
        return false;
    }

    @Override
    public boolean overlaps(TrackItem other) {
        return false;
    }

    @Override
    public void setTop(float top) {
    }

    @Override
    public void setStartTime(long value) {
    }

    @Override
    public void setEndTime(long value) {
    }
}
