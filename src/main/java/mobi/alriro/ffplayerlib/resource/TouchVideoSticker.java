/*
 * Moves a video sticker along a recorded touch path while blending between its timed location
 * states. touchPathMap maps times to points and is kept in ascending order by addTouchPoint.
 * getShowMatrix blends the previous and next state matrices by an eased fraction, then translates
 * the result so the sticker centre lands on the path point for that time. The animator is not
 * started; it is only seeked with setCurrentPlayTime, which writes the eased value through
 * setChangeNextScale for the caller to read. Mementos, clone and splitByTime carry timing, flags,
 * states and the path.
 */
package mobi.alriro.ffplayerlib.resource;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;

@SuppressWarnings("unused")
public class TouchVideoSticker extends VideoSticker {

	private boolean isChangeEndTime;
	private float changeNextScale;

	public TouchVideoSticker(Context context) {
		super(context);
		isShowAnchor=false;
		touchPathMap = new LinkedHashMap<>();
		// The property name must match setChangeNextScale, which the animator calls by reflection
		// when it is seeked.
		animator = ObjectAnimator.ofFloat(this, "changeNextScale", 0, 1);
		animator.setRepeatCount(1);
		animator.setInterpolator(new AccelerateInterpolator());
	}

	/**
	 * Kept in ascending time order, which getPointLocation relies on to find the first point at or
	 * after a time.
	 */
	protected final LinkedHashMap<Long, PointF> touchPathMap;

	public void addTouchPoint(float rnX, float rnY, long time) {
		synchronized (touchPathMap) {
			// A touch earlier than the whole path starts a new path.
			if (touchPathMap.size() > 0) {
				if (new ArrayList<>(touchPathMap.entrySet()).get(0).getKey() > time) {
					touchPathMap.clear();
				}
			}
			// Points at or after the new time are dropped, so re-recording overwrites the rest of
			// the path.
			if (touchPathMap.size() > 0) {
				delLaterTouchLocation(time);
			}
			touchPathMap.put(time, new PointF(rnX, rnY));

			// Sorting is needed because delLaterTouchLocation can leave a later entry behind when
			// it would empty the map, and the new point is appended after it.
			List<Map.Entry<Long, PointF>> list = new ArrayList<>(touchPathMap.entrySet());
			Collections.sort(list, new Comparator<Map.Entry<Long, PointF>>() {
				public int compare(Map.Entry<Long, PointF> o1,
								   Map.Entry<Long, PointF> o2) {
					return (int) (o1.getKey() - o2.getKey());
				}
			});
			touchPathMap.clear();
			for (Map.Entry<Long, PointF> entry : list) {
				touchPathMap.put(entry.getKey(), entry.getValue());
			}
		}
		if(isChangeEndTime){
			// Keeps the sticker visible 100 ms past the latest touch while recording.
			setEndTime(time+100);
		}
	}

	private ObjectAnimator animator;
	/**
	 * Removes points at or before time but always keeps one: if all are removed, the latest is put
	 * back. On an empty map it inserts the point (0,0) at time 0.
	 */
	public void delBeforeTouchLocation(long time) {
		Iterator<Map.Entry<Long, PointF>> it = touchPathMap.entrySet().iterator();
		PointF lp=new PointF(0,0);
		Long lt=0L;
		while (it.hasNext()) {
			Map.Entry<Long, PointF> entry = it.next();
			lt=entry.getKey();
			lp=entry.getValue();
			if (entry.getKey() <= time) {
				it.remove();
			}
		}
		if(touchPathMap.size()<1){
			touchPathMap.put(lt,lp);
		}

	}

	/**
	 * Removes points at or after time, keeping one entry by the same rule as
	 * delBeforeTouchLocation.
	 */
	public void delLaterTouchLocation(long time) {
		Iterator<Map.Entry<Long, PointF>> it = touchPathMap.entrySet().iterator();
		PointF lp=new PointF(0,0);
		Long lt=0L;
		while (it.hasNext()) {
			Map.Entry<Long, PointF> entry = it.next();
			lt=entry.getKey();
			lp=entry.getValue();
			if (entry.getKey() >= time) {
				it.remove();
			}
		}
		if(touchPathMap.size()<1){
			touchPathMap.put(lt,lp);
		}
	}

	/**
	 * Returns the first point at or after time, otherwise the last point, or null for an empty
	 * path. With keys 100, 200 and 300, time 150 gives the 200 point and time 350 gives the 300
	 * point. A time of 0 or less always gives the last point.
	 */
	public PointF getPointLocation(long time) {
		PointF pf=null;
		PointF lpf=null;
		for(Map.Entry<Long,PointF> entry: touchPathMap.entrySet()){
			 if(0L<time&&time<=entry.getKey()){
				pf=entry.getValue();
				break;
			}
			lpf=entry.getValue();
		}
		if(pf==null&&lpf!=null){
			pf=lpf;
		}
		return pf;
	}

	@Override
	public Matrix getShowMatrix(long time) {
		StickerShowState preState=getPreviousStickerLocation(time);
		StickerShowState nextState=getNextStickerLocation(time);
		// Without a previous state the identity matrix is returned.
		if(preState==null){
			return new Matrix();
		}
		float scale=0;
		if(nextState!=null){
			// Seeking sets changeNextScale to the eased fraction of the gap, and
			// AccelerateInterpolator squares it. With states at 1000 and 2000 and time 1500, the
			// fraction 0.5 becomes 0.25.
			animator.setDuration((long)nextState.startTime-preState.startTime);
			animator.setCurrentPlayTime((long)time-preState.startTime);
			scale=changeNextScale;
		}
		// With no next state, scale stays 0 and the previous matrix is used unchanged.
		if(nextState==null){
			nextState=preState;
		}


		float[] vA=new float[9];
		float[] vB=new float[9];
		float[] vC=new float[9];
		preState.matrix.getValues(vA);
		nextState.matrix.getValues(vB);
		// Each of the nine matrix values is blended separately.
		for(int i=0;i<9;i++){
			vC[i]=vA[i]+(vB[i]-vA[i])*scale;
		}
		PointF tp=getPointLocation(time);
		Matrix rm=new Matrix();
		rm.setValues(vC);
		// The sticker centre is mapped through the blended matrix and then moved onto the touch
		// point. A centre at (300,400) and a point at (500,450) give a shift of (200,50).
		float[] it=new float[]{getWidth()/2f,getHeight()/2f};
		rm.mapPoints(it);
		if(tp!=null){
			rm.postTranslate(tp.x-it[0],tp.y-it[1]);
		}

		return rm;
	}

	/**
	 * Same blend as getShowMatrix, without the move onto the touch path.
	 */
	public Matrix getScaleAndRotateMat(long time) {
		StickerShowState preState=getPreviousStickerLocation(time);
		StickerShowState nextState=getNextStickerLocation(time);
		if(preState==null){
			return new Matrix();
		}
		float scale=0;
		if(nextState!=null){
			animator.setDuration((long)nextState.startTime-preState.startTime);
			animator.setCurrentPlayTime((long)time-preState.startTime);
			scale=changeNextScale;
		}
		if(nextState==null){
			nextState=preState;
		}
		float[] vA=new float[9];
		float[] vB=new float[9];
		float[] vC=new float[9];
		preState.matrix.getValues(vA);
		nextState.matrix.getValues(vB);
		for(int i=0;i<9;i++){
			vC[i]=vA[i]+(vB[i]-vA[i])*scale;
		}
		Matrix rm=new Matrix();
		rm.setValues(vC);
		return rm;
	}


	/**
	 * Trims the sticker to end at time and drops later location states. Returns false if it
	 * already ends at or before time.
	 */
	public boolean reTouchDataEnd(long time) {
		if(endTime>time) {
			setEndTime(time);
			delLaterLocation(time);
			return true;
		}
		return false;
	}

	/**
	 * Shifts every point's time by the offset and keeps their order. Keys 100 and 200 panned by 50
	 * become 150 and 250.
	 */
	public void panTouchPointTime(long time) {
		Map<Long,PointF> tMap = new LinkedHashMap<>();
		for (Map.Entry<Long, PointF> entry : touchPathMap.entrySet()) {
			tMap.put(entry.getKey()+time, entry.getValue());
		}
		touchPathMap.clear();
		touchPathMap.putAll(tMap);
	}

	public boolean isChangeEndTime() {
		return isChangeEndTime;
	}

	public void setChangeEndTime(boolean changeEndTime) {
		isChangeEndTime = changeEndTime;
	}

	public float getChangeNextScale() {
		return changeNextScale;
	}

	public void setChangeNextScale(float changeNextScale) {
		this.changeNextScale = changeNextScale;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		if (memento instanceof TouchVideoStickerMemento) {
			TouchVideoStickerMemento m = (TouchVideoStickerMemento) memento;
			startTime = m.getStartTime();
			endTime = m.getEndTime();
			canvasWidth = m.getCanvasWidth();
			canvasHeight = m.getCanvasHeight();
			touchType = m.getTouchType();
			imageType = m.getImageType();
			srcFilePath = m.getSrcFilePath();
			isUseDottedBox=m.isUseDottedBox();
			isShowCancel=m.isShowCancel();
			isShowAnchor=m.isShowAnchor();
			List<StickerShowStateMemento> mList = m.getLocationMementos();
			locationList.clear();
			for (StickerShowStateMemento state : mList) {
				StickerShowState was = new StickerShowState();
				was.restoreFromMemento(state);
				locationList.add(was);
			}
			touchPathMap.clear();
			if(m.getStickerPoints()!=null){
				for(TouchVideoStickerMemento.StickerPoint stk:m.getStickerPoints()){
					touchPathMap.put(stk.time,new PointF(stk.x,stk.y));
				}

			}
		}
	}

	@Override
	public TimedItem splitByTime(long time) {
		// The clone covers time+1 onward and this sticker ends at time, so 0–1000 split at 400
		// gives 0–400 and 401–1000. Both keep the full path and all states.
		if (contains(time)) {
			VideoSticker timedItem = clone();
			timedItem.setStartTime(time + 1);
			setEndTime(time);
			return timedItem;
		}
		return null;
	}

	@Override
	public TouchVideoSticker clone() {
		TouchVideoSticker stickVideo = new TouchVideoSticker(context);
		stickVideo.startTime = startTime;
		stickVideo.endTime = endTime;
		stickVideo.canvasWidth = canvasWidth;
		stickVideo.canvasHeight = canvasHeight;
		stickVideo.touchType = touchType;
		stickVideo.imageType = imageType;
		stickVideo.srcFilePath = "" + srcFilePath;
		// The bitmap is copied so each sticker owns its own, and recycling one leaves the other
		// intact.
		stickVideo.setStickerBmp(stickerBmp.copy(Bitmap.Config.ARGB_8888, false));
		stickVideo.isUseDottedBox=isUseDottedBox;
		stickVideo.isShowCancel=isShowCancel;
		stickVideo.isShowAnchor=isShowAnchor;

		stickVideo.setStickerBmp(stickerBmp.copy(Bitmap.Config.ARGB_8888, false));

		for (StickerShowState state : locationList) {
			stickVideo.getLocationList().add(state.clone());
		}
		if(touchPathMap!=null){
			for(Map.Entry<Long,PointF> entry:touchPathMap.entrySet()){
				// Keys are copied, but the PointF objects are shared with this sticker.
				stickVideo.touchPathMap.put(entry.getKey(),entry.getValue());
			}
		}

		return stickVideo;
	}

	@Override
	public TouchVideoStickerMemento createMemento() {
		TouchVideoStickerMemento mm = new TouchVideoStickerMemento();
		mm.setStartTime(startTime);
		mm.setEndTime(endTime);
		mm.setCanvasWidth(canvasWidth);
		mm.setCanvasHeight(canvasHeight);
		mm.setTouchType(touchType);
		mm.setImageType(imageType);
		mm.setSrcFilePath(srcFilePath);
		mm.setUseDottedBox(isUseDottedBox);
		mm.setShowCancel(isShowCancel);
		mm.setShowAnchor(isShowAnchor);
		for (StickerShowState wss : locationList) {
			mm.addLocationMemento(wss.createMemento());
		}
		if(touchPathMap!=null){
			for(Map.Entry<Long,PointF> entry:touchPathMap.entrySet()){
				mm.addTouchPath(entry.getKey(),entry.getValue().x,entry.getValue().y);
			}
		}
		return mm;
	}
}
