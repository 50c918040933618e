/*
 * Draws one bitmap overlay onto a canvas while a frame time lies between startTime and endTime,
 * placing it with a matrix taken from a time-sorted list of StickerShowState keyframes.
 * getShowMatrix blends the keyframes before and after the frame time; when isChangeLocation is
 * set, draw and contains instead use the earlier keyframe's matrix unchanged. drawBorder computes
 * the on-screen button rects from the mapped corners, and contains(x, y, time) widens those rects
 * into touch rects, hit-tests them and records touchType, so button hits rely on a prior
 * drawBorder call. fadingAlpha ramps the paint alpha in and out near both ends of the time range.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.ffplayerlib.R;
import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.VideoStickerMemento;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class VideoSticker implements TimedItem, ObjectOriginator {
	protected WBRes.LocationType imageType;
	protected Bitmap stickerBmp;
	/**
	 * Frame time seen by the previous fadingAlpha call; a repeated frame time leaves mShowAlpha as
	 * it was.
	 */
	protected long oldTime;
	protected boolean isShowBorder;
	protected boolean isShowCancel=false;
	protected boolean isShowAnchor=true;
	protected boolean isUseDottedBox=false;
	protected Matrix oriMatrix;
	protected String srcFilePath;
	/**
	 * Kept in ascending startTime order by addStickerLocat and sortStickerLocation; the next,
	 * previous, last and interpolation lookups all depend on that order.
	 */
	protected List<StickerShowState> locationList;
	protected Paint paint, borderPaint;
	protected int mShowAlpha;
	protected long startTime,endTime;
	protected Context context;
	/**
	 * Scratch array of four corner x/y pairs, overwritten by every drawBorder and
	 * drawBorderInterior call.
	 */
	protected float[] points;
	protected boolean isChangeLocation=false;
	protected Paint mPaint;
	/**
	 * Width the keyframe matrices were laid out for; drawInBitmapCanvas divides the target canvas
	 * width by it, so it must be set and non-zero before exporting.
	 */
	protected int canvasWidth;
	protected int canvasHeight;
	protected boolean isShowAlphaAnim=true;
	// 有效位移偏差帧数
	protected int frameOffset = 6;
	/**
	 * Length of the fade-in and fade-out ramps, in the same units as the frame times.
	 */
	protected long fadingTime = 600;
	protected long originatorMark;
	/**
	 * Pixel sizes of 1 dp and 2 dp; their sum is used as both dash and gap length of the dotted
	 * box.
	 */
	protected int dip1,dip2;

	//----------------------------------------按钮显示区域
	protected Rect btnCtrlRect;//操作图标
	protected Rect btnCancelRect;//删除图标
	protected Rect btnEditRect;//编辑图标
	protected Rect btnAngleRect;//旋转图标
	protected Rect btnSizeRect;//大小变化图标
	//----------------------------------------按钮触摸区域
	protected Rect btnCtrlTouchRect;//操作图标
	protected Rect btnEditTouchRect;//编辑图标
	protected Rect btnCancelTouchRect;//删除图标
	protected Rect btnAngleTouchRect;//旋转图标
	protected Rect btnSizeTouchRect;//大小变化图标
	
	public VideoSticker(Context context) {
		super();
		this.context = context;
		this.locationList = new ArrayList<StickerShowState>();
		points = new float[8];

		paint = new Paint();
		paint.setStrokeWidth(DisplayUtil.dip2px(context, 1.5f));
		paint.setColor(Color.parseColor("#ffffff"));

		borderPaint = new Paint();
		borderPaint.setStrokeWidth(DisplayUtil.dip2px(context, 1.5f));
		borderPaint.setColor(Color.parseColor("#33FFFFFF"));


		btnCtrlRect = new Rect();
		btnCancelRect = new Rect();
		btnEditRect = new Rect();
		btnAngleRect = new Rect();
		btnSizeRect = new Rect();

		btnCtrlTouchRect = new Rect();
		btnEditTouchRect = new Rect();
		btnCancelTouchRect = new Rect();
		btnAngleTouchRect = new Rect();
		btnSizeTouchRect = new Rect();
		originatorMark = System.currentTimeMillis();

		dip1 = DisplayUtil.dip2px(context, 1);
		dip2 = DisplayUtil.dip2px(context, 2);
		initPaint();
	}


	private void initPaint(){
		mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * A point lies in the convex quadrangle when its four triangles with the edges add up to the
	 * quadrangle's area, split here along diagonal a-c. For the square
	 * (0,0),(10,0),(10,10),(0,10): p=(5,5) gives 25*4=100=50+50, true; p=(20,5) gives
	 * 25+50+25+100=200, false. Integer corners keep every area a multiple of 0.5, which lets the
	 * exact equality hold.
	 */
	private boolean pInQuadrangle(Point a, Point b, Point c, Point d, Point p){
		double s1 = triangleArea(a, b, p);
		double s2 = triangleArea(b, c, p);
		double s3 = triangleArea(c, d, p);
		double s4 = triangleArea(d, a, p);
		double s5 = triangleArea(a, b, c);
		double s6 = triangleArea(c, d, a);

		if(s1 + s2 + s3 + s4 == s5 + s6){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Shoelace formula: half the absolute cross product; the coordinate products are computed in
	 * int before the division.
	 */
	private double triangleArea(Point a, Point b, Point c){
		double area;
		area = Math.abs((a.x*b.y + b.x*c.y + c.x*a.y - b.x*a.y - c.x*b.y - a.x*c.y)/2.0);
		return area;
	}

	/**
	 * Any keyframe with the same startTime is dropped first, so each start time keeps only the
	 * newest entry, then the list is re-sorted ascending.
	 */
	public void addStickerLocat(StickerShowState locat) {
		for (Iterator<StickerShowState> it = locationList.iterator(); it
				.hasNext();) {
			StickerShowState bLocat = it.next();
			if (bLocat.startTime == locat.startTime) {
				it.remove();
			}
		}
		locationList.add(locat);
		Collections.sort(locationList, new Comparator<StickerShowState>() {
			@Override
			public int compare(StickerShowState lhs, StickerShowState rhs) {
				return lhs.startTime == rhs.startTime ? 0
						: (lhs.startTime > rhs.startTime ? 1 : -1);
			}
		});
	}
	/**
	 * Uses the same matrix choice as draw, maps the bitmap's four corners to screen space and
	 * tests the touch there; in change-location mode an empty keyframe list means no hit,
	 * otherwise an empty list yields the identity matrix. Button rects come from the last
	 * drawBorder call.
	 */
	public boolean contains(float x,float y,long time){
		Matrix matrix;
		if(isChangeLocation){
			StickerShowState locat=getPreviousStickerLocation(time);
			if(getPreviousStickerLocation(time)==null){
				return false;
			}
			matrix = locat.matrix;
		}else{
			matrix=getShowMatrix(time);
		}
		float[] dst = new float[8];
		int w= getWidth();
		int h= getHeight();
		dst[0]= 0;
		dst[1]= 0;

		dst[2]= w;
		dst[3]= 0;

		dst[4]= w;
		dst[5]= h;

		dst[6]= 0;
		dst[7]= h;

		// Touch rects are 4 dp larger on every side than the drawn icons, making small buttons
		// easier to hit.
		int dx = DisplayUtil.dip2px(context, 4);
		btnCtrlTouchRect.set(btnCtrlRect.left-dx,btnCtrlRect.top-dx, btnCtrlRect.right+dx,btnCtrlRect.bottom+dx);
		btnEditTouchRect.set(btnEditRect.left-dx,btnEditRect.top-dx,btnEditRect.right+dx,btnEditRect.bottom+dx);
		btnSizeTouchRect.set(btnSizeRect.left-dx,btnSizeRect.top-dx,btnSizeRect.right+dx,btnSizeRect.bottom+dx);
		btnAngleTouchRect.set(btnAngleRect.left-dx,btnAngleRect.top-dx,btnAngleRect.right+dx,btnAngleRect.bottom+dx);
		btnCancelTouchRect.set(btnCancelRect.left-dx,btnCancelRect.top-dx,btnCancelRect.right+dx,btnCancelRect.bottom+dx);

		matrix.mapPoints(dst);
		//判断贴图触摸点的判断
		boolean  isContain=pInQuadrangle(new Point((int)dst[0],(int)dst[1]),new Point((int)dst[2],(int)dst[3]),new Point((int)dst[4],(int)dst[5]),new Point((int)dst[6], (int)dst[7]), new Point((int)x, (int)y));
		// The image body is checked first, so where it overlaps a button the touch counts as
		// IMAGE; the remaining checks run in a fixed order that decides which button wins on
		// overlap.
		if(isContain){
			touchType = TouchType.IMAGE;
			return true;
		}
		//判断操作图标的触摸点
		if(btnCtrlTouchRect.contains((int)x,(int)y)){
			touchType=TouchType.ROTATE;
			return true;
		}
		//判断编辑图标的触摸点
		if(btnEditTouchRect.contains((int)x,(int)y)){
			touchType=TouchType.EDIT;
			return true;
		}
		//判断取消图标的触摸点
		if(btnCancelTouchRect.contains((int)x,(int)y)){
			touchType=TouchType.CLOSE;
			return true;
		}
		//判断缩放图标的触摸点
		if(btnSizeTouchRect.contains((int)x,(int)y)){
			touchType=TouchType.SIZE;
			return true;
		}
		//判断旋转图标的触摸点
		if(btnAngleTouchRect.contains((int)x,(int)y)){
			touchType=TouchType.ANGLE;
			return true;
		}

		return false;
	}
	/**
	 * Removes keyframes starting strictly before time and reports whether any were removed; a
	 * keyframe exactly at time survives here but is removed by delLaterLocation.
	 */
	public boolean delBeforeLocation(long time){
		boolean isdel= false;
		for(Iterator<StickerShowState> it=locationList.iterator();it.hasNext();){
			StickerShowState locat=it.next();
			if(locat.startTime<time){
				it.remove();
				isdel = true;
			}
		}
		return isdel;
	}
	public void delLaterLocation(long time){
		for(Iterator<StickerShowState> it=locationList.iterator();it.hasNext();){
			StickerShowState locat=it.next();
			if(locat.startTime>=time){
				it.remove();
			}
		}
	}
	public void delStickerLocation(StickerShowState location){
		if(locationList != null && location != null){
			locationList.remove(location);
		}
	}


	/**
	 * Skips drawing when the bitmap is missing or recycled, or when change-location mode has no
	 * keyframe.
	 */
	public void draw(Canvas canvas,long frameTime) {
		// The sticker is drawn only while frameTime lies between startTime and endTime.
		if((startTime<=frameTime) && (frameTime<=endTime)){
			if(isShowAlphaAnim) {
				fadingAlpha(frameTime);
			}else {
				mShowAlpha=255;
			}
			// 贴纸层透明度
			mPaint.setAlpha(mShowAlpha);
			final Matrix matrix;
			if(isChangeLocation){
				StickerShowState locat=getPreviousStickerLocation(frameTime);
				matrix = (locat!=null)?locat.matrix:null;
			}else{
				matrix=getShowMatrix(frameTime);
			}
			if (stickerBmp != null && !stickerBmp.isRecycled() && matrix!=null) {
				canvas.drawBitmap(stickerBmp, matrix, mPaint);
				if (isShowBorder)
					drawBorderInterior(canvas, matrix, stickerBmp.getWidth(), stickerBmp.getHeight());
			}
		}
	}

	/**
	 * Outlines with borderPaint a quadrangle 8 dp outside the bitmap, then centres 24 dp buttons
	 * on three mapped corners: top-left for the anchor/edit icon, top-right for cancel,
	 * bottom-right for the control icon, which is the only one always drawn.
	 */
	public void drawBorder(Canvas canvas, long frameTime){
		if((startTime<=frameTime) && (frameTime<=endTime)){
			if(stickerBmp!=null && !stickerBmp.isRecycled()) {
				final Matrix matrix;
				if (isChangeLocation) {
					StickerShowState locat = getPreviousStickerLocation(frameTime);
					matrix = (locat != null) ? locat.matrix : null;
				} else {
					matrix = getShowMatrix(frameTime);
				}
				if(matrix == null){
					return;
				}
				float w =  stickerBmp.getWidth();
				float h =  stickerBmp.getHeight();
				int dx = DisplayUtil.dip2px(context, 8);
				points[0] = -dx;
				points[1] = -dx;
				points[2] = w + dx;
				points[3] = -dx;
				points[4] = w + dx;
				points[5] = h + dx;
				points[6] = -dx;
				points[7] = h + dx;
				matrix.mapPoints(points);
				if(isUseDottedBox){
					paint.setPathEffect(new DashPathEffect( new float[]{dip2+dip1,dip2+dip1},0));
				}
				canvas.drawLine(points[0], points[1], points[2], points[3], borderPaint);
				canvas.drawLine(points[2], points[3], points[4], points[5], borderPaint);
				canvas.drawLine(points[4], points[5], points[6], points[7], borderPaint);
				canvas.drawLine(points[0], points[1], points[6], points[7], borderPaint);
				if(isUseDottedBox){
					paint.setPathEffect(null);
				}
				Drawable dct= context.getResources().getDrawable(R.mipmap.img_sticker_move);
				Drawable dcd=context.getResources().getDrawable(R.mipmap.img_sticker_pin);
				Drawable dcr=context.getResources().getDrawable(R.mipmap.img_sticker_pin_del);
				int d = DisplayUtil.dip2px(context, 24);
				// Each rect is a d-by-d square centred on a corner, e.g. d=48 px puts the corner
				// at (100,100) into 76,76 to 124,124.
				btnEditRect.set((int) points[0 ] - d/2, (int) points[1] - d/2 ,(int) points[0 ] + d/2, (int) points[1] + d/2);
				btnCancelRect.set((int) points[2] - d/2, (int) points[3] - d/2 ,(int) points[2] + d/2, (int) points[3] + d/2);
				btnCtrlRect.set((int) points[4] - d/2, (int) points[5] - d/2 ,(int) points[4] + d/2, (int) points[5] + d/2);
				dct.setBounds(btnCtrlRect);
				dct.draw(canvas);
				if(isShowAnchor){
					dcd.setBounds(btnEditRect);
					dcd.draw(canvas);
				}
				if(isShowCancel){
					dcr.setBounds(btnCancelRect);
					dcr.draw(canvas);
				}
			}
		}
	}
	/**
	 * 绘制矩形框
	 */
	protected void drawBorderInterior(Canvas canvas, Matrix matrix, float width, float height) {
		float w =  width;
		float h = height;
		// Same 8 dp outset quadrangle as drawBorder, but stroked with paint, whose color
		// setBoxColor changes; when dotted, dashes and gaps are each dip1+dip2 long, and the
		// effect is cleared afterwards so later strokes are solid.
		int dx = DisplayUtil.dip2px(context, 8);
		points[0] = -dx;
		points[1] = -dx;
		points[2] = w + dx;
		points[3] = -dx;
		points[4] = w + dx;
		points[5] = h + dx;
		points[6] = -dx;
		points[7] = h + dx;
		matrix.mapPoints(points);
		if(isUseDottedBox){
			paint.setPathEffect(new DashPathEffect( new float[]{dip2+dip1,dip2+dip1},0));
		}
		canvas.drawLine(points[0], points[1], points[2], points[3], paint);
		canvas.drawLine(points[2], points[3], points[4], points[5], paint);
		canvas.drawLine(points[4], points[5], points[6], points[7], paint);
		canvas.drawLine(points[0], points[1], points[6], points[7], paint);
		if(isUseDottedBox){
			paint.setPathEffect(null);
		}
	}
	/**
	 * Always uses the interpolated matrix and the fade, whatever isChangeLocation and
	 * isShowAlphaAnim say, then scales the result by target width over canvasWidth: laying out at
	 * 720 and exporting at 1080 gives scale 1.5.
	 */
	public void drawInBitmapCanvas(Canvas canvas,long frameTime){
		if((startTime<=frameTime) && (frameTime<=endTime)){
			fadingAlpha(frameTime);
			mPaint.setAlpha(mShowAlpha);
			final Matrix matrix;
			matrix=getShowMatrix(frameTime);
			if(stickerBmp!=null && !stickerBmp.isRecycled()) {

				Matrix drawMatrix = new Matrix(matrix);
				float dsWidth =(float) canvas.getWidth();
				float scale = (float)dsWidth / (float)canvasWidth;
				drawMatrix.postScale(scale,scale);

				canvas.drawBitmap(stickerBmp, drawMatrix, mPaint);
			}
		}
	}




	/**
	 * With fadingTime 600: 300 after startTime gives (300/600)*255=127; 150 before endTime gives
	 * 63; farther than 600 from both ends gives 255. The fade-in branch is tested first, so on a
	 * range shorter than two ramps the fade-out is never reached near the start.
	 */
	protected void fadingAlpha(long frameTime){
		long diff=frameTime-startTime;
		long odiff= endTime -frameTime;
		long oframeTime= oldTime;
		oldTime=frameTime;
		if(oframeTime==frameTime){
			return;
		}

		if((diff)>fadingTime){
			if(odiff>fadingTime){
				mShowAlpha=255;
			}else{
				mShowAlpha=(int)((odiff/(double)fadingTime)*255);
			}
		}else{
			mShowAlpha=(int)((diff/(double)fadingTime)*255);
		}
	}

	public int getCanvasHeight() {
		return canvasHeight;
	}

	public int getCanvasWidth() {
		return canvasWidth;
	}

	public long getDuration() {
		return endTime-startTime;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	/**
	 * Returns the first keyframe whose first flag is set, in list order, or null.
	 */
	public StickerShowState getFirstStickerLocation(){
		for(StickerShowState bs:locationList){
			if(bs.first){
				return bs;
			}
		}
		return null;
	}

	public int getHeight() {
		if(stickerBmp!=null){
			return stickerBmp.getHeight();
		}
		return 0;
	}

	/**
	 * Because of the ascending sort this is the keyframe with the latest start time.
	 */
	public StickerShowState getLastStickerLocation(){
		if(locationList!=null && locationList.size()>0){
			return locationList.get(locationList.size()-1);
		}
		return null;
	}

	public List<StickerShowState> getLocationList() {
		return locationList;
	}

	/**
	 * First keyframe starting strictly after nowTime; null when nowTime is at or past the last
	 * one.
	 */
	public StickerShowState getNextStickerLocation(long nowTime){
		for(Iterator<StickerShowState> it=locationList.iterator();it.hasNext();){
			StickerShowState locat=it.next();
			if(nowTime<locat.startTime){
				return locat;
			}
		}
		return null;
	}

	/**
	 * Matches a keyframe whose startTime is within frameOffset of nowTime on either side,
	 * inclusive: offset 6 and nowTime 100 match starts 94 to 106; the earliest match in list order
	 * wins.
	 */
	public StickerShowState getNowStickerLocation(int nowTime){
		for(StickerShowState bs:locationList){
			if(nowTime>=bs.startTime-frameOffset && bs.startTime+frameOffset>=nowTime){
				return bs;
			}
		}
		return null;
	}

	public Matrix getOriMatrix() {
		return oriMatrix;
	}

	@Override
	public long getOriginatorMark() {
		return originatorMark;
	}

	/**
	 * Latest keyframe with startTime at or before nowTime; before the first keyframe it falls back
	 * to the earliest one, so it is null only for an empty list.
	 */
	public StickerShowState getPreviousStickerLocation(long nowTime){
		StickerShowState statePre=null;
		for(StickerShowState bs:locationList){
			if(nowTime >=bs.startTime){
				statePre=bs;
			}
		}
		if(statePre == null && locationList.size() > 0){
			statePre = locationList.get(0);
		}
		return statePre;
	}
	/**
	 * Blends all nine matrix values linearly between the previous and next keyframes: previous at
	 * 0 with x translation 0, next at 1000 with 100, time 250 gives scale 0.25 and translation 25.
	 * Before the first keyframe both lookups return the first entry, so scale is 0; after the
	 * last, next is null and the previous matrix is returned unchanged. A new Matrix is built on
	 * every call.
	 */
	public Matrix getShowMatrix(long time){
		StickerShowState statePre;
		StickerShowState state;
		float scale;
		statePre=getPreviousStickerLocation(time);
		state= getNextStickerLocation(time);
		if(statePre == null) {
			return new Matrix();
		}
		long disTime;
		if(state!=null && state!=statePre){
			disTime = time - statePre.startTime;
			scale = (float) disTime / (state.startTime - statePre.startTime);
		} else{
			scale = 0;
		}
		if(state==null){
			state=statePre;
		}
		float[] v1 = new float[9];
		float[] v2 = new float[9];
		float[] v3=new float[9];
		statePre.matrix.getValues(v1);
		state.matrix.getValues(v2);
		for(int i=0; i<9;i++){
			v3[i] = v1[i] + (v2[i] - v1[i])*scale;
		}
		Matrix m = new Matrix();
		m.setValues(v3);

		return m;

	}

	public String getSrcFilePath() {
		return srcFilePath;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	public Bitmap getStickerBmp() {
		return stickerBmp;
	}

	public TouchType getTouchType() {
		return touchType;
	}

	/**
	 * Set by contains(x, y, time) to say which part was hit; stays IMAGE until the first hit test.
	 */
	protected TouchType touchType=TouchType.IMAGE;
	public static enum  TouchType{
		/**
		 * 点击到贴图
		 */
		IMAGE,
		/**
		 * 点击到旋转图标
		 */
		ROTATE,
		/**
		 * 点击到编辑指向图标
		 */
		EDIT,
		/**
		 * 点击到删除（取消）图标
		 */
		CLOSE,
		/**
		 * 点击到角度改变图标
		 */
		ANGLE,
		/**
		 * 点击到改变大小图标
		 */
		SIZE
	}

	public int getWidth() {
		if(stickerBmp!=null){
			return stickerBmp.getWidth();
		}
		return 0;
	}

	public boolean isChangeLocation() {
		return isChangeLocation;
	}

	public boolean isShowAlphaAnim() {
		return isShowAlphaAnim;
	}

	public boolean isShowAnchor() {
		return isShowAnchor;
	}

	public boolean isShowBorder() {
		return isShowBorder;
	}

	public boolean isUseDottedBox() {
		return isUseDottedBox;
	}

	/**
	 * Shifts only the visible range; keyframe start times stay where they are.
	 */
	@Override
	public void move(long delta) {
		setStartTime(startTime+delta);
		setEndTime(endTime+delta);
	}

	@Override
	public TimedItem clone() {
		return null;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		
	}

	/**
	 * After release, draw, drawBorder and drawInBitmapCanvas skip the sticker, and the width and
	 * height getters return 0.
	 */
	public void release(){
		if(stickerBmp!=null && !stickerBmp.isRecycled()){
			stickerBmp.recycle();
		}
		stickerBmp=null;
	}


	public void setBoxColor(int color){
		paint.setColor(color);
	}

	public void setCanvasHeight(int canvasHeight) {
		this.canvasHeight = canvasHeight;
	}

	public void setCanvasWidth(int canvasWidth) {
		this.canvasWidth = canvasWidth;
	}

	public void setChangeLocation(boolean isChangeLocation) {
		this.isChangeLocation = isChangeLocation;
	}

	/**
	 * Half-open range that excludes endTime, while the draw methods include it.
	 */
	@Override
	public boolean contains(long mSelectedVideoTime) {
		return this.startTime <= mSelectedVideoTime && mSelectedVideoTime<this.endTime;
	}

	@Override
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setImageType(WBRes.LocationType imageType) {
		this.imageType = imageType;
	}

	public void setOriMatrix(Matrix oriMatrix) {
		this.oriMatrix = oriMatrix;
	}

	public void setShowAlphaAnim(boolean isShowAlphaAnim) {
		this.isShowAlphaAnim = isShowAlphaAnim;
	}

	public void setShowAnchor(boolean isShowAnchor) {
		this.isShowAnchor = isShowAnchor;
	}

	public void setShowBorder(boolean isShowBorder) {
		this.isShowBorder = isShowBorder;
	}

	public void setShowCancel(boolean isShowCancel) {
		this.isShowCancel = isShowCancel;
	}
	public void setSrcFilePath(String srcFilePath) {
		this.srcFilePath = srcFilePath;
	}

	@Override
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setStickerBmp(Bitmap stickerBmp) {
		this.stickerBmp = stickerBmp;
	}

	@Override
	public TimedItem splitByTime(long time) {
		return null;
	}

	public void setUseDottedBox(boolean isUseDottedBox) {
		this.isUseDottedBox = isUseDottedBox;
	}

	@Override
	public VideoStickerMemento createMemento() {
		return null;
	}

	/**
	 * Restores the ascending order after keyframes were changed directly through getLocationList.
	 */
	public void sortStickerLocation() {
		Collections.sort(locationList, new Comparator<StickerShowState>() {
			@Override
			public int compare(StickerShowState lhs, StickerShowState rhs) {
				return lhs.startTime == rhs.startTime ? 0
						: (lhs.startTime > rhs.startTime ? 1 : -1);
			}
		});
	}
}
