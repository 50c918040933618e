/*
 * Draws a circular progress ring from three layers: a filled outer disk, a clockwise pie wedge
 * starting at the top and sized by the current angle, and an inner disk drawn on top that hides
 * all but a barWidth-wide rim. A bitmap is drawn in the centre. onMeasure derives the centre, both
 * radii and the drawing rectangles from the view size, so geometry changes show only after the
 * next measure pass. setProgress scales progress to a 0–100 percent, turns it into degrees through
 * setAngle, and then notifies the listener.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.lib.sysutillib.DisplayUtil;

public class MCircleSeekBar extends View {
    // no-op default so setProgress can always notify a listener
    private SeekBarChangeListener listener = new SeekBarChangeListener() {
        @Override
        public void onProgressChanged(MCircleSeekBar seekBar, int progress) {
        }
    };

     /**
      * Callback fired at the end of each setProgress call with the raw value that was passed in.
      */
     public  interface SeekBarChangeListener{     
        public void onProgressChanged(MCircleSeekBar seekBar, int progress);     
    };     
    
    private Paint bitmapPaint = null;
    private Paint trackPaint;//总进度画笔 
    private int viewWidth, viewHeight;//View宽高 
    private float centerX, centerY;//圆心 
    private float innerRadius, outerRadius;//内半径和外半径 
    /**
     * Holds the raw value given to setProgress, but setAngle overwrites it with a rounded 0–100
     * percent.
     */
    private int progress;//当前进度 
    /**
     * Divisor that setProgress uses to scale progress to a percent.
     */
    private int maxProgress = 100;//最多进度 
    
    private Bitmap startBitmap;
    private Bitmap endBitmap;
    private Bitmap thumbBitmap;
    
    private float arcLeft, arcTop, arcRight, arcBottom;
    private float thumbLeft, thumbTop, thumbRight, thumbBottom;
    private float thumbX,thumbY;
    /**
     * Square around the outer circle; the progress wedge is swept inside it.
     */
    private RectF arcRect = new RectF();
    /**
     * Bounding square of the inner circle, shrunk by 12 dp on each side; the centre bitmap is
     * scaled into it.
     */
    RectF thumbRect = new RectF();
    private float markPointX,markPointY;
 
    private float adjustmentFactor = 100;
    /**
     * Canvas measures degrees clockwise from three o'clock, so 270 starts the wedge at twelve
     * o'clock.
     */
    private int startAngle = 270;
    /**
     * Sweep of the progress wedge in degrees, from 0 to 360 for percents 0 to 100.
     */
    private int angle = 0;
    private int progressPercent = 30;

    /**
     * Ring thickness in pixels, since innerRadius is outerRadius minus this; it is read only in
     * onMeasure.
     */
    private int barWidth = 2;
    /**
     * When true, setProgress stores the value and notifies the listener without changing the
     * angle.
     */
    private boolean locked = false;
    private Paint backgroundPaint;
    private Paint progressPaint;
    private Canvas canvas = new Canvas();
    private Context context;

	public MCircleSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		 // 实例化画笔
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        // These paints get no explicit style, so they use FILL and the track and background
        // circles are drawn as solid disks.
        trackPaint = new Paint();
        backgroundPaint = new Paint();
        progressPaint = new Paint();
        
        trackPaint.setColor(Color.parseColor("#363636"));
        backgroundPaint.setColor(Color.parseColor("#272727"));
        progressPaint.setColor(Color.parseColor("#FFFFFF"));
 
        trackPaint.setAntiAlias(true);        
        backgroundPaint.setAntiAlias(true); 
        progressPaint.setAntiAlias(true);
        
        trackPaint.setStrokeWidth(5.0f);        
        backgroundPaint.setStrokeWidth(5.0f); 
        progressPaint.setStrokeWidth(5.0f);
        
        progressPaint.setStyle(Paint.Style.FILL);
        
        // context must be stored before loadBitmaps runs, because loadBitmaps reads its resources.
        this.context = context;
        
        loadBitmaps();        
	}

	public MCircleSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Same setup as the three-argument constructor, written out again because this constructor
	 * calls super directly.
	 */
	public MCircleSeekBar(Context context) {
		super(context);
		 // 实例化画笔
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        trackPaint = new Paint();
        backgroundPaint = new Paint();
        progressPaint = new Paint();
        
        trackPaint.setColor(Color.parseColor("#363636"));
        backgroundPaint.setColor(Color.parseColor("#272727"));
        progressPaint.setColor(Color.parseColor("#FFFFFF"));
 
        trackPaint.setAntiAlias(true);        
        backgroundPaint.setAntiAlias(true); 
        progressPaint.setAntiAlias(true);
        
        trackPaint.setStrokeWidth(5.0f);        
        backgroundPaint.setStrokeWidth(5.0f); 
        progressPaint.setStrokeWidth(5.0f);
        
        progressPaint.setStyle(Paint.Style.FILL);
        
        this.context = context;
        
        loadBitmaps();        
	}
	
    /**
     * 加载资源文件
     */
    public void loadBitmaps()
    {
        // 实例化bitmap
    	startBitmap =  BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_sticker);
    	// All three bitmaps decode the same drawable; the start and end ones only size the offsets
    	// in getXFromAngle and getYFromAngle.
    	endBitmap =  BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_sticker);
    	thumbBitmap =  BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_sticker);          
        
   
    }
	
	/** 
     * Y coordinate on the outer circle for a position out of 100, starting at the top.
     */ 
    public float getPointY(int position) { 
        // The position maps to 2π·position/100 radians, shifted back by π/2 so that position 0
        // lands at the top: for 0 the sine is -1, which gives centerY - outerRadius.
        return (float) (centerY+ outerRadius* Math.sin((float) (position*2*Math.PI/100)-Math.PI/2));
    } 
    
    /** 
     * X coordinate on the outer circle for a position out of 100, starting at the top.
     */ 
    public float getPointX(int position) { 
        // Position 25 gives an angle of 0 and a cosine of 1, so x = centerX + outerRadius, at
        // three o'clock.
        return (float) (centerX+ outerRadius* Math.cos((float) (position*2*Math.PI/100)-Math.PI/2));
    } 
    
    /**
	 * @return the adjustmentFactor
	 */
	public float getAdjustmentFactor() {
		return adjustmentFactor;
	}

    
	/**
	 * @return the angle
	 */
	public int getAngle() {
		return angle;
	}

	/**
	 * @return the barWidth
	 */
	public int getBarWidth() {
		return barWidth;
	}

	/**
	 * @return the maxProgress
	 */
	public int getMaxProgress() {
		return maxProgress;
	}
	
	/**
	 * @return the progress
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * @return the progressPercent
	 */
	public int getProgressPercent() {
		return progressPercent;
	}
	
	/**
	 * @return the listener
	 */
	public SeekBarChangeListener getSeekBarChangeListener() {
		return listener;
	}
	
	public float getXFromAngle(){
		// Subtracts half the wider of the start and end bitmaps, halved with integer division:
		// widths 48 and 40 with thumbX 100 give 100 - 24 = 76.
		int tw = ((startBitmap.getWidth() > endBitmap.getWidth()) ? startBitmap.getWidth() : endBitmap.getWidth());
		return thumbX-tw/2;
	}
	
	public float getYFromAngle(){
		// Same as getXFromAngle, but vertical, using the taller of the two bitmaps.
		int th = ((startBitmap.getHeight()> endBitmap.getHeight()) ? startBitmap.getHeight() : endBitmap.getHeight());
		return thumbY-th/2;
	}
	
	/**
	 * The drawing order matters: first the track disk, then the wedge, then the inner disk painted
	 * over both, so only a ring of width barWidth stays visible.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		//画背景总弧线  

		canvas.drawCircle(centerX, centerY, outerRadius, this.trackPaint);
		//画进度
		canvas.drawArc(arcRect, startAngle, angle, true, progressPaint);
		//画背景圆圈          
		canvas.drawCircle(centerX, centerY, innerRadius, this.backgroundPaint);              
		
		
		// The bitmap fills the inset inner square at the centre; it does not follow thumbX and
		// thumbY.
		canvas.drawBitmap(thumbBitmap, null, thumbRect, this.bitmapPaint);
		
		getXFromAngle();
		getYFromAngle();

		super.onDraw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();      
        viewHeight = getMeasuredHeight();  
            
        int minSize = viewWidth <= viewHeight ? viewWidth : viewHeight;                               
          
        //圆心  
        centerX = viewWidth /2;        
        // Integer arithmetic throughout: for a 301 x 400 view, centerX is 150, and outerRadius is
        // 301/2 = 150, times 80 = 12000, over 100 = 120, which is 80% of half the smaller side.
        centerY = viewHeight/2;

        //内外半径  
        outerRadius = minSize/2 * 80 / 100;      
        // With barWidth 2, innerRadius becomes 118 in that example.
        innerRadius = outerRadius - this.barWidth;  
          
        //总弧线左上右下位置  
        arcLeft = centerX - outerRadius;     
        arcRight = centerX + outerRadius;  
        arcTop = centerY - outerRadius;     
        arcBottom = centerY + outerRadius ;    

        
        //内圆圆圈大小  
        thumbLeft = centerX - innerRadius;     
        thumbRight = centerX + innerRadius;  
        thumbTop = centerY - innerRadius;     
        thumbBottom = centerY + innerRadius;              
        // The mark point treats progress as out of 100, not maxProgress, and uses the radii just
        // computed, so it must come after them.
        this.markPointX = getPointX(this.progress);
        this.markPointY = getPointY(this.progress);
        
        this.thumbX = this.markPointX;
        this.thumbY = this.markPointY;
        
        arcRect.set(this.arcLeft, this.arcTop, this.arcRight, this.arcBottom);
        
        thumbRect.set(thumbLeft+ DisplayUtil.dip2px(getContext(),12), thumbTop+DisplayUtil.dip2px(getContext(),12), thumbRight-DisplayUtil.dip2px(getContext(),12), thumbBottom-DisplayUtil.dip2px(getContext(),12));
    }
	
	/**
	 * @param adjustmentFactor the adjustmentFactor to set
	 */
	public void setAdjustmentFactor(float adjustmentFactor) {
		this.adjustmentFactor = adjustmentFactor;
	}

	/**
	 * 设置刻度
	 * @param angle the angle to set
	 */
	public void setAngle(int angle) {
		// Derives the percent from degrees: 90 gives 25.0, so progressPercent and progress both
		// become 25; dividing by 100 and multiplying by 100 leaves the value as it was before
		// rounding.
		this.angle = angle;
		float percent = angle / 360.f * 100.f;
		progressPercent = Math.round(percent);
		progress = Math.round(percent / 100f * 100f);
        this.invalidate();
	}
	public void setBackGroundColor(int color) {
		backgroundPaint.setColor(color);
	}
	
	/**
	 * @param barWidth the barWidth to set
	 */
	public void setBarWidth(int barWidth) {
		// Takes effect on the next onMeasure, the only place innerRadius is computed.
		this.barWidth = barWidth;
	}
	
	public void setMarkPointXY(int pro) {
		// Stores progress only; the angle and mark point are not updated until the next setAngle
		// or onMeasure.
		this.progress = pro;
	}
	
	/**
	 * @param maxProgress the maxProgress to set
	 */
	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}
	/**
	 * 设置进度
	 * @param progress 
	 */
	public void setProgress(int progress) {
		
		 this.progress = progress;
		 
		 if(!this.locked)
         {	     	            
            // Integer steps, and maxProgress must be non-zero. For progress 7 of 20: 700 / 20 =
            // 35, so the angle is 126. setAngle rewrites progress to 35, so the raw value 7 is
            // stored again afterwards and is the value the listener receives.
            int newPercent = (this.progress * 100) / (this.maxProgress);         
            this.setAngle(newPercent * 360 / 100);
            this.progress = progress;
            this.setProgressPercent(newPercent);
         }
		 
		 // Runs whether or not locked is set; with the default listener it does nothing.
		 this.listener.onProgressChanged(this, getProgress());

	}
	public void setProgressColor(int color) {
		progressPaint.setColor(color);
	}
	public void setProgressPercent(int progressPercent) {
		this.progressPercent = progressPercent;
	}
	
	public void setRingBackgroundColor(int color) {
		progressPaint.setColor(color);
	}

	/**
	 * @param listener the listener to set
	 */
	public void setSeekBarChangeListener(SeekBarChangeListener listener) {
		this.listener = listener;
	}
}
