/*
 * Editing bar for an animated text sticker: an operate view holds six buttons, and each button
 * swaps one lazily created editor panel (head color, shadow, background, spacing, font, animation)
 * into a content frame. bindSticker chooses the sticker. Every panel is given the current sticker
 * and listener each time it is shown, so the latest binding applies when a panel reopens. Tapping
 * the button of the panel already showing closes it, since each show method first calls
 * removeCurrentPanel. The caller's listener is wrapped so that any style update also sets the
 * textStyleUpdated flag.
 */
package com.renravo.clipcut.widgets.text;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.widgets.EditTextPartOperateView;
import com.renravo.clipcut.widgets.PartOperateView;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.resources.AnimTextRes;
import mobi.alriro.ffplayerlib.core.VideoProject;

public class BaseTextEditView extends FrameLayout {
	/**
	 * 用于展示不同编辑操作view
	 */
	private FrameLayout contentLayout;
	/**
	 * 当前展示的操作view
	 */
	private View currentPanel;
	/**
	 * 颜色view
	 */
	private ColorItemHeadView headView;
	private BaseTextFontView fontView;
	private ColorItemShadowView shadowView;
	private ColorItemSpacingView spacingView;
	private ColorItemBgView bgView;
	private BaseTextAnimView animView;

	/**
	 * 当前编辑的贴纸
	 */
	private AnimTextSticker textSticker;
	private EditTextPartOperateView operateView;

	private VideoProject videoProject;

	private TextEditListener listener;

	private Handler handler = new Handler();
	private View colorButton;

	public BaseTextEditView(Context context) {
		super(context);
		initView();
	}

	/**
	 * All six show methods share this pattern. isFirst is captured before anything changes, so the
	 * entry animation plays only when opening from an empty frame, not when switching from another
	 * panel. If this panel was already showing, removeCurrentPanel closes it and nothing else
	 * happens.
	 */
	private void showShadowPanel() {
		boolean isFirst = currentPanel == null;
		if (!removeCurrentPanel(shadowView)) {
			if (shadowView == null) {
				shadowView = new ColorItemShadowView(getContext());
			}
			shadowView.setTextSticker(textSticker);
			shadowView.setBaseTextEditListener(listener);
			// The frame holds one panel at a time, so the previous panel is removed before this
			// one is added and becomes currentPanel.
			contentLayout.removeAllViews();
			currentPanel = shadowView;
			if (isFirst) {
				setShowAnimToView(currentPanel);
			}
			contentLayout.addView(shadowView);
		}
	}

	private void showSpacingPanel() {
		boolean isFirst = currentPanel == null;
		if (!removeCurrentPanel(spacingView)) {
			if (spacingView == null) {
				spacingView = new ColorItemSpacingView(getContext());
			}
			spacingView.setTextSticker(textSticker);
			spacingView.setBaseTextEditListener(listener);
			contentLayout.removeAllViews();
			currentPanel = spacingView;
			if (isFirst) {
				setShowAnimToView(currentPanel);
			}
			contentLayout.addView(spacingView);
		}
	}


	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_base_part_edit2, this, true);

		contentLayout = findViewById(R.id.content_fl);
		operateView = (EditTextPartOperateView) findViewById(R.id.part_operate);

		// The order of addButton calls fixes the button order in the operate view. The color
		// button is kept so bindSticker can open the head panel through performClick.
		colorButton = operateView.addButton(R.drawable.btn_text_color_selector, com.mivimex.giphy.R.string.text_color, new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHeadPanel();
			}
		});

		operateView.addButton(R.drawable.btn_text_shadow_selector, com.mivimex.giphy.R.string.text_shadow, new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShadowPanel();
			}
		});

		operateView.addButton(R.drawable.btn_text_bg_selector, R.string.text_bg, new OnClickListener() {
			@Override
			public void onClick(View v) {
				showBgPanel();
			}
		});

		operateView.addButton(R.drawable.btn_text_spacing_selector, R.string.text_spacing, new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSpacingPanel();
			}
		});

		operateView.addButton(R.drawable.btn_text_font_selector, R.string.text_font, new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFontPanel();
			}
		});

		operateView.addButton(R.drawable.btn_text_anim_selector, R.string.animation, new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAnimPanel();
			}
		});

	}

	private void setHideAnimToView(View view) {
		// Hide and show animations run only when ClippingApplication.isHighPhone is true;
		// otherwise panels appear and vanish without animation. clearAnimation first drops any
		// animation left on the view from an earlier toggle.
		if (null != view && ClippingApplication.isHighPhone) {
			Animation mHiddenAction = AnimationUtils.loadAnimation(getContext(), R.anim.hide_anim);
			view.clearAnimation();
			view.setAnimation(mHiddenAction);
		}
	}

	private void setShowAnimToView(View view) {
		if (null != view && ClippingApplication.isHighPhone) {
			Animation mHiddenAction = AnimationUtils.loadAnimation(getContext(), R.anim.show_anim);
			view.clearAnimation();
			view.setAnimation(mHiddenAction);
		}
	}

	public PartOperateView getPartOperateView() {
		return operateView;
	}

	public AnimTextSticker getTextSticker() {
		return textSticker;
	}

	/**
	 * Wraps the caller's listener, and the wrapper is what panels receive. Only an already-built
	 * head panel is updated here; the other panels pick up the wrapper the next time their show
	 * method runs.
	 */
	public void setBaseTextEditListener(final TextEditListener listener) {
		this.listener = new TextEditListener() {
			@Override
			public void onStartPreviewAnim(AnimTextSticker textSticker, boolean res, AnimTextRes animTextRes) {
				listener.onStartPreviewAnim(textSticker, res, animTextRes);
			}

			@Override
			public void onUpdateTextStyle() {
				listener.onUpdateTextStyle();
				// Set after forwarding and never reset in this class, so once any panel reports a
				// change, isTextStyleUpdated stays true for the life of this view.
				textStyleUpdated = true;
			}

			@Override
			public void onClickAnimt(String animt) {
				listener.onClickAnimt(animt);
			}
		};

		if (headView != null) {
			headView.setBaseTextEditListener(this.listener);
		}
	}

	public void setOnInputListener(final PartOperateView.InputClickListener listener) {
		operateView.setOnInputClikedListener(new PartOperateView.InputClickListener() {
			@Override
			public void onInputClicked() {
				listener.onInputClicked();
			}
		});
	}

	public void setPartOperateListener(PartOperateView.PartOperateListener partOperateListener) {
		operateView.setPartOperateListener(partOperateListener);
	}

	public void setVideoProject(VideoProject videoProject) {
		this.videoProject = videoProject;
	}

	private void showAnimPanel() {
		boolean isFirst = currentPanel == null;
		if (!removeCurrentPanel(animView)) {
			if (animView == null) {
				// The video project is handed over only when the animation panel is first built; a
				// later setVideoProject call does not reach an existing animation panel.
				animView = new BaseTextAnimView(getContext());
				animView.setVideoProject(videoProject);
			}
			animView.setTextSticker(textSticker);
			animView.setBaseTextEditListener(listener);
			contentLayout.removeAllViews();
			currentPanel = animView;
			if (isFirst) {
				setShowAnimToView(currentPanel);
			}
			contentLayout.addView(animView);
		}
	}

	private void showBgPanel() {
		boolean isFirst = currentPanel == null;
		if (!removeCurrentPanel(bgView)) {
			if (bgView == null) {
				bgView = new ColorItemBgView(getContext());
			}
			bgView.setTextSticker(textSticker);
			bgView.setBaseTextEditListener(listener);
			contentLayout.removeAllViews();
			currentPanel = bgView;
			if (isFirst) {
				setShowAnimToView(currentPanel);
			}
			contentLayout.addView(bgView);
		}
	}

	private void showFontPanel() {
		boolean isFirst = currentPanel == null;
		if (!removeCurrentPanel(fontView)) {
			if (fontView == null) {
				fontView = new BaseTextFontView(getContext());
			}
			fontView.setTextSticker(textSticker);
			fontView.setBaseTextEditListener(listener);
			contentLayout.removeAllViews();
			currentPanel = fontView;
			if (isFirst) {
				setShowAnimToView(currentPanel);
			}
			contentLayout.addView(fontView);
		}
	}

	private void showHeadPanel() {
		boolean isFirst = currentPanel == null;
		if (!removeCurrentPanel(headView)) {
			if (headView == null) {
				headView = new ColorItemHeadView(getContext());
			}
			headView.setTextSticker(textSticker);
			headView.setBaseTextEditListener(listener);
			contentLayout.removeAllViews();
			currentPanel = headView;
			if (isFirst) {
				setShowAnimToView(currentPanel);
			}
			contentLayout.addView(headView);
		}
	}

	private boolean textStyleUpdated;

	public boolean isTextStyleUpdated() {
		return textStyleUpdated;
	}

	public void hideBorder() {
		textSticker.setShowBorder(false);
	}

	/**
	 * Switches editing to sticker, which must not be null: the previous sticker loses its border,
	 * and the new one shows its border and default char animation. With showPanel true, the color
	 * button's click runs showHeadPanel, which opens the head panel or closes it if it is already
	 * showing. With false, any open panel is closed.
	 */
	public void bindSticker(final AnimTextSticker sticker, final boolean showPanel) {
		if (textSticker != null) {
			textSticker.setShowBorder(false);
		}
		textSticker = sticker;
		operateView.setPart(sticker);
		sticker.setShowBorder(true);
		sticker.showDefaultCharAnim();
		if (showPanel) {
			colorButton.performClick();
		} else {
			removeCurrentPanel(currentPanel);
		}
		operateView.refreshState();
		// Runs 200 ms later on the handler. Only when showPanel is true does it select operation
		// index 4 in the operate view.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (showPanel) {
					operateView.selectOperate(4);
				}
			}
		}, 200);

	}

	public BaseTextEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * 若该面板正在显示则将其关闭，返回是否已关闭
	 */
	private boolean removeCurrentPanel(View newPanel) {
		// Only a non-null currentPanel can match. So bindSticker's
		// removeCurrentPanel(currentPanel) closes whatever is open and does nothing when the frame
		// is empty.
		if (currentPanel != null && currentPanel == newPanel) {
			setHideAnimToView(currentPanel);
			contentLayout.removeAllViews();
			currentPanel = null;
			return true;
		}
		return false;
	}

	public void resetOperateView() {
		operateView.reset();
	}

	/**
	 * Callbacks raised by the panels. onStartPreviewAnim asks the owner to preview a sticker's
	 * animation, and the animation panel passes false for isFontChange. onUpdateTextStyle reports
	 * a style edit, and onClickAnimt carries the picked animation's name.
	 */
	public interface TextEditListener {
		void onStartPreviewAnim(AnimTextSticker textSticker, boolean isFontChange, AnimTextRes animTextRes);

		void onUpdateTextStyle();

		void onClickAnimt(String animt);
	}
}
