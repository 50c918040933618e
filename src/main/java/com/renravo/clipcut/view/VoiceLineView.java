/*
 * Draws an animated sine wave over a horizontal center line and drives its size from volume
 * readings. A thread started by resume() posts a redraw every 45 ms. Each onDraw advances the
 * wave's phase and moves its scale toward a target that setVolume raises for loud enough input.
 * When the scale reaches the target it settles back toward 10. pause() keeps the thread alive but
 * skips redraws, and detaching from the window ends the thread.
 */
package com.renravo.clipcut.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.renravo.clipcut.application.ClippingApplication;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sysutillib.DisplayUtil;

public class VoiceLineView extends View implements Runnable {
    private int lineColor = Color.BLACK;
    private int waveColor = Color.BLACK;
    private float lineThickness = 4;
    private int sensitivity = 4;
    private float maxVolume = 100f;

    private Paint centerPaint;
    private Paint wavePaint;
    private Thread thread;
    private float phase = 0;
    //是否在运行
    private boolean running = true;
    //是否暂停
    private boolean paused = false;
    //振幅是否在增长
    private boolean amplitudeRising = false;
    private float amplitude = 1;

    //缩放比例（振幅变化时需要）
    private float scale = 10.0f;

    private float targetScale = 1.0f;

    List<Path> wavePaths = null;

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public VoiceLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public VoiceLineView(Context context) {
        super(context);
        initAttributes(context, null);
    }


    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.voiceView);
        waveColor = array.getColor(7, Color.BLACK);
        // The fallback of 90 replaces the field's initial 100 before any use. setVolume divides by
        // this value for both its threshold and targetScale.
        maxVolume = array.getFloat(0, 90);
        sensitivity = array.getInt(6, 4);
        lineColor = array.getColor(1, Color.BLACK);
        lineThickness = array.getDimension(2, 4);

        wavePaths = new ArrayList<Path>();

        for (int i = 0; i < 10; i++) {
            wavePaths.add(new Path());
        }

        // This is assigned after the attribute read, so wavePaint always takes this fixed color.
        waveColor = 0xffb89201;
        array.recycle();
    }

    public void pause() {
        this.paused = true;
    }

    public void resume() {
        // The first call after creation or detach starts the repaint thread and later calls only
        // clear paused. Since paused starts false, the first resume() draws at once without an earlier pause().
        if (thread == null) {
            running = true;
            paused = false;
            thread = new Thread(this);
            thread.start();
        } else {
            this.paused = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the loop in run(). thread is cleared, so a later resume() starts a new one.
        this.running = false;
        this.thread = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCenterLine(canvas);
        drawWave(canvas);
    }




    @Override
    public void run() {
        // postInvalidate queues a redraw on the UI thread from this worker thread, about 22 frames
        // a second with the 45 ms sleep. While paused, the loop only sleeps.
        while (running) {
            if (!paused) {
                this.postInvalidate();
                try {
                    Thread.sleep(45);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(45);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public void setVolume(int volume) {

        // Worked example with the fallbacks maxVolume 90 and sensitivity 4. The threshold is 14.4,
        // so volume 21 gives 14 and is ignored, while 22 gives 15 and starts a rise. With height
        // 200 and volumeNum 45, targetScale is 45*200/2 = 4500 in int arithmetic, then 4500/90 =
        // 50.
        int volumeNum = (int) (volume * 0.7);
        if(volumeNum > 70){
            volumeNum = 70;
        }
        if (volumeNum > maxVolume * sensitivity / 25) {
            amplitudeRising = true;
            targetScale = volumeNum * getHeight() / 2 / maxVolume;
        }
    }

    private void drawWave(Canvas canvas) {
        updateAmplitude();
        if (wavePaint == null) {
            wavePaint = new Paint();
            wavePaint.setColor(waveColor);
            wavePaint.setAntiAlias(true);
            wavePaint.setStyle(Paint.Style.STROKE);
            wavePaint.setStrokeWidth(DisplayUtil.dip2px(ClippingApplication.context, 1));
        }
        // 保存画布状态
        canvas.save();

        int mid = getHeight() / 2;

        for (int j = 0; j < wavePaths.size(); j++) {
            wavePaths.get(j).reset();
            wavePaths.get(j).moveTo(0, getHeight() / 2);
        }
        // Walks each pixel column from right to left. The parabola 4*scale*(i/w)*(1-i/w) is zero
        // at both edges and equals scale at the middle. For example, width 400 and scale 50 give
        // amplitude 50 at i = 200 and 0 at i = 0.
        for (float i = getWidth() - 1; i >= 0; i -= 1) {

            //抛物线函数
            amplitude = 4 * scale * i / getWidth() - 4 * scale * i * i / getWidth() / getWidth();

            for (int j = 1; j <= wavePaths.size(); j++) {
                double fix = Math.pow(1.22, j);
                //得出正弦图的函数值
                double t = Math.PI * (i - fix) / 180d - phase;
                double sinY;
                sinY = Math.sin(t);
                double wy = sinY * amplitude;
                wy /= wavePaths.size();
                float x = i;
                // The offset from mid is wy*(2j - 15), where wy = sin(t)*amplitude/10. So j = 1
                // gives -1.3*amplitude*sin(t) and j = 7 gives -0.1*amplitude*sin(t).
                float y = (float) (wy * 2 * j - (wy * 15) + mid);
                wavePaths.get(j - 1).lineTo(x, y);
            }

        }

        canvas.drawPath(wavePaths.get(0), wavePaint);

        // 恢复画布
        canvas.restore();
    }

    private void drawCenterLine(Canvas canvas) {
        if(centerPaint == null){
            centerPaint = new Paint();
            centerPaint.setColor(lineColor);
            centerPaint.setAntiAlias(true);
        }
        canvas.save();
        canvas.drawRect(0, getHeight() / 2 - lineThickness / 2, getWidth(),
                getHeight() / 2 + lineThickness / 2, centerPaint);
        canvas.restore();
    }

    private void updateAmplitude() {
        phase += 1;
        // The step uses integer division. Height 300 gives a step of 10, so scale climbs from 10
        // to a target of 50 in four frames. On the next frame the else branch clears
        // amplitudeRising and the decay begins.
        if (scale < targetScale && amplitudeRising) {
            scale += (getHeight()/30);
        } else {
            amplitudeRising = false;
            // Values at or under 10 snap to 10. Values under height/30 fall by height/60, and
            // larger ones fall by height/30. With height 300, 50 drops to 40, 30, 20, 10 and then
            // stays.
            if (scale <= 10){
                scale = 10f;
            }else if( scale < getHeight()/30){
                scale -= (getHeight()/60);
            }else {
                scale -= (getHeight()/30);
            }
        }
    }
}
