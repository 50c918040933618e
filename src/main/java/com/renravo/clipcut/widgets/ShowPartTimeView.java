/*
 * Draws timed parts as coloured bars across a strip. Each part's start and end are scaled by
 * totalTime to the width given through setViewWidth. The part list is static, so every instance
 * draws the same parts, and clearParts empties it for all of them. Colours cycle through a fixed
 * palette and are remembered per part hash, so a part keeps the colour it was first drawn with.
 * setPlayTime redraws, so an open-ended part grows with playback.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.core.TimedItem;

public class ShowPartTimeView extends View {
    private Paint paint;
    private long totalTime;
    private RectF rect;
    private int viewWidth;
    private int[] colors =new int[]{Color.parseColor("#E2FFFC00"),Color.parseColor("#E200FFC6"),
            Color.parseColor("#E2D400FF"),Color.parseColor("#E2FF75BA"),Color.parseColor("#E200EDFF")};
    /**
     * Shared by all instances and handed out directly by getPartList, so callers change the
     * strip's parts through that list.
     */
    private static List<TimedItem> partList=new ArrayList<>();
    private long playTime;
    private HashMap<Integer,Integer> colorMap;

    public ShowPartTimeView(Context context) {
        super(context);
        initPaint();
    }

    public static void clearParts(){
        partList.clear();
    }

    public ShowPartTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint(){
        paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        rect = new RectF();
        colorMap=new HashMap<>();
    }

    public List<TimedItem> getPartList() {
        return partList;
    }

    public int getPartListSize(){
        return partList.size();
    }

    /**
     * Returns the last part in the list, or null when the list is empty.
     */
    public TimedItem getSelectPart(){
        if (partList != null&&partList.size()>0) {
           return partList.get(partList.size()-1);
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        if(partList==null){
            return;
        }
        int colorIndex=0;
        for(TimedItem part:partList){
            if(colorIndex>=colors.length){
                colorIndex=0;
            }
            // Colours are keyed by hashCode, so parts with equal hashes share one colour.
            Integer color = colorMap.get(part.hashCode());
            if(color==null){
                colorMap.put(part.hashCode(), colors[colorIndex]);
                paint.setColor(colors[colorIndex]);
            }else{
                paint.setColor(color);
            }

            // Example: with totalTime 10000 and width 500, a part from 2000 to 4000 covers x from
            // 100 to 200.
            float left = (float) (part.getStartTime() / (double) totalTime) * viewWidth;
            float right=0;
            // An end of Long.MAX_VALUE marks a part that is still open, and it is drawn up to the
            // current play time.
            if(part.getEndTime()==Long.MAX_VALUE){
                right = (float) (playTime / (double) totalTime) * viewWidth;
            }else{
                right = (float) (part.getEndTime() / (double) totalTime) * viewWidth;
            }
            rect.set(left, 0, right, getHeight());
            canvas.drawRect(rect,paint);
            colorIndex++;
        }
    }

    public void setPlayTime(long playTime) {
        this.playTime=playTime;

        if(partList==null){
            return;
        }
        invalidate();
    }

    public void setTotalTime(long totalTime){
        this.totalTime=totalTime;
    }


    /**
     * The width in pixels used for scaling; the caller sets it, and it is not taken from the
     * view's measured width.
     */
    public void setViewWidth(int wi) {
        this.viewWidth=wi;
    }

}
