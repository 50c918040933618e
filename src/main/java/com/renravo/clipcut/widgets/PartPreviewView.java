/*
 * Shows a horizontal strip of thumbnail pages for one video part, with a dial that sets how many
 * pages there are and a tick marker over the strip. Turning the dial to level n sets the page
 * count to (n+1)*8, refreshes the adapter and notifies a ThumbLevelListener. setProgress maps a
 * 0–1 progress onto a pixel scroll of the strip. A scroll listener moves the tick with the content
 * while the strip is idle or no part and project are attached.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.widgets.adapters.StubPageCountAdapter;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class PartPreviewView extends FrameLayout {
	
	private VideoPart videoPart;
	private VideoProject project;
	private SimpleDateFormat timeFormat;
	private StubPageCountAdapter thumbAdapter;
	private RecyclerView recyclerView;
	private DialSeekBar seekBar;
	private ThumbLevelListener listener;
	private int thumbLevel;
	/**
	 * Last state reported by the scroll listener; it decides whether scroll deltas move the tick
	 * or feed scrollOffset.
	 */
	private int scrollState;
	private TickView tickView;

	private Handler handler = new Handler();

	public PartPreviewView(Context context) {
		super(context);
		init();
	}

	public VideoPart getVideoPart() {
		return videoPart;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Posted so the tick width is adjusted after the current layout pass.
		super.onSizeChanged(w, h, oldw, oldh);

		handler.post(new Runnable() {
			@Override
			public void run() {
				adjustTick();
			}
		});
	}

	public void setListener(ThumbLevelListener listener) {
		this.listener = listener;
	}

	public interface ThumbLevelListener {
		void onLevelChanged();
	}

	public void setProgress(double progress) {
		double length = videoPart.getLengthInTime();
		double secondProgress = length * progress;
		// progress times the page count, then times 1000 px per page below. For example, progress
		// 0.5 with 16 pages gives 8000 px; on a 1080px screen at density 3 the half-width minus
		// 2dp is 534, so the target is 7466. Negative targets clamp to 0.
		double center = secondProgress / length * thumbAdapter.getPageCount();
		center = center * 1000.0;
		int itemOffset = DisplayUtil.getScreenWidth(getContext()) / 2 - DisplayUtil.dip2px(getContext(), 2);
		int offset = (int)(center - itemOffset);
		if(offset < 0) {
			offset = 0;
		}
		// scrollBy takes a delta, so the current offset is subtracted to land on the absolute
		// target.
		recyclerView.scrollBy(offset - recyclerView.computeHorizontalScrollOffset(), 0);
		Log.v("aaaaaa", "scrollOffset=" + recyclerView.computeHorizontalScrollOffset());
	}

	public void setThumbCount(int count) {
		thumbAdapter.setPageCount(count);
		thumbAdapter.notifyDataSetChanged();
	}

	private void adjustTick() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tickView.getLayoutParams();
		// Only the width field of the tick's layout params is changed; no new params object is
		// set.
		if(thumbAdapter.getPageCount() == 17) {
			params.width = DisplayUtil.dip2px(getContext(), 72);
		}
		else {
			params.width = DisplayUtil.dip2px(getContext(), 48);
		}
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_part_preview, this, true);

		recyclerView = (RecyclerView) findViewById(com.mivimex.giphy.R.id.recycler_view);

		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
				LinearLayoutManager.HORIZONTAL, false));
		tickView = (TickView) findViewById(R.id.tick_view);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Moving the tick's left margin by -dx keeps it fixed relative to the scrolled
				// thumbnails.
				if(scrollState == RecyclerView.SCROLL_STATE_IDLE || videoPart == null
                        || project == null) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            tickView.getLayoutParams();
					layoutParams.leftMargin -= dx;
					tickView.setLayoutParams(layoutParams);
					return;
				}
				scrollOffset += dx;
				int totalOfs = scrollOffset;
				double duration = videoPart.getLengthInTime()/1000/thumbAdapter.getPageCount();
				// Keeps the running offset within 0–399 for positive totals.
				scrollOffset = totalOfs % 400;
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				scrollState = newState;
			}
		});
		
		seekBar = (DialSeekBar) findViewById(R.id.dial_seek_bar);
		seekBar.setNowPosition(0);
		
		seekBar.setListener(new DialSeekBar.OnDialChangeListener() {
			@Override
			public void onChanged(int level) {
				if(thumbLevel != level) {
					// Level 0 gives 8 pages, level 1 gives 16, and so on; repeat reports of the
					// same level are ignored.
					int count = (level+1)*8;
					setThumbCount(count);
					thumbLevel = level;
					if(listener != null) {
						listener.onLevelChanged();
					}
				}
			}
		});

		timeFormat = new SimpleDateFormat("mm:ss.SS", Locale.US);
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
	}

	private int scrollOffset;
	
}
