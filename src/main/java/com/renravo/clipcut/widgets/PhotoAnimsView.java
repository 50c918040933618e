/*
 * Shows a six-column grid of photo animations and applies the chosen one to a photo part. The
 * constructor takes the part and project before init, because init reads the part's current
 * animation to preselect a grid cell. Picking a cell stores the resource, applies it and then
 * forwards it to the listener set through setListener. A toggle switches between applying to this
 * part only and applying to every image part in the project.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.resources.PhotoAnimManager;
import com.renravo.clipcut.widgets.adapters.TransitionAdapter;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.VideoAnimRes;
import mobi.alriro.ffplayerlib.videoanims.VideoAnimBuilder;

public class PhotoAnimsView extends FrameLayout {
	
	private RecyclerView recyclerView;
	private TransitionAdapter animAdapter;
	private TransitionAdapter.OnTransitionSelectedListener animSelectListener;
	private VideoPart videoPart;
	private VideoAnimRes selectedRes;

	private boolean applyToAll = false;
	private Handler handler = new Handler();
	private VideoProject project;


	public PhotoAnimsView(Context context, VideoPart part, VideoProject project ) {
		super(context);
		this.project = project;
		this.videoPart = part;
		init();
	}

	/**
	 * Each target part gets its own builder instance, created by reflection from the resource's
	 * class and then built against that part. A null class removes the part's animation. If
	 * creating an instance fails, the error is only printed, and parts already updated in the loop
	 * keep their new builder.
	 */
	public void applyAnim(VideoAnimRes res) {
		if(res != null) {
			try {
				if(applyToAll) {
					for(VideoPart part : project.getVideoParts()) {
						if(part instanceof ImageVideoPart) {
							if(res.getAnimClass() != null) {
								VideoAnimBuilder b = (VideoAnimBuilder) res.getAnimClass().newInstance();
								part.setVideoAnimBuilder(b);
								b.builder(part);
							}
							else {
								part.setVideoAnimBuilder(null);
							}
						}
					}
				}
				else {
					if(res.getAnimClass() != null) {
						VideoAnimBuilder b = (VideoAnimBuilder) res.getAnimClass().newInstance();
						videoPart.setVideoAnimBuilder(b);
						b.builder(videoPart);
					}
					else {
						videoPart.setVideoAnimBuilder(null);
					}
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
	}

	public VideoAnimRes getAnimRes() {
		return selectedRes;
	}

	public VideoPart getVideoPart() {
		return videoPart;
	}
	
	public void setListener(TransitionAdapter.OnTransitionSelectedListener l) {
		animSelectListener = l;
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater)getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_anims, this, true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		recyclerView = (RecyclerView) findViewById(com.mivimex.giphy.R.id.recycler_view);
		GridLayoutManager manager = new GridLayoutManager(getContext(),6);
		recyclerView.setLayoutManager(manager);
		
		animAdapter = new TransitionAdapter(getContext());
		recyclerView.setAdapter(animAdapter);
		// Preselects the cell of the part's current builder class; a part without animators
		// selects cell 0.
		if(videoPart.isUseAnimators()) {
			animAdapter.setSelectedPosition(PhotoAnimManager.getInstance(getContext()).
					getIndexOf(videoPart.getVideoAnimBuilder().getClass()));
		}
		else {
			animAdapter.setSelectedPosition(0);
		}

		// The listener from setListener is called without a null check, so it must be set before
		// the user can pick a cell.
		animAdapter.setOnTransitionSelectedListener(res -> {
			selectedRes = res;
			applyAnim(res);
			animSelectListener.onTransitionSelected(res);
		});

		findViewById(R.id.btn_all_trans).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only affects later picks; an animation already applied is not spread to other
				// parts when the toggle turns on.
				applyToAll = !applyToAll;
				if(applyToAll) {
					findViewById(R.id.view_all_trans_select).
							setBackgroundResource(R.drawable.shape_trans_all_bg_select);
				}
				else {
					findViewById(R.id.view_all_trans_select).
							setBackgroundResource(R.drawable.shape_trans_all_bg);
				}
			}
		});

		((TextView)findViewById(R.id.trans_all_text)).setTypeface(ClippingApplication.TextFont);

		((TextView)findViewById(R.id.text_base)).setTypeface(ClippingApplication.TextFont);

	}

}
