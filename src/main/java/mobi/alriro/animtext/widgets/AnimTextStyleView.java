/*
 * Editing panel for one AnimTextSticker, where a bottom tab bar switches a container frame between
 * an animation picker, a font grid, a color panel and a settings panel. Each switch empties the
 * container through delAllView before the new panel is added. Choices made in a panel are written
 * straight onto the sticker and then reported through AnimTextStyleListener so the host can
 * redraw. The animation picker is shown at construction. release clears the container and hides
 * the sticker's border again.
 */
package mobi.alriro.animtext.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.DefaultAnimText;
import mobi.alriro.animtext.R;
import mobi.alriro.animtext.resources.AnimTextManager;
import mobi.alriro.animtext.resources.AnimTextRes;
import mobi.alriro.animtext.resources.TextColorRes;
import mobi.alriro.animtext.widgets.adapter.AnimTextAdapter;
import mobi.alriro.animtext.widgets.adapter.FontAdapter;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.lib.instatextview.text.TextDrawer.SHADOWALIGN;
import mobi.alriro.lib.instatextview.text.TextDrawer.TEXTALIGN;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class AnimTextStyleView extends FrameLayout{
	private RecyclerView fontList;
	private FrameLayout layoutContainer;
	private RecyclerView	textAnimList;

	private SettingView settingView;
	private TextColorView textColorView;
	private AnimTextAdapter adapter;
	private AnimTextStyleListener listener;
	private AnimTextSticker animTextSticker;
	private AnimTextBottomView animTextBottomView;
	private VideoProject videoProject;

	/**
	 * Host callbacks. onClickNum gets a tag for the opened tab ("typeface", "animText", "color",
	 * "setting", "reEdite"), and onClickAnimt gets the chosen animation's name.
	 */
	public interface AnimTextStyleListener {
		void onUpdateTextStyle();
		void onStartPreviewAnim(AnimTextSticker animTextSticker, boolean isplay, AnimTextRes animTextRes);





		void  onBack();

		void  onClickKey();
		
		void onClickNum(String str);
		
		void onClickAnimt(String str);
	}

	/**
	 * The new listener is asked to refresh at once, so it must be non-null here.
	 */
	public void setListener(AnimTextStyleListener listener) {
		this.listener = listener;
		listener.onUpdateTextStyle();
	}

	/**
	 * The sticker shows its border while this panel exists; release turns it off.
	 */
	public AnimTextStyleView(Context context, AnimTextSticker animTextSticker,VideoProject videoProject) {
		super(context);
		this.animTextSticker = animTextSticker;
		this.videoProject = videoProject;
		iniView();
		animTextSticker.setShowBorder(true);
	}



	private void iniView() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.view_anim_text_stype, this, true);

		animTextBottomView = (AnimTextBottomView) findViewById(R.id.anim_text_bottom_view);
		layoutContainer = (FrameLayout) findViewById(R.id.text_style_fl);

		// Dispatches on the id of the inner button that AnimTextBottomView forwards.
		animTextBottomView.setOnClickListener(v -> {

			if (v.getId() == R.id.bottom_back) {
				if (listener != null) {
					listener.onBack();
				}
			} else if (v.getId() == R.id.bottom_typeface) {

				// Each tab tears down the current panel before building its own, so the container
				// holds one panel at a time.
				delAllView();
				addTextFontList();
				if (listener != null) {
					listener.onClickNum("typeface");
				}

			} else if (v.getId() == R.id.bottom_anim) {
				delAllView();
				addAnimTextView();
				if (listener != null) {
					listener.onClickNum("animText");
				}
			} else if (v.getId() == R.id.bottom_color) {

				delAllView();
				addColorView();

				if (listener != null) {
					listener.onClickNum("color");
				}

			} else if (v.getId() == R.id.bottom_setting) {

				delAllView();
				addSettingView();

				if (listener != null) {
					listener.onClickNum("setting");
				}

			} else if (v.getId() == R.id.bottom_key) {

				// The key tab only empties the container and hands control to the host.
				delAllView();
				if (listener != null) {
					listener.onClickKey();
					listener.onClickNum("reEdite");
				}

			}
		});
		// The animation picker is the first panel, matching the bottom bar's initial marker.
		addAnimTextView();

		// An empty listener makes this view clickable, so taps on the panel are consumed here
		// rather than reaching views behind it.
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	public AnimTextSticker getAnimTextSticker() {
		return animTextSticker;
	}
	
	

	/**
	 * Each call builds a fresh list, AnimTextManager and adapter. The adapter field is replaced
	 * and is what update and updateAnimText work on.
	 */
	public void addAnimTextView() {
		textAnimList = new RecyclerView(getContext());

		AnimTextManager animTextManager = new AnimTextManager(getContext());
		adapter = new AnimTextAdapter(getContext(), animTextManager);
		textAnimList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		textAnimList.setAdapter(adapter);
		LayoutParams layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layoutParams.gravity=Gravity.CENTER;
		layoutContainer.addView(textAnimList, layoutParams);

		adapter.setListener(new AnimTextAdapter.OnClickAnimTextListener() {
			@Override
			public void onClickItem(AnimTextRes animTextRes, boolean isAnim) {
				// The sticker's animation is swapped, sized to the project duration, before the
				// host starts the preview.
				animTextSticker.changeAnimation(animTextRes.getAnimClass(),videoProject.getDuration());
				if (listener != null) {
					listener.onStartPreviewAnim(animTextSticker,isAnim, animTextRes);
					listener.onClickAnimt(animTextRes.getName());
				}

			}
		});

		//选择进入时的动画
		for (int i = 0; i < animTextManager.getCount(); i++) {
			// Selects the first entry whose animation class equals the runtime class of the
			// sticker's current animation; if none matches, no selection is set.
			AnimTextRes animTextRes = (AnimTextRes) animTextManager.getRes(i);
			if (animTextRes.getAnimClass() == animTextSticker.getAnimText().getClass()) {
				adapter.setSelectPos(i);
				break;
			}
		}
	}

	/**
	 * Empties the container and releases the picker's adapter when a picker exists. A second call
	 * is harmless because textAnimList is null after the first.
	 */
	public void delAnimTextView() {
		layoutContainer.removeAllViews();
		  if(textAnimList!=null){
			  AnimTextAdapter animTextAdapter = (AnimTextAdapter) textAnimList.getAdapter();
			  animTextAdapter.release();
		  }
		  textAnimList=null;
	}

	public void delTextFontList() {
		layoutContainer.removeAllViews();
		fontList = null;
	}

	/**
	 * Three-column grid over InstaTextView's typeface list.
	 */
	private void addTextFontList() {
		fontList = new RecyclerView(getContext());
		fontList.setLayoutManager(new GridLayoutManager(getContext(), 3));
		final FontAdapter adapter = new FontAdapter(getContext());
		fontList.setAdapter(adapter);
		layoutContainer.addView(fontList);
		// The position indexes getTfList directly, so the adapter's order must match that list.
		adapter.setOnItemPositionListener(position -> {
			animTextSticker.setTypeface(InstaTextView.getTfList().get(position));
			if (listener != null) {
				listener.onUpdateTextStyle();
			}
		});
		// Matching is by reference. index counts every entry, so a typeface at the third slot
		// gives setSelection(2); with duplicates the last match wins.
		int index = 0;
		for (android.graphics.Typeface tf2 : InstaTextView.getTfList()) {
			if (animTextSticker.getTypeface() == tf2) {
				adapter.setSelection(index);
			}
			index++;
		}

	}

	private void addColorView() {
		textColorView = new TextColorView(getContext());
		// The color panel is seeded from the sticker's current colors before it reports changes.
		textColorView.iniColorState(animTextSticker);
		textColorView.setListener(new TextColorView.ChangeTextColorListener() {
			@Override
			public void onChangeText(TextColorRes textColorRes) {
				animTextSticker.setTextColor(textColorRes.getColor());
				if (listener != null) {
					listener.onUpdateTextStyle();
				}
			}

			@Override
			public void onChangeShadow(TextColorRes textColorRes) {
				// BLUR and COLOR both turn the shadow on at RIGHT_BOTTOM only when it was off, so
				// an offset chosen earlier is kept. They differ in radius: 2dp converted to pixels
				// for blur, and a near-zero radius for a hard shadow.
				if (textColorRes.getColorType() == TextColorRes.ColorType.BLUR) {
					if (animTextSticker.getShadowAlign() == SHADOWALIGN.NONE) {
						animTextSticker.setPaintShadowLayer(SHADOWALIGN.RIGHT_BOTTOM);
					}
					animTextSticker.setShadowColor(textColorRes.getColor());
					animTextSticker.setRadiusShadow(DisplayUtil.dip2px(getContext(), 2.0f));
				} else if (textColorRes.getColorType() == TextColorRes.ColorType.COLOR) {
					if (animTextSticker.getShadowAlign() == SHADOWALIGN.NONE) {
						animTextSticker.setPaintShadowLayer(SHADOWALIGN.RIGHT_BOTTOM);
					}
					animTextSticker.setShadowColor(textColorRes.getColor());
					animTextSticker.setRadiusShadow(0.001f);
				} else if (textColorRes.getColorType() == TextColorRes.ColorType.NONE) {
					// NONE switches the shadow off; this code leaves its stored color as it was.
					animTextSticker.setPaintShadowLayer(SHADOWALIGN.NONE);
				}

				if (listener != null) {
					listener.onUpdateTextStyle();
				}
			}

			@Override
			public void onChangeBorder(TextColorRes textColorRes) {
				// Color types other than NONE and COLOR change nothing but still trigger a
				// refresh.
				if (textColorRes.getColorType() == TextColorRes.ColorType.NONE) {
					animTextSticker.setUseBorder(false);
				} else if (textColorRes.getColorType() == TextColorRes.ColorType.COLOR) {
					animTextSticker.setUseBorder(true);
					animTextSticker.setBorderColor(textColorRes.getColor());
				}
				if (listener != null) {
					listener.onUpdateTextStyle();
				}
			}
		});
		layoutContainer.addView(textColorView);
	}

	private void addSettingView() {
		// The settings panel is restored from the sticker's alignment and shadow before its
		// listener is attached.
		settingView = new SettingView(getContext());
		settingView.loadImage();
		layoutContainer.addView(settingView);
		settingView.iniSettingState(animTextSticker);
		settingView.setListener(new SettingView.SettingListener() {
			@Override
			public void onShadowAlign(SHADOWALIGN shadowalign) {
					// Only the shadow direction changes here; color and radius stay as the color
					// panel set them.
					animTextSticker.setPaintShadowLayer(shadowalign);
				if (listener != null) {
					listener.onUpdateTextStyle();
				}
			}

			@Override
			public void onTextAlign(TEXTALIGN textalign) {
					animTextSticker.setTextAlign(textalign);
					if (listener != null) {
						listener.onUpdateTextStyle();
					}
			}
		});
	}

	private void delColorView() {
		layoutContainer.removeAllViews();
		textColorView = null;
	}

	private void delSettingView() {
		layoutContainer.removeAllViews();
		settingView = null;
	}

	/**
	 * Empties the container and drops the references to all four panels, releasing the animation
	 * adapter on the way.
	 */
	private void delAllView() {
		delColorView();
		delTextFontList();
		delAnimTextView();
		delSettingView();

	}

	/**
	 * After this, update and updateAnimText do nothing, because adapter is null.
	 */
	public void release() {
		delAnimTextView();
		delColorView();
		if (animTextSticker != null) {
			animTextSticker.setShowBorder(false);
		}
		if (adapter != null) {
			adapter = null;
		}

	}

	/**
	 * Redraws the animation list only when one has been built.
	 */
	public void update() {
		if(adapter!=null)
		adapter.notifyDataSetChanged();
	}

	/**
	 * Resets to the first entry, DefaultAnimText: scrolls the list to the start, swaps the
	 * sticker's animation and selects position 0. It returns early only when no picker was ever
	 * built or after release; switching tabs does not null adapter.
	 */
	public void updateAnimText() {
		if(adapter==null){
			return;
		}
		if(textAnimList!=null){
			textAnimList.scrollToPosition(0);
		}
		animTextSticker.changeAnimation(DefaultAnimText.class,videoProject.getDuration());
		adapter.setSelectPos(0);
		adapter.notifyDataSetChanged();
	}
	
}
