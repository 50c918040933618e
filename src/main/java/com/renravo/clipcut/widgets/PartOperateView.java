/*
 * Builds a horizontally scrolling bar of edit actions for one timed item, plus a done button.
 * Preset buttons (split, copy, delete, move and an optional input button) forward clicks to a
 * PartOperateListener with the current part. presetButtons and presetListeners are kept as
 * parallel lists, so the two must be changed together. Custom buttons added by callers work as a
 * toggle: picking one greys out and disarms every preset and turns the done icon yellow. Picking
 * it again, or pressing done, restores the presets. Call updateLayoutWidth after adding buttons so
 * that widths and scrollToItem offsets are computed.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class PartOperateView extends FrameLayout {
	private HorizontalScrollView scrollView;
	private LinearLayout buttonsLayout;
	private View splitButton;
	private View copyButton;
	private View deleteButton;
	private View moveButton;
	private ImageView splitImage;
	/**
	 * Built-in action buttons in bar order; entry i is rearmed with presetListeners entry i by
	 * resetButtons.
	 */
	protected List<View> presetButtons;
	/**
	 * Caller-added buttons that take part in the select/deselect toggle; these are never disarmed.
	 */
	private List<View> customButtons;
	/**
	 * Click listeners stored at the same index as their button in presetButtons, so disabled
	 * buttons can be rearmed later.
	 */
	protected List<OnClickListener> presetListeners;
	/**
	 * The custom button currently selected, or null when the presets are active.
	 */
	private View selectedView;
	protected int unselectedColor = Color.parseColor("#DCDCDC");
	protected int selectedColor = Color.parseColor("#FFCF18");
	/**
	 * While false, resetButtons leaves the split button without a listener so it stays inert.
	 */
	private boolean cutEnabled = true;
	private ImageView doneImage;
	private View doneButton;
	private Handler handler = new Handler();
	PartOperateListener listener;

    private InputClickListener inputListener;
	/**
	 * Read from the first styleable attribute and defaults to true; the input button is only
	 * created when this is false.
	 */
	protected boolean inputHidden = true;

	private float itemWidth;  //代表item的宽度


	/**
	 * Clicking the selected button again, or passing null while nothing is selected, takes the
	 * first branch and restores every preset. Any other view becomes the single highlighted custom
	 * button and the presets are disarmed.
	 */
	private void toggleSelection(View clickView) {
		if (clickView == selectedView) {
			for (View v : customButtons) {
				v.setSelected(false);
				((TextView)v.findViewById(R.id.text_view)).setTextColor(unselectedColor);
			}
			resetButtons();
			doneImage.setImageResource(R.drawable.btn_ok_selector);
			selectedView = null;
		} else {
			selectedView = clickView;
			for (View v : customButtons) {
				if(v==clickView) {
					v.setSelected(true);
					((TextView) v.findViewById(R.id.text_view)).setTextColor(selectedColor);
				}else {
					v.setSelected(false);
					((TextView) v.findViewById(R.id.text_view)).setTextColor(unselectedColor);
				}
			}
			disableButtons();
			doneImage.setImageResource(R.drawable.btn_ok_yellow_selector);
		}
	}

	/**
	 * Rearms each preset with the listener at its own index, except that split gets none while
	 * cutting is disabled.
	 */
	protected void resetButtons() {
		for(View v : presetButtons) {
			((TextView)v.findViewById(R.id.text_view)).setTextColor(unselectedColor);
			v.setSelected(false);
			v.setOnClickListener(v == splitButton && !cutEnabled ? null
					: presetListeners.get(presetButtons.indexOf(v)));
		}
	}

	public void setCutEnable(boolean enable) {
		// Posted to the handler so the change runs on the thread that created this view and after
		// any pending posts. Images and listeners are only touched when the state actually flips.
		handler.post(() -> {
            if (cutEnabled != enable) {
                if (enable) {
                    splitImage.setImageResource(R.drawable.btn_part_split_selector);
                    splitButton.setOnClickListener(v -> {
                        if(listener != null) {
                            listener.onSplit(part);
                        }
                    });
                } else {
                    splitImage.setImageResource(R.mipmap.img_edit_split_none);
                    splitButton.setOnClickListener(null);
                }
            }
            cutEnabled = enable;
        });
	}

    public void setOnInputClikedListener(InputClickListener listener) {
        inputListener = listener;
    }

	TimedItem part;

	public void setPart(TimedItem part) {
		this.part = part;
	}

	public void setPartOperateListener(PartOperateListener listener) {
		this.listener = listener;
	}

	public interface PartOperateListener {
		void onCopy(TimedItem part);
		void onDelete(TimedItem part);
		void onMove(TimedItem part);
		void onSplit(TimedItem part);
		void onBack();
	}

    public interface InputClickListener {
        void onInputClicked();
    }

	public PartOperateView(Context context) {
		super(context);
		init(context, null);
	}

	public PartOperateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PartOperateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_part_operate, this, true);

		// An empty listener makes the bar clickable, so touches on it are consumed and not passed
		// to views behind it.
		setOnClickListener(v -> { });

		if(attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PartOperateView);
			inputHidden = array.getBoolean(0, true);
			array.recycle();
            Log.v("aaaaa", "isinputhidden=" + inputHidden);
		}

		scrollView = (HorizontalScrollView) findViewById(R.id.base_text_bar_scroll);

		buttonsLayout = (LinearLayout) findViewById(com.mivimex.onlinemusic.R.id.buttons_layout);
		doneImage = (ImageView) findViewById(R.id.img_done);
		doneButton = findViewById(R.id.btn_done);
		// With a selection, performClick reruns the custom button's action, and its own handler
		// usually clears the selection. The following toggleSelection then reads selectedView
		// again, which is null or still the same view, so it lands in the deselect branch either
		// way and the bar ends unselected. Without a selection, done means back.
		doneButton.setOnClickListener(v -> {
		    if (selectedView != null) {
                selectedView.performClick();
                toggleSelection(selectedView);
            } else if (listener != null) {
                listener.onBack();
            }
        });

		customButtons = new ArrayList<>();
		presetButtons = new ArrayList<>();
		presetListeners = new ArrayList<>();
		splitButton = addButton(R.drawable.btn_part_split_selector, R.string.split, v -> {
			if(listener != null) {
				listener.onSplit(part);
			}
		});
		splitImage = (ImageView) splitButton.findViewById(R.id.image_view);

		copyButton = addButton(R.drawable.btn_edit_copy_selector, R.string.copy, v -> {
			if(listener != null) {
				listener.onCopy(part);
			}
		});
		((ImageView)copyButton.findViewById(R.id.image_view)).setPadding(0,
				DisplayUtil.dip2px(getContext(), 1f), 0, 0);

		deleteButton = addButton(R.drawable.btn_edit_delete_selector, R.string.delete, v -> {
			if(listener != null) {
				listener.onDelete(part);
			}
		});
		((ImageView)deleteButton.findViewById(R.id.image_view)).setPadding(DisplayUtil.dip2px(getContext(), 1f),
				DisplayUtil.dip2px(getContext(), 1f),
				DisplayUtil.dip2px(getContext(), 1f),
				DisplayUtil.dip2px(getContext(), 1f));

		moveButton = addButton(R.drawable.btn_edit_turn_selector, R.string.move, v -> {
			if(listener != null) {
				listener.onMove(part);
			}
		});

		// The input button's click goes through inputListener, which may be set after
		// construction; it is looked up at click time.
		if(!inputHidden) {
			addButton(R.drawable.btn_input_selector, R.string.et_input, v -> {
                Log.v("aaaaa", "inout button initialize");
                if (inputListener != null) {
                    inputListener.onInputClicked();
                }
            });
		}

		// Gives the presets their listeners and colours once, applying the cutEnabled rule.
		resetButtons();
	}

	public void updateLayoutWidth() {
		// Usable width is the screen minus 50dp. Wider than 450dp gives a fixed 75dp slot;
		// otherwise it is divided by 5.5. For example, a 1080px screen at density 3 gives
		// (1080-150)/5.5 ≈ 169px per slot, so four buttons need about 676px.
		int screenWidth = DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dip2px(getContext(), 50);
        if(DisplayUtil.getScreenWidthDp(getContext()) - 50 > 450) {
			itemWidth = DisplayUtil.dip2px(getContext(), 75);
        } else {
			itemWidth = (screenWidth/5.5f);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(itemWidth *
                        (customButtons.size() + presetButtons.size())),
                FrameLayout.LayoutParams.MATCH_PARENT);
        buttonsLayout.setLayoutParams(layoutParams);
		buttonsLayout.setMinimumWidth((int)(itemWidth *
                (customButtons.size() + presetButtons.size())));
		requestLayout();
	}

	public void removeMoveButton() {
		// The index must be taken before the button leaves presetButtons. Only call this while the
		// move button is present, because indexOf would give -1 and the list removal would throw.
		presetListeners.remove(presetButtons.indexOf(moveButton));
		presetButtons.remove(moveButton);
		buttonsLayout.removeView(moveButton);
	}

	public void removeSplitButton() {
		// Same ordering rule as removeMoveButton: look up the index first, and the split button
		// must currently be in the bar.
		presetListeners.remove(presetButtons.indexOf(splitButton));
		presetButtons.remove(splitButton);
		buttonsLayout.removeView(splitButton);
	}

	/**
	 * Puts a removed split button back in its first place.
	 */
	public void addSplitButton() {
		// Precondition: the split button has been removed, since adding it back to the layout
		// while it still has a parent throws. Inserting at 0 in both lists keeps them aligned.
		presetListeners.add(0, v -> {
			if(listener != null) {
				listener.onSplit(part);
			}
		});
		presetButtons.add(0, splitButton);
		buttonsLayout.addView(splitButton, 0);
	}

	public void removeDeleteButton() {
		presetListeners.remove(presetButtons.indexOf(deleteButton));
		presetButtons.remove(deleteButton);
		buttonsLayout.removeView(deleteButton);
	}

	public boolean hasSplitButton() {
		return presetButtons.indexOf(splitButton) >= 0;
	}

	/**
	 * Presets are marked selected with translucent white text and lose their listeners until
	 * resetButtons runs.
	 */
	protected void disableButtons() {
	    Log.v("aaaaa", "parent hide operation called");
        for(View v : presetButtons) {
			((TextView)v.findViewById(R.id.text_view)).setTextColor(
					Color.parseColor("#4DFFFFFF"));
			v.setSelected(true);
			v.setOnClickListener(null);
		}
	}

	public View addCustomButton(int drawableRes, int textRes, View.OnClickListener listener) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout view = (FrameLayout) inflater.inflate(R.layout.item_view_part_operate, null, false);
		((ImageView)view.findViewById(R.id.image_view)).setImageResource(drawableRes);
		TextView textView = (TextView) view.findViewById(R.id.text_view);
		textView.setText(textRes);
		textView.setTypeface(ClippingApplication.TextFont);
		// The selection toggles only when the caller gave a listener, so a button built with null
		// does nothing on click.
		view.setOnClickListener((v) -> {
			if(listener != null) {
				listener.onClick(v);
				toggleSelection(v);
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1f;
		buttonsLayout.addView(view, params);
		customButtons.add(view);
		return view;
	}

	/**
	 * Appends to the end of the bar and records the listener at the same index as the view, which
	 * keeps the parallel-list rule.
	 */
	public View addButton(int drawableRes, int textRes, View.OnClickListener listener) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout view = (FrameLayout) inflater.inflate(R.layout.item_view_part_operate, null, false);
		((ImageView)view.findViewById(R.id.image_view)).setImageResource(drawableRes);
		TextView textView = (TextView) view.findViewById(R.id.text_view);
		textView.setText(textRes);
		textView.setTypeface(ClippingApplication.TextFont);
		textView.setTextColor(unselectedColor);
		view.setOnClickListener(listener);
		presetListeners.add(listener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1f;
		buttonsLayout.addView(view, params);
		presetButtons.add(view);
		return view;
	}

    public void clickDone() {
		// Goes through the done button's own handler, so the selection and back logic above apply.
		doneButton.performClick();
	}

public void scrollToItem(int index) {
	// Depends on itemWidth from updateLayoutWidth; before that it is 0 and every index scrolls to
	// the start.
	scrollView.scrollTo((int)(index * itemWidth), 0);
}
}
