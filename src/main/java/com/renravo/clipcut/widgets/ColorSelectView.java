/*
 * A horizontal strip of 21 preset color swatches drawn directly on the canvas; touching it picks
 * the swatch under the finger. onDraw and onTouchEvent each recompute the same geometry: each
 * swatch has width a = (width − 2·padding − gap) / count, and the first starts at padding + gap/2.
 * The selected swatch is drawn again enlarged and outlined. It follows the finger's x during a
 * touch and returns to its slot on up or cancel. selectedPos of -1 means nothing is selected;
 * setSelectPos changes it silently, while touch notifies the listener only when the index changes.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import mobi.alriro.lib.sysutillib.DisplayUtil;

public class ColorSelectView extends View {
    private Paint fillPaint;
    private float padding;
    private float itemHeight;
    /**
     * BackgroundView matches project colors against these entries by index, so their order ties
     * into setSelectPos positions.
     */
    public static final String PRESET_COLORS[] = {
            "#BBBBBB","#585858","#323232","#FFD7CD","#F9AB9E","#DC4953","#CB3344",
            "#FB1A23","#FFF1CA","#FDE372","#F3AF5A","#FC7F3D","#ED4010","#FFF1F1",
            "#FFE1E3","#FFA4B9","#FB2D78","#D2A6D7","#B966AE","#A43B8F","#65228C"};
    private int[] colorValues;
    private RectF rect;
    private Paint strokePaint;
    /**
     * -1 means no swatch is highlighted; any other value indexes colorValues.
     */
    private int selectedPos = -1;
    private Handler handler = new Handler();
    private OnColorSelectListener listener;
    /**
     * -1 means no touch is in progress, so the selected swatch is drawn at its slot.
     */
    private float touchX = -1;
    public ColorSelectView(Context context) {
        super(context);
        initView();
    }
    private void initView(){
        colorValues = new int[PRESET_COLORS.length];
        for (int i=0;i<PRESET_COLORS.length;i++){
            colorValues[i] = Color.parseColor(PRESET_COLORS[i]);
        }
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        padding = DisplayUtil.dip2px(getContext(),4);
        itemHeight = DisplayUtil.dip2px(getContext(),32);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#363636"));
        strokePaint.setStrokeWidth(padding/2);
        rect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int len = colorValues.length;
        float gap = DisplayUtil.dip2px(getContext(),4);
        float radius = DisplayUtil.dip2px(getContext(),2);
        // Example: with a width of 1000 px and padding and gap of 8 px each, a = (1000 − 16 − 8) /
        // 21 ≈ 46.5 px, and the first swatch starts at 12 px.
        float a = (getWidth()-padding*2-gap)/len;
        float left = padding+gap/2;
        float top = (getHeight() - itemHeight)/2;
        for (int i=0;i<len;i++){
            rect.set(left,top,left+a,top+itemHeight);
            fillPaint.setColor(colorValues[i]);
            // For the first swatch, the square rect covers the right-hand corners, so only the
            // outer left corners stay rounded; the last swatch mirrors this.
            if(i==0){
                canvas.drawRoundRect(rect,radius,radius,fillPaint);
                canvas.drawRect(rect.left+radius,rect.top,rect.right,rect.bottom,fillPaint);
            }else if(i==len-1){
                canvas.drawRoundRect(rect,radius,radius,fillPaint);
                canvas.drawRect(rect.left,rect.top,rect.right-radius,rect.bottom,fillPaint);
            }else
                canvas.drawRect(rect,fillPaint);
            left+=a;
        }
        if(selectedPos!=-1){
            // The selected swatch follows the finger while touching, otherwise sits at its slot
            if(touchX==-1){
                left = padding+gap/2+selectedPos*a;
                // The slot rect is grown by padding on every side, so the selection stands out
                // past its neighbours.
                rect.set(left-padding,top-padding,left+a+padding,top+itemHeight+padding);
            }else{
                // While dragging, the enlarged swatch keeps its width of a + 2·padding but is
                // centred on the finger's x.
                rect.set(touchX-(a+padding*2)/2,top-padding,touchX +(a+padding*2)/2,top+itemHeight+padding);
            }

            fillPaint.setColor(colorValues[selectedPos]);
            canvas.drawRoundRect(rect,radius,radius,fillPaint);
            canvas.drawRoundRect(rect,radius,radius,strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int len = colorValues.length;
        float gap = DisplayUtil.dip2px(getContext(),4);
        float a = (getWidth()-padding*2-gap)/len;
        float left = padding+gap/2;
        for (int i=0;i<len;i++){
            // The hit area spans the view's height minus padding, which is taller than the drawn
            // swatch, so touches above or below a swatch still count.
            rect.set(left,padding,left+a,getHeight()-padding);
            if(rect.contains(event.getX(),event.getY())){
                if(selectedPos!=i) {
                    // The listener is called without a null check, so it must be set before the
                    // user touches the strip.
                    listener.onColorSelected(colorValues[i]);
                    selectedPos = i;
                }
                // A touch outside every slot keeps the current selection, but touchX still follows
                // the finger.
                break;
            }
            left+=a;
        }
        if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
            touchX = -1;
        }else {
            touchX = event.getX();
        }
        invalidate();
        // Returning true for every event keeps the whole gesture, including moves and up, coming
        // to this view.
        return true;
    }

    public void setListener(OnColorSelectListener onColorSelectListener) {
        this.listener = onColorSelectListener;
    }

    /**
     * The listener is not called here. BackgroundView passes -1 to clear the highlight after an
     * image is picked.
     */
    public void setSelectPos(int pos){
        if(selectedPos!=pos){
            selectedPos = pos;
            invalidate();
        }
    }

    public interface OnColorSelectListener{
        void onColorSelected(int color);
    }

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
}
