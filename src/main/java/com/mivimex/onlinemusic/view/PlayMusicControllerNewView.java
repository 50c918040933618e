/*
 * Draws a horizontal music trim bar and lets the user drag two thumbs to pick a start and an end
 * inside a track of length musicTime. onDraw recomputes the track from the view size on every
 * frame, laying it out half a thumb in from each edge. It paints the full track, the selected span
 * between the thumbs, and a white playback span from the left thumb to mPlayDistance. onTouchEvent
 * grabs a thumb on down, moves it under the distance rules on move, and reports positions as times
 * through OnMusicPlayControllerListener. setTime must supply a nonzero length before
 * setPlayProgress, which divides by it; the thumbs are only shown after setTime.
 */
package com.mivimex.onlinemusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.mivimex.onlinemusic.R;
import com.mivimex.onlinemusic.utils.MusicSysConfig;

import mobi.alriro.lib.sysutillib.DisplayUtil;

public class PlayMusicControllerNewView extends View {
    private static final int CLICK_PLAY = 0;//点播放按钮
    protected static final int CLICK_LEFT = 1;//点左操作按钮
    protected static final int CLICK_RIGHT = 2;//点右操作按钮
    protected static final int CLICK_LINE = 3;
    /**无效点击*/
    private static final int CLICK_INVALID = -1;
    /**记录点击位置*/
    protected int mFlag = CLICK_INVALID;
    /**view高度*/
    protected int mHeight;
    /**view宽度*/
    protected int mWidth;
    /**音乐时间*/
    protected long musicTime;
    /**播放时间**/
    protected long playTime;
    /**背景大方框*/
    protected RectF bgBarRect;
    /**背景条颜色*/
    protected int bgBarColor = getResources().getColor(R.color.bar_bg);
    /**背景进度条颜色*/
    protected int barColor = getResources().getColor(R.color.bar);
    /**画背景条画笔*/
    protected Paint mBgBarPaint;
    /**画进度条画笔*/
    protected Paint mBarPaint;
    /**画音乐播放进度画笔*/
    protected Paint mPlayBarPaint;
    /**播放进度条框框 */
    protected RectF playRect;
    /**裁剪进度条框框 */
    protected RectF selectRect;
    /**背景进度条高度*/
    protected float barHeight = 5;//默认5
    /**音乐播放按钮半径/宽*/
    protected float playSize = 16;
    /**按钮宽*/
    protected float operationWidth = 16;
    /**按钮高*/
    protected float operationHeight;
    private float thumbTopMagin = 3; // 操作按钮距离controller顶部
    /**是否显示音乐播放三角*/
    protected boolean showPlayThumb = true;
    /** 左滑块*/
    protected Rect thumbLeftRect;

    /** 左滑块*/
    protected float mLeftThumbX;

    /** 左滑块*/
    protected float mLeftThumbY;

    /** 左滑块触摸区域*/
    protected Rect touchThumbLeftRect;

    /** 右滑块*/
    protected Rect thumbRightRect;

    /** 右滑块*/
    protected float mRightThumbX;
    
    /** 右滑块*/
    protected float mRightThumbY;

    /** 右滑块触摸区域*/
    protected Rect touchThumbRightRect;
    /** 播放线段*/
    protected float mPlayDistance;
    /** 播放按钮*/
    protected float mPlayThumbX;
    /** 播放按钮*/
    protected float mPlayThumbY;
    /**播放线段结束位置*/
    protected float mPlayEndX;
    /**播放线段结束位置*/
    protected float mPlayEndY;

    //左右滑块之间的最小间距
    protected int minSize = 10;
    /**有效距离*/
    protected float mValidDistance;
    /**全部有效距离*/
    protected float bgBarWidth;

    /** 左边按钮 */
    protected Drawable left;

    /** 右边按钮*/
    protected Drawable right;

    //右滑块是否绘制在左滑块下层
    protected boolean above;
    /** 是否第一次创建view */
    protected boolean isCreate = true;
    /**
     * 开始录制与结束录制可播放范围监听
     */
    public interface OnMusicPlayControllerListener {

        /**
         * Called on every thumb move with the left thumb position converted as (x -
         * operationWidth/2) / bgBarWidth * musicTime, truncated to long.
         */
        void onStartTime(long startTime);

        /**
         * The same conversion applied to the right thumb, sent right after onStartTime.
         */
        void onEndTime(long endTime);

        /**
         * 拖动前
         */
        void onScrollPlayBefore();

        /**
         * 手势拖动时
         */
        void onScrollChangePlayTime(long startTime);

        /**
         * 拖动后
         */
        void onScrollPlayAfter();

    }

    /**
     * Null until setOnMusicPlayControllerListener is called; each callback site checks for null.
     */
    protected OnMusicPlayControllerListener listener;


    public PlayMusicControllerNewView(Context context) {
        this(context, null);
    }

    public PlayMusicControllerNewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayMusicControllerNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barHeight = DisplayUtil.dip2px(context,barHeight);
        playSize = DisplayUtil.dip2px(context,playSize);
        operationWidth = DisplayUtil.dip2px(context,operationWidth);
        // After scaling, operationHeight is 1.6 times operationWidth, so 48 px wide gives 76.8 px
        // tall; it sizes the isMymovie thumbs and the touchLine box.
        operationHeight = operationWidth* 1.6f;
        minSize = DisplayUtil.dip2px(context,minSize);
        thumbTopMagin = DisplayUtil.dip2px(context,thumbTopMagin);
        left = getResources().getDrawable(R.mipmap.img_mymusic_left);
        right = getResources().getDrawable(R.mipmap.img_mymusic_right);
        //音乐播放进度条
        mPlayBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPlayBarPaint.setColor(Color.WHITE);
        mPlayBarPaint.setStyle(Paint.Style.FILL);
        //背景条
        mBgBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //裁切  进度条
        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //操作按钮画笔
        mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mButtonPaint.setColor(Color.WHITE);
        //填充风格
        mBgBarPaint.setStyle(Paint.Style.FILL);
        mBarPaint.setStyle(Paint.Style.FILL);
        // Provisional positions only; the first onDraw replaces them once the width is known.
        mLeftThumbX = operationWidth/2;//开始距离时间轴偏移半个按钮宽度
        mRightThumbX = mLeftThumbX+operationWidth/2;//暂且设当前时间较短，所以，结束距离时间轴右边偏移半个单位
        thumbLeftRect = new Rect();
        thumbRightRect = new Rect();
        touchThumbLeftRect = new Rect();
        touchThumbRightRect = new Rect();
        bgBarRect = new RectF();
        playRect = new RectF();
        selectRect = new RectF();
    }

    protected Paint mButtonPaint;

    @Override
    protected void onDraw(Canvas canvas) {
        //获取view宽高（centerY = mHeight/2）
        mWidth = getWidth();
        mHeight = getHeight();
        // The track runs from operationWidth/2 to mWidth - operationWidth/2, so a thumb centred on
        // either end stays inside the view; width 1000 and thumb 48 give a track from 24 to 976,
        // with bgBarWidth 952.
        bgBarWidth = mWidth-operationWidth;
        // mHeight / 2 is integer division before barHeight is subtracted; in isMymovie mode the
        // thumbs hang down from barHeight above the centre line, otherwise they are centred on it.
        if (MusicSysConfig.isMymovie) {
            mLeftThumbY = mHeight / 2 - barHeight;
        } else {
            mLeftThumbY = mHeight / 2;
        }
        mRightThumbY = mLeftThumbY;
        // The first draw is the first point where the width is known, so both thumbs go to the
        // track ends and the allowed selection length becomes the whole track.
        if(isCreate){//onDraw未执行时，mPlayDistance=0
            mPlayThumbY = mLeftThumbY;
            mPlayEndY = mLeftThumbY;
            mLeftThumbX = operationWidth/2;
            mValidDistance = bgBarWidth;
            mRightThumbX = mLeftThumbX+mValidDistance;//结束按钮的位置受开始按钮和实际移动距离双重限制
            isCreate = false;
        }
        if (MusicSysConfig.isMymovie) {
            //裁切框位置   左
            thumbLeftRect.set((int)(mLeftThumbX - operationWidth/2), (int)mLeftThumbY, (int) (mLeftThumbX + operationWidth/2), (int)(mLeftThumbY+operationHeight));
            //右
            thumbRightRect.set((int) (mRightThumbX - operationWidth/2), (int) (mRightThumbY), (int) (mRightThumbX + operationWidth/2), (int) (mRightThumbY+operationHeight));
        } else {
            //裁切框位置   左
            thumbLeftRect.set((int)(mLeftThumbX - operationWidth/2), (int)(mLeftThumbY - operationWidth/2), (int) (mLeftThumbX + operationWidth/2), (int)(mLeftThumbY + operationWidth/2));
            //右
            thumbRightRect.set((int) (mRightThumbX - operationWidth/2), (int) (mRightThumbY - operationWidth/2), (int) (mRightThumbX + operationWidth/2), (int) (mRightThumbY + operationWidth/2));
        }
        // Touch boxes extend each thumb by DisplayUtil.dip2px(5) on every side, so the thumbs are
        // easier to grab than their drawn size.
        int padding = DisplayUtil.dip2px(getContext(),5f);
        touchThumbLeftRect.set(thumbLeftRect.left - padding,thumbLeftRect.top - padding,thumbLeftRect.right + padding,thumbLeftRect.bottom + padding);
        touchThumbRightRect.set(thumbRightRect.left - padding,thumbRightRect.top - padding,thumbRightRect.right + padding,thumbRightRect.bottom + padding);
        mBgBarPaint.setColor(bgBarColor);
        mBarPaint.setColor(barColor);
        //线段背景枠
        bgBarRect.set(operationWidth/2, mHeight/2f-barHeight/2, mWidth-operationWidth/2, mHeight/2f+barHeight/2);
        // The bars are drawn in the order track, selection, playback, so each later bar covers the
        // earlier one where they overlap.
        canvas.drawRoundRect(bgBarRect, barHeight/2, barHeight/2, mBgBarPaint);
        //线段裁切枠
        selectRect.set(mLeftThumbX, mHeight/2f-barHeight/2, mRightThumbX, mHeight/2f+barHeight/2);
        canvas.drawRoundRect(selectRect, barHeight/2, barHeight/2, mBarPaint);
        //线段播放枠
        mPlayEndX = mPlayDistance;
        // The playback bar is one pixel taller above and below so it covers the selection bar's
        // edges, and it runs from the left thumb to mPlayDistance.
        playRect.set(mLeftThumbX, mHeight/2f-barHeight/2-1, mPlayEndX, mHeight/2f+barHeight/2+1);
        canvas.drawRoundRect(playRect, barHeight/2, barHeight/2, mPlayBarPaint);
        //绘制左右滑块
        if(!showPlayThumb) {

            // Thumbs are drawn only once showPlayThumb is false, which setTime sets; the thumb
            // drawn second covers the other, so above = true puts the right thumb on top.
            if (above) {
                left.setBounds(thumbLeftRect);
                left.draw(canvas);
                right.setBounds(thumbRightRect);
                right.draw(canvas);
            } else {
                right.setBounds(thumbRightRect);
                right.draw(canvas);

                left.setBounds(thumbLeftRect);
                left.draw(canvas);
            }
        }
    }

    /**记录点击位置*/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every gesture starts unclaimed; a down outside both touch boxes leaves mFlag
                // invalid, so the moves that follow change nothing.
                mFlag = CLICK_INVALID;
                // The left box is tested first, so a touch in the overlap takes this branch and
                // above decides which thumb moves, matching the thumb drawn on top.
                if(touchThumbLeftRect.contains(Math.round(event.getX()),Math.round(event.getY()))){
                    // When the right thumb is drawn on top, the touch takes the right thumb.
                    mFlag = above ? CLICK_RIGHT : CLICK_LEFT;
                    if (listener!=null){
                        listener.onScrollPlayBefore();
                    }
                }else if(touchThumbRightRect.contains(Math.round(event.getX()),Math.round(event.getY()))){
                    // Grabbing the right thumb snaps the playback bar back to the left thumb at
                    // once.
                    mPlayDistance = mLeftThumbX;
                    mFlag = CLICK_RIGHT;
                    if (listener!=null){
                        listener.onScrollPlayBefore();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The new x comes from the first matching rule in an ordered chain; for the left
                // thumb: stop at the track start, follow the finger and drag the right thumb along
                // when the span would reach mValidDistance, stay minSize left of the right thumb,
                // else follow the finger.
                if (mFlag == CLICK_LEFT || mFlag == CLICK_RIGHT){
                    //根据开始按钮与结束按钮实际距离，控制播放按钮的位置
                    if (mFlag == CLICK_LEFT){
                        /**调整位移范围-左*/
                        //左滑动至最小位置
                        if (event.getX() <= operationWidth / 2) {
                            /**移动至最左侧，两按钮固定*/
                            mLeftThumbX = operationWidth / 2;//在最左侧
                        } else if (mRightThumbX - event.getX() >= mValidDistance && event.getX() >= operationWidth / 2) {
                            /**
                             * 移动点距离右边大于或等于整版音乐长度
                             * 实现滑块跟手，且满足有效范围间隔才做位置变化
                             * bgBarWidth为满叫音乐区域长度
                             */
                            mLeftThumbX = event.getX();
                            // With mValidDistance 500, a right thumb at 900 and a finger at 380
                            // give 520 >= 500, so the left thumb goes to 380 and the right thumb
                            // is pulled to 880.
                            mRightThumbX = mLeftThumbX + mValidDistance;
                        }
                        //左滑动过于逼近右端
                        else if (event.getX() >= mRightThumbX - minSize) {
                            // Stops the left thumb minSize short of the right one; with the right
                            // thumb at 600 and minSize 30, the left thumb is capped at 570.
                            mLeftThumbX = mRightThumbX - minSize;
                        } else{
                            mLeftThumbX = event.getX();
                        }
                        // Any left drag resets playback to the new start.
                        mPlayDistance = mLeftThumbX;
                        if (listener != null){
                            // With operationWidth 48, bgBarWidth 952 and musicTime 180000, a left
                            // thumb at 262 gives (262 - 24) / 952 = 0.25, so onStartTime receives
                            // 45000.
                            listener.onStartTime((long) ((mLeftThumbX - operationWidth / 2) / bgBarWidth * musicTime));
                            listener.onEndTime((long) ((mRightThumbX - operationWidth / 2) / bgBarWidth * musicTime));
                        }
                        updateView();
                    }else if (mFlag == CLICK_RIGHT){
                        /**调整位移范围-右*/
                        //右滑动过小值限制
                        if (event.getX() <= mLeftThumbX + minSize){
                            /**右滑块逼近左滑块时保持最小间距*/
                            mRightThumbX = mLeftThumbX + minSize;
                            // The right chain checks the minSize gap first, then the track end,
                            // then the span limit. When the right thumb is pushed against the left
                            // one, it is marked to draw on top and to take touches in the overlap,
                            // so it can be dragged back out.
                            above = true;
                        } else  if (event.getX() >= operationWidth / 2+bgBarWidth){
                            /**
                             * 移动点超过右边缘时
                             * bgBarWidth为满叫音乐区域长度
                             */
                            mRightThumbX = operationWidth / 2+bgBarWidth;
                            // Clamped to the far end of the track, at operationWidth/2 +
                            // bgBarWidth.
                            above = false;
                        } else if (event.getX() - mLeftThumbX >= mValidDistance && event.getX() <= operationWidth / 2+bgBarWidth){
                            /**
                             * 移动点距离左边大于或等于整版音乐长度
                             * 实现滑块滞后跟手，且满足有效范围间隔才做位置变化
                             * bgBarWidth为满叫音乐区域长度
                             */
                            mRightThumbX = event.getX();
                            // Mirrors the left case: the left thumb is pulled along to keep the
                            // span at mValidDistance.
                            mLeftThumbX = mRightThumbX - mValidDistance;
                            above = false;
                        } else {

                            mRightThumbX = event.getX();
                            above = false;
                        }
                        // Playback restarts from the left thumb after a right move as well.
                        mPlayDistance = mLeftThumbX;
                        if (listener != null) {
                            listener.onStartTime((long) ((mLeftThumbX - operationWidth / 2) / bgBarWidth * musicTime));
                            listener.onEndTime((long) ((mRightThumbX - operationWidth / 2) / bgBarWidth * musicTime));
                        }
                        updateView();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The after callback fires only if the down claimed a thumb, which pairs it with
                // onScrollPlayBefore.
                if (mFlag == CLICK_LEFT || mFlag == CLICK_RIGHT){
                    if (listener != null) {
                        listener.onScrollPlayAfter();
                    }
                }
                updateView();
                // Returning false after ACTION_UP and for other actions; mFlag is not reset here,
                // only on the next down.
                return false;
            default:
                return false;
        }
        // Down and move always return true, so the view keeps receiving the gesture even when no
        // thumb was hit.
        return true;
    }
    public void updateView(){
        // invalidate works only on the UI thread; other threads go through postInvalidate, so
        // callers of updateView need not be on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**判断线条点击*/
    public boolean touchLine(MotionEvent event) {
        // True when the point lies between the inner edges of the two thumbs, within
        // operationHeight centred on the thumbs' y.
        return new RectF(mLeftThumbX + operationWidth / 2, mLeftThumbY - operationHeight/2,
                mRightThumbX - operationWidth / 2, mLeftThumbY + operationHeight/2).contains(event.getX(), event.getY());
    }
    private boolean touchPlay(MotionEvent event) {
        // Tests a square of half-side playSize around the play thumb, and reports no hit while
        // showPlayThumb is false.
        if (!showPlayThumb)
            return false;
        return new RectF(mPlayThumbX - playSize, mPlayThumbY - playSize,
                mPlayThumbX + playSize, mPlayThumbY + playSize).contains(event.getX(), event.getY());
    }

    public void setOnMusicPlayControllerListener(OnMusicPlayControllerListener listener) {
        this.listener = listener;
    }

    public int getBgBarColor() {
        return bgBarColor;
    }

    public void setBgBarColor(int bgBarColor) {
        this.bgBarColor = bgBarColor;
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public float getBarHeight() {
        return barHeight;
    }

    public void setBarHeight(float barHeight) {
        this.barHeight = barHeight;
    }

    /**
     * 播放时更新播放进度位置
     */
    public void setPlayProgress(long playTime){
        // Maps a time onto the track: 90000 of 180000 with bgBarWidth 952 and operationWidth 48
        // gives 0.5 * 952 + 24 = 500. A musicTime of 0 yields a non-finite position, so setTime
        // must run first.
        mPlayDistance = ((float) playTime / musicTime)*bgBarWidth +operationWidth/2;
        updateView();
    }
    public void setTime(long time){
        musicTime = time;
        // Clearing showPlayThumb is what makes onDraw start drawing the thumbs.
        showPlayThumb = false;
        // The next onDraw recomputes these y values anyway.
        mLeftThumbY = mHeight/2-barHeight;
        mRightThumbY = mLeftThumbY;
        mPlayThumbY = mLeftThumbY;
        mPlayEndY = mLeftThumbY;
        //有效距离默认为界面距离
        mValidDistance = bgBarWidth;
        /**开始按钮默认在界面偏移半个按钮宽度*/
        mLeftThumbX = operationWidth/2;
        // Resets the selection to the whole track using the width from the last draw; if no draw
        // has happened yet, bgBarWidth is 0 here and the first onDraw sets the full range instead.
        mRightThumbX = mLeftThumbX+mValidDistance;
        Log.i("mLeftThumbX", "setTime: "+mValidDistance);
        updateView();
    }
}
