/*
 * A full-screen text editing panel: it inflates its layout and wires a bottom bar of four tool
 * buttons (keyboard, font list, color, settings) plus a finish button. Each tool click first calls
 * invalidViews, which hides every panel, deselects every button and closes the soft keyboard, and
 * then shows its own panel. editText(TextDrawer) loads a drawer into the TextFixedView and opens
 * keyboard mode. finishEditText hands the drawer back to the attached InstaTextView. onSizeChanged
 * treats the height lost to the soft keyboard as the size of the font list area, and cancels
 * editing when the keyboard closes. setVisibility loads the images when the view is shown and
 * releases them when it is made invisible.
 */
package mobi.alriro.lib.instatextview.edit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.EditColorView;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.instatextview.textview.SettingView;
import mobi.alriro.lib.instatextview.utils.SelectorImageView;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * 编辑文本视图，显示控制操作
 */
public class EditTextView extends FrameLayout {

	/**
	 * Stays null until setInstaTextView is called; cancelEdit and finishEditText then do nothing
	 * on it.
	 */
	private InstaTextView instaTextView;

	private RelativeLayout colorLayout;
	private EditColorView editColorView;
	private SettingView settingView;

	private ListView fontList;
	private FontAdapter fontAdapter;
	private SelectorImageView keyImage;
	private SelectorImageView typefaceImage;
	private SelectorImageView colorImage;
	private SelectorImageView settingImage;
	private SelectorImageView finishImage;
	private View keyButton;
	private View typefaceButton;
	private View colorButton;
	private View settingButton;
	private View finishButton;
	private TextFixedView editText;
	private Context mcontext;

	private Handler handler = new Handler();
	/**
	 * True while keyboard mode is active. onSizeChanged only resizes layouts or cancels editing
	 * while this is set, so any panel switch, which clears it, stops keyboard-driven resizing.
	 */
	private boolean showInputFlag = true;
	private FrameLayout editLayout;
	private FrameLayout listLayout;
	private InputMethodManager imm;
	View rootLayout;

	public EditTextView(Context context) {
		super(context);
		this.mcontext = context;
		iniView();
	}

	public EditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mcontext = context;
		iniView();
	}

	public EditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mcontext = context;
		iniView();
	}

	/**
	 * Only the four tool images are cleared here; finishImage is never given the selected state by
	 * this method.
	 */
	private void imageSelect(SelectorImageView image) {
		keyImage.setSelected(false);
		typefaceImage.setSelected(false);
		colorImage.setSelected(false);
		settingImage.setSelected(false);

		image.setSelected(true);
	}

	private void iniColor() {
		colorLayout = (RelativeLayout) rootLayout
				.findViewById(R.id.bg_layout);
		editColorView = (EditColorView) rootLayout
				.findViewById(R.id.edit_color_view);
		editColorView.setColorListener(editText);
	}

	/**
	 * Reads the typeface index from the editor's current drawer, so a drawer must already be set,
	 * as editText(TextDrawer) does before calling this.
	 */
	private void iniData() {
		fontAdapter.setSelection(editText.getTextDrawer().getTypefaceIndex());
		editColorView.iniData();
		settingView.iniData();
	}

	private void iniFont() {
		fontAdapter = new FontAdapter(getContext());
		fontAdapter.setEditText(editText);
		fontList.setAdapter(fontAdapter);
	}

	private void iniSetting() {
		settingLayout = (RelativeLayout) rootLayout
				.findViewById(R.id.setting_layout);
		settingView = (SettingView) rootLayout
				.findViewById(R.id.edit_setting_view);
		settingView.setTextFixedView(editText);
	}

	private RelativeLayout settingLayout;

	private void iniView() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and added as this view's only child at the end of iniView,
		// after all wiring is done.
		rootLayout = layoutInflater.inflate(R.layout.edit_text_view, null);

		editLayout = (FrameLayout) rootLayout.findViewById(R.id.edit_layout);
		listLayout = (FrameLayout) rootLayout.findViewById(R.id.list_layout);
		keyButton = rootLayout.findViewById(R.id.bottom_key);
		typefaceButton = rootLayout.findViewById(R.id.bottom_typeface);
		colorButton = rootLayout.findViewById(R.id.bottom_color);
		settingButton = rootLayout.findViewById(R.id.bottom_setting);
		finishButton = rootLayout.findViewById(R.id.bottom_finish);

		fontList = (ListView) rootLayout.findViewById(R.id.font_list_view);
		editText = (TextFixedView) rootLayout.findViewById(R.id.editText1);

		keyImage = (SelectorImageView) rootLayout.findViewById(R.id.image_key);
		// When the click effect is turned off, the pressed path is the same image as the normal
		// path, so pressing the icon shows no change. The same pattern repeats for the other four
		// icons.
		keyImage.setImgPath("text/text_ui/img_keyboard.png");
		if(InstaTextView.isEditButtonClickEffect()){
			keyImage.setImgPressedPath("text/text_ui/img_keyboard_pressed.png");
		}else{
			keyImage.setImgPressedPath("text/text_ui/img_keyboard.png");
		}
		keyImage.loadImage();
		typefaceImage = (SelectorImageView) rootLayout
				.findViewById(R.id.image_typeface);
		typefaceImage.setImgPath("text/text_ui/img_text.png");
		if(InstaTextView.isEditButtonClickEffect()){
			typefaceImage.setImgPressedPath("text/text_ui/img_text_pressed.png");
		}else{
			typefaceImage.setImgPressedPath("text/text_ui/img_text.png");
		}
		typefaceImage.loadImage();
		colorImage = (SelectorImageView) rootLayout
				.findViewById(R.id.image_color);
		colorImage.setImgPath("text/text_ui/img_color.png");
		if(InstaTextView.isEditButtonClickEffect()){
			colorImage.setImgPressedPath("text/text_ui/img_color_pressed.png");
		}else{
			colorImage.setImgPressedPath("text/text_ui/img_color.png");
		}
		colorImage.loadImage();
		settingImage = (SelectorImageView) rootLayout
				.findViewById(R.id.image_setting);
		settingImage.setImgPath("text/text_ui/img_edit.png");
		if(InstaTextView.isEditButtonClickEffect()){
			settingImage.setImgPressedPath("text/text_ui/img_edit_pressed.png");
		}else{
			settingImage.setImgPressedPath("text/text_ui/img_edit.png");
		}
		settingImage.loadImage();

		finishImage = (SelectorImageView) rootLayout
				.findViewById(R.id.image_finish);
		finishImage.setImgPath("text/text_ui/img_confirm.png");
		if(InstaTextView.isEditButtonClickEffect()){
			finishImage.setImgPressedPath("text/text_ui/img_confirm_pressed.png");
		}else{
			finishImage.setImgPressedPath("text/text_ui/img_confirm.png");
		}
		finishImage.loadImage();
		finishImage.setTouchFlag(false);

		imm = (InputMethodManager) editText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		// Each tool listener switches panels only if its button is not already selected, but it
		// logs the analytics event on every click, including repeat clicks.
		OnClickListener keyListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!keyButton.isSelected()) {
					invalidViews();

					// showInputFlag is set again right after invalidViews cleared it, so
					// onSizeChanged will react to the keyboard opening.
					imm.showSoftInput(editText, 0);
					showInputFlag = true;
					keyButton.setSelected(true);
					imageSelect(keyImage);
					if (!editText.isShowCaretFlag())
						editText.setShowCaretFlag(true);
				}

				if (InstaTextView.flurryAgentListener != null) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("editButton", "key");
					InstaTextView.flurryAgentListener.logEvent("TextWidget", params);
				}
			}
		};
		// Picking fonts, colors or settings hides the caret, and only keyboard mode turns it back
		// on.
		OnClickListener typefaceListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!typefaceButton.isSelected()) {
					invalidViews();

					fontList.setVisibility(View.VISIBLE);
					typefaceButton.setSelected(true);
					imageSelect(typefaceImage);
					if (editText.isShowCaretFlag())
						editText.setShowCaretFlag(false);
				}

				if (InstaTextView.flurryAgentListener != null) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("editButton", "Font");
					InstaTextView.flurryAgentListener.logEvent("TextWidget", params);
				}
			}
		};
		OnClickListener finishListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The drawer is read here, before finishEditText clears it from the editor, so the
				// live drawer reaches InstaTextView.
				finishEditText(editText.getTextDrawer());
			}
		};
		OnClickListener settingListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!settingButton.isSelected()) {
					invalidViews();

					settingLayout.setVisibility(View.VISIBLE);
					settingButton.setSelected(true);
					imageSelect(settingImage);
					if (editText.isShowCaretFlag())
						editText.setShowCaretFlag(false);
				}

				if (InstaTextView.flurryAgentListener != null) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("editButton", "setting");
					InstaTextView.flurryAgentListener.logEvent("TextWidget", params);
				}
			}
		};
		OnClickListener colorListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!colorButton.isSelected()) {
					invalidViews();

					colorLayout.setVisibility(View.VISIBLE);
					colorButton.setSelected(true);
					imageSelect(colorImage);
					if (editText.isShowCaretFlag())
						editText.setShowCaretFlag(false);
				}

				if (InstaTextView.flurryAgentListener != null) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("editButton", "color");
					InstaTextView.flurryAgentListener.logEvent("TextWidget", params);
				}
			}
		};

		// 底部按钮
		keyButton.setOnClickListener(keyListener);
		// Each listener is attached both to the button area and to its icon, so a tap on either
		// one triggers the same action.
		typefaceButton.setOnClickListener(typefaceListener);
		finishButton.setOnClickListener(finishListener);
		colorButton.setOnClickListener(colorListener);
		settingButton.setOnClickListener(settingListener);

		// 底部图标
		keyImage.setOnClickListener(keyListener);
		typefaceImage.setOnClickListener(typefaceListener);
		finishImage.setOnClickListener(finishListener);
		colorImage.setOnClickListener(colorListener);
		settingImage.setOnClickListener(settingListener);

		// editLayout starts at full screen size; onSizeChanged later shrinks it to the visible
		// height while the keyboard is up.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				DisplayUtil.getScreenWidth(getContext()), DisplayUtil.getScreenHeight(getContext()));
		editLayout.setLayoutParams(layoutParams);

		// These must run after editText is found above, because each one hands editText to its
		// child view or adapter.
		iniColor();
		iniFont();
		iniSetting();

		if(InstaTextView.isEditButtonClickEffect()){
			imageSelect(keyImage);
		}
		if(InstaTextView.getEditSelectRectVisibility()==GONE){
			setSelectRectVisibility(GONE);
		}

		addView(rootLayout);
	}

	/**
	 * Resets the panel to a neutral state: no panel visible, no button selected and the keyboard
	 * hidden. Every mode switch calls it before showing its own panel.
	 */
	private void invalidViews() {
		fontList.setVisibility(View.GONE);
		colorLayout.setVisibility(View.GONE);
		settingLayout.setVisibility(View.GONE);
		keyButton.setSelected(false);
		typefaceButton.setSelected(false);
		colorButton.setSelected(false);
		settingButton.setSelected(false);
		finishImage.setSelected(false);

		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		showInputFlag = false;
	}

	private void setSelectRectVisibility(int visibility){
		rootLayout.findViewById(R.id.image_key_select).setVisibility(visibility);
		rootLayout.findViewById(R.id.image_typeface_select).setVisibility(visibility);
		rootLayout.findViewById(R.id.image_color_select).setVisibility(visibility);
		rootLayout.findViewById(R.id.image_setting_select).setVisibility(visibility);
	}

	/**
	 * Posts the change to the handler, so the view becomes visible on a later message-loop turn
	 * instead of at once.
	 */
	private void showView(final View v) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				v.setVisibility(View.VISIBLE);
			}
		});
	}

	public void cancelEdit() {
		if (instaTextView != null) {
			// The finish callback is made before the cancel call, so listeners see editing end
			// before the cancel takes effect.
			instaTextView.callFinishEditText();
			instaTextView.cancelEdit();
		}
	}

	/** 检测Android设备是否有虚拟按键的NavigationBar **/
	public boolean checkDeviceHasNavigationBar() {
		boolean hasNavigationBar = false;
		Resources rs = mcontext.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool",
				"android");
		if (id > 0) {
			hasNavigationBar = rs.getBoolean(id);
		}
		try {
			Class<?> systemPropertiesClass = Class
					.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass,
					"qemu.hw.mainkeys");
			if ("1".equals(navBarOverride)) {
				hasNavigationBar = false;
			} else if ("0".equals(navBarOverride)) {
				hasNavigationBar = true;
			}
		} catch (Exception e) {

		}
		return hasNavigationBar;
	}

	/** 编辑文本 **/
	public void editText(TextDrawer drawable) {// 编辑
		// A null drawer is ignored, and the editor state stays as it was.
		if (null != drawable) {
			// The drawer has to be set before iniData, which reads the typeface index from it.
			editText.setTextDrawer(drawable);
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			// Resets every panel, then opens the keyboard, so editing always starts in keyboard
			// mode.
			invalidViews();

			imm.showSoftInput(editText, 0);
			showInputFlag = true;
			keyButton.setSelected(true);
			iniData();
			if (!editText.isShowCaretFlag())
				editText.setShowCaretFlag(true);
			editText.setPaintShadowLayer(drawable.getPaintShadowLayer());
			invalidate();
		}
	}

	public void finishEditText(TextDrawer drawable) {
		// Clearing the drawer first detaches it from the editor before InstaTextView takes it back
		// through the drawable argument.
		editText.setTextDrawer(null);
		invalidViews();

		if (instaTextView != null) {
			instaTextView.finishEditText(drawable);
		}

		if (instaTextView != null) {
			instaTextView.callFinishEditText();
		}
	}

	/**
	 * 获取底部虚拟按键栏的高度
	 */
	public int getBottomStatusHeight() {
		// Real height minus usable height, e.g. 1920 - 1794 = 126 pixels of navigation bar. If
		// getDpi fails and returns 0, the result is negative.
		return getDpi() - getScreenHeight();
	}

	/**
	 * 获取屏幕的真实高度（包含虚拟按键栏）
	 */
	public int getDpi() {
		// Despite the name, this returns the real display height in pixels from
		// Display.getRealMetrics, called through reflection. It returns 0 if that call throws.
		int dpi = 0;
		WindowManager windowManager = (WindowManager) mcontext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		@SuppressWarnings("rawtypes")
		Class c;
		try {
			c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, displayMetrics);
			dpi = displayMetrics.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return dpi;
	}

	public InstaTextView getInstaTextView() {
		return instaTextView;
	}

	/**
	 * 获取屏幕的显示高度
	 */
	public int getScreenHeight() {
		WindowManager windowManager = (WindowManager) mcontext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics leaves out the system decoration area, so this height is smaller than
		// getDpi's when a navigation bar is shown.
		display.getMetrics(dm);
		int screenHeight = dm.heightPixels;
		return screenHeight;
	}

	public void loadImage() {
		settingView.loadImage();
	}

	private int topViewHeight = 0;

	/**
	 * 监听键盘或输入法的显示隐藏
	 */

	private boolean onCreateFlag = false;

	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		// The first height seen is kept as the full height with no keyboard, and later heights are
		// measured against it.
		if (topViewHeight == 0) {
			topViewHeight = h;
		}

		// 这里通过一个handle来确保已经弹出了输入法
		handler.post(new Runnable() {
			@Override
			public void run() {

				if (imm != null && showInputFlag && imm.isActive()) {
					// The height the keyboard takes, e.g. 1794 - 1000 = 794. It is zero when the
					// view is back at full height.
					int height = topViewHeight - h;
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
					editLayout.setLayoutParams(layoutParams);

					// The first qualifying resize only sets onCreateFlag. After that, returning to
					// full height while visible means the keyboard closed, and editing is
					// cancelled.
					if (onCreateFlag && getVisibility() == View.VISIBLE
							&& height == 0) {
						cancelEdit();
					}
					if (!onCreateFlag)
						onCreateFlag = true;
					layoutParams = new LinearLayout.LayoutParams(w, height);
					if (checkDeviceHasNavigationBar()) {
						// With a navigation bar the list area is reduced by the bar height, e.g.
						// 794 - 126 = 668 pixels.
						layoutParams.height = height - getBottomStatusHeight();
						listLayout.setLayoutParams(layoutParams);
					} else {
						listLayout.setLayoutParams(layoutParams);
					}

				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Returns true for every event, so touches are consumed here and never reach views
		// underneath the editor.
		return true;
	}

	public void releaseImage(ImageView imageView) {
		if (null != imageView) {
			// Expects a BitmapDrawable; any other drawable type makes this cast throw
			// ClassCastException.
			BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
			if (null != bd) {
				imageView.setBackgroundResource(0);
				bd.setCallback(null);
				Bitmap bm = bd.getBitmap();
				if (bm != null && !bm.isRecycled())
					bm.recycle();
				imageView.setImageBitmap(null);
			}
			// Runs for every non-null view, even one without a drawable.
			System.gc();
		}
	}

	public void setInstaTextView(InstaTextView instaTextView) {
		this.instaTextView = instaTextView;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Only VISIBLE and INVISIBLE are handled; GONE changes visibility but neither loads nor
		// releases any images.
		if (visibility == View.VISIBLE) {
			editText.loadImage();
			loadImage();
		} else if (visibility == View.INVISIBLE) {
			editText.dispose();
			settingView.loadImage();
			keyImage.releaseImage();
			typefaceImage.releaseImage();
			colorImage.releaseImage();
			settingImage.releaseImage();
			finishImage.releaseImage();

		}
	}
}
