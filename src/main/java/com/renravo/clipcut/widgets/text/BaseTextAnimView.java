/*
 * Shows a six-column grid of text animations taken from BaseTextAnimManager and applies the picked
 * one to the sticker being edited. The owner must call setTextSticker and setVideoProject before
 * the user can pick an item, because the selection handler dereferences both;
 * setBaseTextEditListener is optional. On a pick, the sticker's animation is replaced using the
 * project duration and its style is refreshed. The listener is then asked to start a preview and
 * is given the animation's name.
 */
package com.renravo.clipcut.widgets.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.resources.BaseTextAnimManager;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.resources.AnimTextRes;
import mobi.alriro.ffplayerlib.core.VideoProject;

public class BaseTextAnimView extends FrameLayout {
	private RecyclerView recyclerView;
	private AnimTextAdapter2 animAdapter;
	/**
	 * 当前编辑的贴纸
	 */
	private AnimTextSticker textSticker;
	private BaseTextEditView.TextEditListener listener;

	public BaseTextAnimView(Context context) {
		super(context);
		initView();
	}

	public void setBaseTextEditListener(BaseTextEditView.TextEditListener listener) {
		this.listener = listener;
	}

	public void setTextSticker(AnimTextSticker textSticker) {
		this.textSticker = textSticker;
	}

	private VideoProject videoProject;
	public void setVideoProject(VideoProject videoProject) {
		this.videoProject = videoProject;
	}

	public BaseTextAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_base_text_anim_color, this, true);
		// An empty click listener makes the panel clickable, so taps on blank areas are consumed
		// here instead of reaching views underneath.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		recyclerView = findViewById(com.mivimex.giphy.R.id.recycler_view);
		TextView textView = findViewById(R.id.text_base);
		textView.setTypeface(ClippingApplication.TextFont);
		GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(),6);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setNestedScrollingEnabled(false);
		BaseTextAnimManager baseTextAnimManager=BaseTextAnimManager.getInstance(getContext());
		// Resources are copied in manager index order, 0 to getCount()-1, so adapter position i
		// matches manager index i; a count of 0 leaves an empty grid.
		List<AnimTextRes> animTextResList = new ArrayList<>();
		for (int i = 0; i < baseTextAnimManager.getCount(); i++) {
			animTextResList.add((AnimTextRes) baseTextAnimManager.getRes(i));
		}
		animAdapter = new AnimTextAdapter2(getContext(), animTextResList);
		recyclerView.setAdapter(animAdapter);

		animAdapter.setListener(itemClickListener);
	}

	private AnimTextAdapter2.AnimTextSelectListener itemClickListener = new AnimTextAdapter2.AnimTextSelectListener() {
		@Override
		public void onSelected(AnimTextRes res) {
			// The new animation spans the whole project duration. The style refresh follows so the
			// sticker reflects it before the preview starts; false tells the listener this preview
			// is not a font change.
			textSticker.changeAnimation(res.getAnimClass(), videoProject.getDuration());
			textSticker.updateTextStyle();
			if (listener != null) {
				listener.onStartPreviewAnim(textSticker, false, res);
				listener.onClickAnimt(res.getName());
			}
		}
	};
}
