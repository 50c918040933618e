/*
 * A filter part whose effect center moves over time. The constructor creates the GPU filter for
 * the given type and hands it to the subclass's attachFilter hook, so the subclass can keep the
 * inner filter it drives. On each setPlayTime the center is looked up in the time-keyed points map
 * and passed to applyCenter. The lookup walks entries in insertion order.
 */
package mobi.alriro.ffplayerlib.filter;

import android.graphics.PointF;

import java.util.LinkedHashMap;
import java.util.Map;

import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * 特效filterpart
 */

public abstract class EffectFilterPart extends FilterPart {
    //  特效中心改变的时间点
    protected LinkedHashMap<Long,PointF> points;
    private GPUImageFilter filter;

    public EffectFilterPart(GPUFilterType type, long startTime, long duration) {
        super(type, startTime, duration);
        points = new LinkedHashMap<>();
        // attachFilter runs during this constructor, before any subclass constructor body, so a
        // subclass must not rely on its own initialized fields inside it.
        filter = GPUFilterFactory.createFilterForType(AppContextHolder.appContext,type);
        attachFilter(filter);
    }

    public GPUImageFilter getFilter(){
        return filter;
    }

    public abstract void setFlip(int degrees);

    /**
     *  获取time时间的     中心点
     */
    public PointF getPointAt(long time){
        // Returns the point of the first key at or after time. Past every key the last point
        // holds, and an empty map gives null. Example with 100→A, 300→B: time 50 gives A, 200
        // gives B, 400 gives B. For time 0 or below the test never passes, so the last point, B,
        // is returned.
        PointF last = null;
        PointF current = null;
        for(Map.Entry<Long,PointF> point:points.entrySet()){
            if (0<time && time <= point.getKey()){
                current = point.getValue();
                break;
            }
            last = point.getValue();
        }

        if(current==null&& last!=null)
            return last;
        if(current!=null)
            return current;

        return null;
    }

    /**
     *  定义一个函数在不同的playTime设置不同的中心
     */
    protected abstract void applyCenter(long playTime,float x,float y);

    protected abstract void attachFilter(GPUImageFilter filter);

    /**
     * This path creates no filter and no points map, and does not call attachFilter.
     */
    public EffectFilterPart(){
        super();
    }

    @Override
    public void setPlayTime(long time){
        PointF pointF = getPointAt(time);
        // Without any point, the filter's center is left as it was.
        if (pointF!=null){
            applyCenter(time,pointF.x,pointF.y);
        }
    }
}
