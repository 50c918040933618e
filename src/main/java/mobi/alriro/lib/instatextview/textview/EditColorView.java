/*
 * Panel that edits a TextFixedView's text and background look through two color galleries, two
 * texture galleries, two alpha seek bars and a background on/off button. Call setColorListener
 * first, then iniData. iniData reads the drawer's stored indexes and alphas, moves the gallery
 * pointers to match, and only then attaches the listeners. Each layer uses one index space: values
 * below SysColors.count are palette colors, and values at or above it are texture positions offset
 * by SysColors.count. The listeners share colorSwitchFlag, bgColorPoint and both alphas, so the
 * background button can restore the last choice.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.edit.TextFixedView;
import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.instatextview.resource.manager.BgTextureManager;
import mobi.alriro.lib.instatextview.text.Imager.StretchDrawable;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.TextureGalleryView.OnChangedListener;
import mobi.alriro.lib.sysbackground.event.listener.OnColorChangedListener;
import mobi.alriro.lib.sysbackground.color.SysColors;
import mobi.alriro.lib.sysbackground.widget.colorgallery.ColorGalleryView;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class EditColorView extends FrameLayout {

	public EditColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView();
	}

	public EditColorView(Context context) {
		super(context);
		iniView();
	}

	private ImageView bgButton;
	/**
	 * Background opacity from 0 to 255, kept even while no background is shown so it can be
	 * applied when one is set again.
	 */
	private int backgroundAlpha = 128;
	private int textAlpha = 255;
	/**
	 * True while a background image is set; the background seek bar pushes alpha to the view only
	 * when this is true, and bgButton toggles it.
	 */
	private boolean colorSwitchFlag = false;
	/**
	 * Last background choice in the shared index space; bgButton rebuilds the background from it,
	 * taking the texture path when it is at or above SysColors.count.
	 */
	private int bgColorPoint =33;

	private TextFixedView textFixedView;

	/**
	 * Must run before iniData, which returns early on a null view, so no listeners are attached
	 * and every listener here dereferences this field.
	 */
	public void setColorListener(TextFixedView textFixedView) {
		this.textFixedView = textFixedView;
	}

	
	/**
	 * Runs only at the end of iniData, so the anonymous listeners capture textChangeColor and
	 * bgChangeColor after they have been restored.
	 */
	private void iniListener(){
		textColor.setListener(new OnColorChangedListener() {
			
			// Starts false when iniData restored a texture, so the restored gallery position does
			// not replace it; otherwise the first color event is applied immediately.
			private boolean iniFlag = textChangeColor;
			@Override
			public void onColorChanged(int color) {

				// Matches the reported color against the palette to recover its index; a color not
				// in the palette changes nothing.
				for (int i = 0; iniFlag && i < SysColors.count; i++) {
					if (color == SysColors.getColor(i)) {
						textColor.setPointerVisibility(View.VISIBLE);
						textTexture.setPointerVisibility(View.INVISIBLE);
						
						textFixedView.setTextColor(color);
						textFixedView.setTextAlpha(textAlpha);
						
						TextDrawer textDrawer = textFixedView.getTextDrawer();
						if(textDrawer != null){
							textDrawer.setPaintColorIndex(i);
						}
						break;
					}
				}
				if (!iniFlag) {
					iniFlag = true;
				}
			}
		});
		
		bgColor.setListener(new OnColorChangedListener() {
			
			// Each instance keeps its own counters, so they reset whenever iniData attaches a new
			// listener.
			private boolean iniFlag = false;
			private int index = 0;

			@Override
			public void onColorChanged(int color) {
				// The first event returns here before iniFlag is touched, and the second only sets
				// iniFlag, so only the third and later events change the background.
				++index; 
				if(index < 2)return;
				for (int i = 0; iniFlag && i < SysColors.count; i++) {
					if (color == SysColors.getColor(i)) {
						bgColor.setPointerVisibility(View.VISIBLE);
						bgTexture.setPointerVisibility(View.INVISIBLE);
						
						textFixedView.cleanBgImage();
						StretchDrawable stretchDrawable = new StretchDrawable(textFixedView.getTextDrawer(), new ColorDrawable(color), new Rect(-15, -10, 15, 10));
						textFixedView.setBgImage(stretchDrawable,null,null,null,null);
						
						textFixedView.setBgAlpha(backgroundAlpha);
						
						TextDrawer textDrawer = textFixedView.getTextDrawer();
						if(textDrawer != null){
							textDrawer.setBgColorIndex(i);
						}
						
						textFixedView.invalidate();
						
						// Marks the background as on and remembers the palette index, so a later
						// bgButton press restores this color.
						colorSwitchFlag = true;
						if(!bgButton.isSelected()){
							bgButton.setSelected(true);
						}
						
						bgColorPoint = i;
						break;
					}
				}
				if (!iniFlag) {
					iniFlag = true;
				}
			}
		});
		
		textSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress p maps to alpha 255 - p, for example progress 55 gives 200; textAlpha
				// is kept so each new palette color is applied with the current opacity.
				textFixedView.setTextAlpha(255 - progress);	
				textAlpha = 255 - progress;
				textFixedView.invalidate();
			}
		});
		
		bgSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Stored always, but applied to the view only when a background is showing.
				backgroundAlpha = 255 - progress;
				if(colorSwitchFlag){
					textFixedView.setBgAlpha(backgroundAlpha);
					textFixedView.invalidate();
				}
			}
		});
		
		
		bgButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Turning off removes the image and stores -1 in the drawer, the value iniData
				// treats as no background.
				if (colorSwitchFlag) {
					bgButton.setSelected(false);
					textFixedView.cleanBgImage();
					textFixedView.invalidate();
					colorSwitchFlag = false;
					textFixedView.getTextDrawer().setBgColorIndex(-1);
				} else {
					// Turning on rebuilds from bgColorPoint: a palette color below
					// SysColors.count, otherwise texture bgColorPoint - SysColors.count, so
					// SysColors.count + 2 loads texture 2.
					textFixedView.cleanBgImage();
					if(bgColorPoint<SysColors.count){
						StretchDrawable stretchDrawable = new StretchDrawable(textFixedView.getTextDrawer(), new ColorDrawable(SysColors.getColor(bgColorPoint)), new Rect(-15, -10, 15, 10));
						textFixedView.setBgImage(stretchDrawable,null,null,null,null);
					}else{
						TextureRes textureRes = (TextureRes) (BgTextureManager.getInstance(getContext())).getRes(bgColorPoint - SysColors.count);
						textFixedView.getTextDrawer().setBgColorIndex(bgColorPoint);
						BitmapDrawable mDrawable = new BitmapDrawable(getResources(), textureRes.getLocalImageBitmap());
						mDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
						StretchDrawable stretchDrawable = new StretchDrawable(textFixedView.getTextDrawer(), mDrawable,
							new Rect(-15, -10, 15, 10));
						textFixedView.setBgImage(stretchDrawable,null,null,null,null);
					}
					
					textFixedView.setBgAlpha(backgroundAlpha);
					textFixedView.invalidate();
					bgButton.setSelected(true);
					colorSwitchFlag = true;
					// After a clear the index is -1 and the palette path does not set it, so it is
					// stored here; the texture path already stored it above.
					if(textFixedView.getTextDrawer().getBgColorIndex()==-1){
						bgColor.setPointerVisibility(View.VISIBLE);
						textFixedView.getTextDrawer().setBgColorIndex(bgColorPoint);
						
					}
					
				}
			}
		});
		
		textTexture.setOnChangedListener(new OnChangedListener() {
			int index = 0;
			@Override
			public void onChanged(TextureRes textureRes, int textIndex) {
				// When iniData restored a palette color, the first two change events are counted
				// and ignored, so the parked pointer does not replace the text color; after a
				// restored texture, every event applies.
				if (!textChangeColor || index >=2) {
					textTexture.setPointerVisibility(View.VISIBLE);
					textColor.setPointerVisibility(View.INVISIBLE);

					textFixedView.setShaderBitmap(textureRes.getLocalImageBitmap());

					TextDrawer textDrawer = textFixedView.getTextDrawer();
					if(textDrawer != null){
						// Texture choices are stored after the palette range, so texture 3 is
						// saved as SysColors.count + 3.
						textDrawer.setPaintColorIndex(textIndex + SysColors.count);
					}
				}else{
					++index;
				}
				
			}
		});
		
		bgTexture.setOnChangedListener(new OnChangedListener() {
			int index = 0;
			@Override
			public void onChanged(TextureRes textureRes, int bgIndex) {
				// Same gating as the text texture gallery: after a restored palette background,
				// the first two events are ignored.
				if (!bgChangeColor || index >=2) {
					// Stored in the shared index space so bgButton can rebuild this texture after
					// a toggle off and on.
					bgColorPoint = bgIndex + SysColors.count;
					bgTexture.setPointerVisibility(View.VISIBLE);
					bgColor.setPointerVisibility(View.INVISIBLE);
					
					textFixedView.cleanBgImage();
					BitmapDrawable mDrawable = new BitmapDrawable(getResources(), textureRes.getLocalImageBitmap());
					mDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
					StretchDrawable stretchDrawable = new StretchDrawable(textFixedView.getTextDrawer(), mDrawable,
						new Rect(-15, -10, 15, 10));
					textFixedView.setBgImage(stretchDrawable,null,null,null,null);
						
					textFixedView.setBgAlpha(backgroundAlpha);
					textFixedView.invalidate();
					
					textFixedView.getTextDrawer().setBgColorIndex(bgColorPoint);
					colorSwitchFlag = true;
					
					if(!bgButton.isSelected()){
						bgButton.setSelected(true);
					}
				}else{
					++index;
				}
				
			}
		});
		
	}
	
	
	private	ColorGalleryView textColor;
	private	ColorGalleryView bgColor;
	private	SeekBar textSeekBar;
	private	SeekBar bgSeekBar;
	
	private	TextureGalleryView textTexture;
	private	TextureGalleryView bgTexture;

	/**
	 * Inflates the layout into this view and caches its children; both constructors run it, so
	 * every later method can use these fields.
	 */
	private void iniView(){
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.edit_color_view, this, true);

		textColor = (ColorGalleryView) findViewById(R.id.text_color_gallery);
		bgColor = (ColorGalleryView) findViewById(R.id.bg_color_gallery);

		textColor.setFocusable(true);
		textColor.setPointerColor(getResources().getColor(R.color.edit_color_text_color));
		bgColor.setFocusable(true);
		bgColor.setPointerColor(getResources().getColor(R.color.edit_color_text_color));

		textSeekBar = (SeekBar) findViewById(R.id.text_alpha);
		bgSeekBar = (SeekBar) findViewById(R.id.bg_alpha);

		bgButton = (ImageView) findViewById(R.id.btn_bg_color);

		textTexture = (TextureGalleryView) findViewById(R.id.text_texture_gallery);
		textTexture.setAdapter(new TxtTextureAdapter(getContext()));
		textTexture.setPointerColor(getResources().getColor(R.color.edit_color_text_color));

		bgTexture = (TextureGalleryView) findViewById(R.id.bg_texture_gallery);
		bgTexture.setAdapter(new BgTextureAdapter(getContext()));
		bgTexture.setPointerColor(getResources().getColor(R.color.edit_color_text_color));
		
	}

	
	/**
	 * True unless iniData restored a texture; the listeners read it to decide whether startup
	 * events are skipped.
	 */
	private boolean textChangeColor = true;
	private boolean bgChangeColor = true;
	
	/**
	 * A negative paint index matches neither branch, so the text pointers and flags stay
	 * unchanged.
	 */
	public void iniData(){
		if(textFixedView == null || textFixedView.getTextDrawer()==null)return;
		
		int paintColorIndex = textFixedView.getTextDrawer().getPaintColorIndex();

		if (paintColorIndex >= 0 && paintColorIndex < SysColors.count) {
			textChangeColor = true;
			// The unused gallery is parked at a fixed position with its pointer hidden.
			textTexture.setPointTo(6);
			textColor.setPointTo(paintColorIndex);
			
			textColor.setPointerVisibility(View.VISIBLE);
			textTexture.setPointerVisibility(View.INVISIBLE);
			
			textColor.invalidate();
			
			textAlpha = textFixedView.getTextDrawer().getTextAlpha();
			textSeekBar.setProgress(255 - textAlpha);
			textTexture.invalidate();
		} else if (paintColorIndex >= SysColors.count) {
			textChangeColor = false;
			textColor.setPointTo(33);
			textTexture.setPointTo(paintColorIndex - SysColors.count);
			
			textAlpha = textFixedView.getTextDrawer().getTextAlpha();
			textSeekBar.setProgress(255 - textAlpha);
			textTexture.setPointerVisibility(View.VISIBLE);
			textColor.setPointerVisibility(View.INVISIBLE);
			
			textTexture.invalidate();
			textColor.invalidate();
		}

		int bgColorIndex = textFixedView.getTextDrawer().getBgColorIndex();
		if (bgColorIndex >= 0 && bgColorIndex < SysColors.count) {
			bgChangeColor = true;
			bgColorPoint = bgColorIndex;
			bgTexture.setPointTo(5);
			bgColor.setPointTo(bgColorPoint);
			
			backgroundAlpha = textFixedView.getTextDrawer().getBgAlpha();
			bgSeekBar.setProgress(255 - backgroundAlpha);
			
			bgColor.setPointerVisibility(View.VISIBLE);
			bgTexture.setPointerVisibility(View.INVISIBLE);
		} else if (bgColorIndex >= SysColors.count) {
			bgChangeColor = false;
			bgColorPoint = bgColorIndex;
			bgColor.setPointTo(33);
			bgTexture.setPointTo(bgColorPoint - SysColors.count);
			
			backgroundAlpha = textFixedView.getTextDrawer().getBgAlpha();
			bgSeekBar.setProgress(255 - backgroundAlpha);
			
			bgColor.setPointerVisibility(View.INVISIBLE);
			bgTexture.setPointerVisibility(View.VISIBLE);
		}else{
			bgColor.setPointTo(33);
			bgTexture.setPointTo(5);
			
			bgColor.setPointerVisibility(View.INVISIBLE);
			bgTexture.setPointerVisibility(View.INVISIBLE);
		}
		// Attached last so the listeners see the restored flags and pointer positions.
		iniListener();
	}


	private boolean isCreated = false;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!isCreated) {
			// The dimension is converted to dp and then back to px for the row height, while item
			// sizes use the dp value; for example, galleryH 50 gives items 10 by 40.
			int galleryH = DisplayUtil.px2dip(getContext(), getResources().getDimension(R.dimen.basic_color_gallery_h));
			int galleryW = DisplayUtil.dip2px(getContext(), galleryH);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) w, galleryW,Gravity.TOP);
			
			textColor.setLayoutParams(lp);
			bgColor.setLayoutParams(lp);
			textColor.setGalleryItemSize(galleryH / 5, galleryH / 5 * 4, 0, true);
			bgColor.setGalleryItemSize(galleryH / 5, galleryH / 5 * 4, 0, true);
			
			int textH = DisplayUtil.dip2px(getContext(), 40);
			// Both texture rows are 40 dp tall, span the full width, and use 30 by 30 items.
			LinearLayout.LayoutParams textureLP = new LinearLayout.LayoutParams((int) w, textH,Gravity.TOP);
			
			textTexture.setLayoutParams(textureLP);
			textTexture.setGalleryItemSize(30, 30, 0, true);
		
			bgTexture.setLayoutParams(textureLP);
			bgTexture.setGalleryItemSize(30, 30, 0, true);
		} else {
			isCreated = true;
		}
	}

	

}
