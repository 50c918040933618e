/*
 * Draws the time-ranged frame overlays of a video project on top of playback, and builds new frame
 * overlays from frame resources. A caller hands it the project's frame-part list through
 * setVideoProject, then pushes the playback position through setTime, which invalidates the view
 * so onDraw paints each frame part whose time range covers that position. createFramePart picks a
 * FramePart subclass by matching substrings in the resource path and sizes it to the view's
 * current width and height, so the sizes are only meaningful once the view has been laid out.
 */
package com.renravo.clipcut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.renravo.clipcut.application.ClippingApplication;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.AntMoveHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.BatHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.BoneHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.Close2ScreenFramePart;
import mobi.alriro.ffplayerlib.frame.CloseScreenFramePart;
import mobi.alriro.ffplayerlib.frame.DropGifFramePart;
import mobi.alriro.ffplayerlib.frame.Easter02FramePart;
import mobi.alriro.ffplayerlib.frame.Easter03FramePart;
import mobi.alriro.ffplayerlib.frame.Easter05FramePart;
import mobi.alriro.ffplayerlib.frame.FilmScreenFramePart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.frame.GhostHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.GifFramePart;
import mobi.alriro.ffplayerlib.frame.HWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.LoveFramePart;
import mobi.alriro.ffplayerlib.frame.MonochGifFramePart;
import mobi.alriro.ffplayerlib.frame.Open2ScreenFramePart;
import mobi.alriro.ffplayerlib.frame.OpenScreenFramePart;
import mobi.alriro.ffplayerlib.frame.PumpkinHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.SkullHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.SpiderHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.SpiderMoveHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.WitchHWMaskFramePart;
import mobi.alriro.ffplayerlib.resource.FrameRes;

public class DrawFrameView extends View {

	/**
	 * Items to draw; starts empty and is replaced, not copied into, by setVideoProject, so it
	 * refers to whatever list the project returns and later changes to that list appear on the
	 * next draw.
	 */
	private List<TimedItem> frames;

	/**
	 * Playback position last given to setTime; onDraw tests each item's range against it.
	 */
	private long playbackTime;

	/**
	 * Both constructors create the empty list, so onDraw can run before setVideoProject without
	 * iterating a null list.
	 */
	public DrawFrameView(Context context) {
		super(context);
		initFrames();
	}

	private void initFrames() {
		frames = new ArrayList<TimedItem>();
	}

	public void setTime(long t) {
		playbackTime = t;
		// Invalidating schedules onDraw, so each new time redraws the overlays for that instant.
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	    // Items are drawn in list order, so a later frame part paints over an earlier one where
	    // they overlap; items that are not FramePart instances are skipped even when their range
	    // covers the time.
	    for (TimedItem item : frames) {
			if (item instanceof FramePart && item.contains(playbackTime)) {
				((FramePart) item).draw(canvas, playbackTime);
			}
		}
	}

	public void reset() {

	}

	public void setVideoProject(VideoProject vp) {
	    // After this call the view draws the project's own list rather than the empty one made by
	    // the constructor.
	    frames = vp.getFrameParts();
	}

    public DrawFrameView(Context context,AttributeSet a) {
        super(context,a);
        initFrames(); 
    }

    
    /**
     * Tests are substring matches run top to bottom and the first match wins, so the specific
     * .webp names must come before the generic .webp test, and a path holding both .webp and, say,
     * hw_01 becomes a GifFramePart. For example a path with 12.webp or 13.webp gives a
     * DropGifFramePart, while 14.webp falls through to GifFramePart. Only the four .webp kinds
     * receive the Context and the path; the others are built from screen width, times and view
     * size alone.
     */
    public FramePart createFramePart(FrameRes frameRes, long startTime, long endTime) {
        // Pairs such as close_screen and close2_screen, open_screen and open2_screen, or hw_01 and
        // hw_10 are not substrings of each other, so their relative order does not change which
        // branch matches.
        FramePart frame = null;
        // contains rather than a suffix test: any path with 15.webp inside it, such as one ending
        // in 115.webp, also matches here.
        if (frameRes.getFramePath().contains("15.webp")) {
            frame = new LoveFramePart(ClippingApplication.PhoneWidth(),getContext(), frameRes.getFramePath(), startTime,
                    endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains("11.webp")) {
            frame = new MonochGifFramePart(ClippingApplication.PhoneWidth(),getContext(), frameRes.getFramePath(),
                    startTime, endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains("12.webp")
                || frameRes.getFramePath().contains("13.webp")) {
            frame = new DropGifFramePart(ClippingApplication.PhoneWidth(),getContext(), frameRes.getFramePath(), startTime,
                    endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains(".webp")) {
            frame = new GifFramePart(ClippingApplication.PhoneWidth(),getContext(), frameRes.getFramePath(),
                    startTime, endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains("close_screen")) {
            frame = new CloseScreenFramePart(ClippingApplication.PhoneWidth(),startTime , endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains("film_screen")) {
            frame = new FilmScreenFramePart(ClippingApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains("close2_screen")) {
            frame = new Close2ScreenFramePart(ClippingApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains("open_screen")) {
            frame = new OpenScreenFramePart(ClippingApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains("open2_screen")) {
            frame = new Open2ScreenFramePart(ClippingApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains("hw_01")) {
            frame = new HWMaskFramePart(ClippingApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains("hw_02")) {
            frame = new BatHWMaskFramePart(ClippingApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains("hw_03")) {
            frame = new SkullHWMaskFramePart(ClippingApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains("hw_04")) {
            frame = new SpiderHWMaskFramePart(ClippingApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains("hw_05")) {
            frame = new PumpkinHWMaskFramePart(ClippingApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains("hw_06")) {
            frame = new BoneHWMaskFramePart(ClippingApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains("hw_07")) {
            frame = new SpiderMoveHWMaskFramePart(ClippingApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains("hw_08")) {
            frame = new AntMoveHWMaskFramePart(ClippingApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains("hw_09")) {
            frame = new WitchHWMaskFramePart(ClippingApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains("hw_10")) {
            frame = new GhostHWMaskFramePart(ClippingApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains("easter02")) {
            frame = new Easter02FramePart(ClippingApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains("easter03")) {
            frame = new Easter03FramePart(ClippingApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (frameRes.getFramePath().contains("easter05")) {
            frame = new Easter05FramePart(ClippingApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        }

		// The path is stored on the part whichever subclass was chosen, including the kinds whose
		// constructors never receive it.
		frame.setPath(frameRes.getFramePath());
        return frame;
    }
}
