/*
 * Draws the video project's stickers that are visible at the current playback time inside a
 * centered canvas rectangle, and turns touches into selection, dragging, scaling, rotation,
 * resizing or recording a motion path. setVideoProject supplies the sticker list, layoutCanvas
 * places canvasRect, and setPosition moves the time, redraws and, while recording, adds a touch
 * point at each new position. In onTouchEvent, a down picks the topmost sticker under the finger
 * and prepares baseMatrix and touchPoint. Moves then settle touchState into recording (a hold past
 * longTouchDelay) or location editing (movement past touchSlop), and an up snaps near-right angles
 * and calls reset. Gesture state lives in fields shared by these methods, and the listener is told
 * when playback should start or pause.
 */
package com.renravo.clipcut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * 对贴纸可进行拖动缩放操作，
 * 根据长按时间判断
 */

public class TouchStickerView extends View {
    /**
     * Sticker area in view coordinates; every touch is shifted by its left and top into canvas
     * space. It is empty until layoutCanvas fills it.
     */
    private Rect canvasRect;
    /**
     * Draw order runs from first to last, so later entries appear on top. setVideoProject replaces
     * this with the project's own list object.
     */
    private List<VideoSticker> stickers;
    private VideoProject videoProject;
    private long currentPosition;
    private StickerListener listener;
    /**
     * When non-null, only this sticker and its border are drawn, in place of the whole list.
     */
    private AnimTextSticker previewText;

    /**
     * Time of the last down in milliseconds; -1 means a long hold can no longer start recording.
     */
    private long touchTime;
    /**
     * Scale and rotate matrix taken from the selected sticker at down and changed in place by post
     * calls during a gesture; reset sets it to null.
     */
    private Matrix baseMatrix;
    /**
     * Position of the sticker's tracked point, moved by finger deltas and passed to addTouchPoint.
     */
    private PointF touchPoint;
    private PointF lastTouch;
    private GestureDetector gestureDetector;
    private PointF spriteCenter;

    /**
     * Only its rotation delta is used, which ScaleListener copies into rotationDelta.
     */
    private lib.ui.gesture.detector.RotateGestureDetector scaleDetector;
    private float rotationDelta;
    /**
     * Finger spacing from the previous two-finger move; 0 means no earlier sample, so that move
     * scales by 1.
     */
    private float lastDistance;
    private float scale = 1.0f;

    /**
     * Once a second finger has been seen, single-finger addTouchPoint calls stop until the up.
     */
    boolean multiTouch;
    /**
     * When true, a long hold never switches to recording.
     */
    boolean lockLocation;
    //能滑动的最短距离
    private float touchSlop = 1f;
    /**
     * Hold time in milliseconds a move must exceed before recording starts.
     */
    private long longTouchDelay = 1200;
    private TouchVideoSticker selectedSticker;
    /**
     * Nine floats from getStickerLocation, taken at down for SIZE touches.
     */
    private float[] stickerBounds;
    /**
     * Milliseconds before the project end in which downs are refused and setPosition ends any
     * gesture.
     */
    private long endMargin = 100;
    private TouchMode touchState = TouchMode.NONE;

    boolean lockTouch = false; //触摸锁定

    public TouchStickerView(Context context) {
        super(context);
        initView();
    }

    public TouchStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Maps the center of the sticker's own rectangle through its show matrix at the current time.
     * For example, a 200 by 100 sticker maps (100, 50). Returns null when no gesture matrix or
     * selection exists.
     */
    private PointF getSpriteCenter() {
        if (baseMatrix == null || selectedSticker == null) return null;

        RectF r = new RectF(0, 0, selectedSticker.getWidth(), selectedSticker.getHeight());

        Matrix matrix = selectedSticker.getShowMatrix(currentPosition);

        float[] dst = new float[2];
        float[] src = new float[]{r.centerX(), r.centerY()};
        matrix.mapPoints(dst, src);

        return new PointF(dst[0], dst[1]);
    }

    // 中心、右中、右下、下中四个点映射后的位置，最后一位为显示缩放
    private float[] getStickerLocation() {
        if (selectedSticker instanceof AnimTextSticker) {
            AnimTextSticker timeSticker = (AnimTextSticker) selectedSticker;

            int offset = timeSticker.getOffset();
            float canvasWidth = timeSticker.getWidth() + offset * 2f;
            float canvasHeight = timeSticker.getHeight() + offset * 2f;

            float[] src = new float[]{canvasWidth / 2f, canvasHeight / 2f,
                    canvasWidth, canvasHeight / 2f,
                    canvasWidth, canvasHeight,
                    canvasWidth / 2f, canvasHeight,
                    0};

            Matrix matrix = selectedSticker.getShowMatrix(currentPosition);
            matrix.mapPoints(src);

            PointF upL = new PointF(src[0], src[1]);
            PointF lowR = new PointF(src[4], src[5]);
            PointF lowL = new PointF(src[6], src[7]);

            // Projects the mapped point at indices 4 and 5 onto the line through the first and
            // fourth mapped points. The distance from it back to indices 4 and 5 is the mapped
            // half width.
            PointF upR = projectPoint(upL, lowL, lowR);
            float distTemp = distance(upR, lowR);

            src[8] = distTemp * 2 / canvasWidth;
            return src;
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The translation is applied before save, so it stays in force for the border pass after
        // restore.
        canvas.translate(canvasRect.left, canvasRect.top);

        int count = canvas.save();
        // Sticker content is clipped to the canvas area. Borders are drawn after restore so they
        // can extend past it.
        canvas.clipRect(0, 0, canvasRect.width(), canvasRect.height());

        if (previewText == null) {
            for (VideoSticker videoSticker : stickers) {
                if (videoSticker.contains(currentPosition)) {
                    videoSticker.draw(canvas, currentPosition);
                }
            }
        } else {
            previewText.draw(canvas, currentPosition); //预览
        }

        canvas.restoreToCount(count);

        //上层绘制
        if (previewText == null) {
            for (VideoSticker videoSticker : stickers) {
                if (videoSticker.contains(currentPosition)) {
                    if (videoSticker.isShowBorder())
                        videoSticker.drawBorder(canvas, currentPosition);
                }
            }
        } else if (previewText.isUseBorder()) {
            previewText.drawBorder(canvas, currentPosition);
        }
    }

    /**
     * Pushes canvasRect's size rather than w and h; canvasRect only changes in layoutCanvas.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (stickers != null) {
            for (VideoSticker videoSticker : stickers) {
                videoSticker.setCanvasWidth(canvasRect.width());
                videoSticker.setCanvasHeight(canvasRect.height());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When touch is locked, the detectors are not fed and View's default handling applies.
        if (lockTouch) return super.onTouchEvent(event);

        // Both detectors see every event first: the gesture detector for double-tap reordering,
        // and the rotate detector for rotationDelta.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);

        // Secondary-pointer down and up events carry pointer bits in getAction, so they match none
        // of these branches and fall through to return false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (videoProject == null) return false;
            // Refuses downs within endMargin of the end. For example, with duration 10000,
            // positions above 9900 are refused.
            if (currentPosition > videoProject.getDuration() - endMargin) return false;

            lastTouch.x = event.getX() - canvasRect.left;
            lastTouch.y = event.getY() - canvasRect.top;

            touchTime = System.currentTimeMillis();

            // Every accepted down starts as a long-touch candidate until the first move decides
            // the mode.
            touchState = TouchMode.LONG_TOUCH;

            //拿最上层的图层
            List<VideoSticker> showStickers = new ArrayList<>(stickers);
            Collections.reverse(showStickers);

            //1. 可以编辑
            for (VideoSticker sticker : showStickers) {
                if (sticker.contains(currentPosition)) {
                    if (sticker.contains(event.getX() - canvasRect.left, event.getY() - canvasRect.top, currentPosition)) {
                        //取第一个，开始按模式区分触摸
                        if (sticker.isShowBorder()) {
                            if (sticker instanceof TouchVideoSticker) {
                                for (VideoSticker _s : stickers) {
                                    _s.setShowBorder(false);
                                }
                                selectedSticker = (TouchVideoSticker) sticker;
                                selectedSticker.setShowBorder(true);

                                if (listener != null) {
                                    listener.selectSticker(selectedSticker);
                                    invalidate();
                                }
                                // EDIT only asks the listener to open the editor for text stickers
                                // and prepares no matrix.
                                if (sticker.getTouchType() == VideoSticker.TouchType.EDIT) {
                                    if (sticker instanceof AnimTextSticker) {
                                        if (listener != null) {
                                            listener.onClickEdit((AnimTextSticker) sticker);
                                            invalidate();
                                        }
                                    }
                                } else {
                                    if (sticker.getTouchType() == VideoSticker.TouchType.SIZE) {
                                        // SIZE takes the bounds once here; every later move
                                        // resizes against this snapshot.
                                        stickerBounds = getStickerLocation();
                                    } else if (sticker.getTouchType() == VideoSticker.TouchType.ANGLE) {
                                    }
                                    //填写初始矩阵
                                    baseMatrix = selectedSticker.getScaleAndRotateMat(currentPosition);
                                    // touchPoint starts at the sticker's recorded point at this
                                    // time, or else at the finger.
                                    PointF pos = selectedSticker.getPointLocation(currentPosition);
                                    if (pos != null) {
                                        touchPoint = new PointF(pos.x, pos.y);
                                    } else
                                        touchPoint = new PointF(lastTouch.x, lastTouch.y);
                                }
                                // Consuming the down lets the move and up events of this gesture
                                // arrive here.
                                return true;
                            }
                            break;
                        }
                    }
                }
            }

            //2.重新选择图层
            for (VideoSticker sticker : showStickers) {
                if (sticker.contains(currentPosition)) {
                    if (sticker.contains(event.getX() - canvasRect.left, event.getY() - canvasRect.top, currentPosition)) {
                        //取第一个
                        if (sticker instanceof TouchVideoSticker) {
                            for (VideoSticker _s : stickers) {
                                _s.setShowBorder(false);
                            }

                            selectedSticker = (TouchVideoSticker) sticker;
                            selectedSticker.setShowBorder(true);

                            if (listener != null) {
                                listener.selectSticker(selectedSticker);
                                invalidate();
                            }
                            break;

                        } else {
                            return false;
                        }
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (touchPoint == null) return false;

            // Finger movement since the previous event, in canvas space.
            float dx = event.getX() - canvasRect.left - lastTouch.x;
            float dy = event.getY() - canvasRect.top - lastTouch.y;

            float absDx = Math.abs(dx);
            float absDy = Math.abs(dy);

            touchPoint.x += dx;
            touchPoint.y += dy;

            // The mode is chosen on moves. Take a down at time T. A move at T+1300 starts
            // recording, since the delay is 1200. A move at T+200 of more than touchSlop pixels
            // switches to location editing instead.
            if (selectedSticker instanceof AnimTextSticker
                    || touchState == TouchMode.LONG_TOUCH
                    || lockLocation) {
                if (touchTime != -1 && System.currentTimeMillis() - touchTime >= longTouchDelay && !lockLocation) {
                    touchState = TouchMode.RECORD_ING;
                    touchTime = -1;
                    selectedSticker.setChangeEndTime(true);
                    if (listener != null) listener.onPlay();
                } else if ((absDx > touchSlop || absDy > touchSlop) && baseMatrix != null
                        && touchState != TouchMode.RECORD_ING) {
                    touchState = TouchMode.CHANGE_STICKER_LOCATION;
                    touchTime = -1;

                    // The stored state and baseMatrix now refer to this same new Matrix, so later
                    // post calls change the stored state directly. Earlier locations are deleted,
                    // leaving this single pose at start time 0.
                    Matrix baseTemp = new Matrix(baseMatrix);

                    selectedSticker.delLaterLocation(0);
                    selectedSticker.delLaterTouchLocation(0);
                    StickerShowState state = new StickerShowState();
                    state.matrix = baseTemp;
                    state.startTime = 0;
                    selectedSticker.addStickerLocat(state);

                    baseMatrix = baseTemp;
                    selectedSticker.setChangeEndTime(false);
                }
            }

            //矩阵处理放这里
            if (selectedSticker != null) {
                if (touchState == TouchMode.CHANGE_STICKER_LOCATION) {
                    if (baseMatrix != null) {
                        // Two fingers scale by the ratio of their spacing about the sticker
                        // center, so 200 to 220 pixels gives 1.1. Text stickers skip the
                        // detector's rotation, which is applied negated.
                        if (event.getPointerCount() >= 2) {
                            multiTouch = true;
                            PointF point1 = new PointF(event.getX(0) - canvasRect.left,
                                    event.getY(0) - canvasRect.top);
                            PointF point2 = new PointF(event.getX(1) - canvasRect.left,
                                    event.getY(1) - canvasRect.top);
                            spriteCenter = getSpriteCenter();
                            float currentDistance = distance(point1, point2);
                            if (lastDistance != 0) {
                                scale = currentDistance / lastDistance;
                            } else {
                                scale = 1;
                            }

                            baseMatrix.postScale(scale, scale, spriteCenter.x, spriteCenter.y);

                            if (!(selectedSticker instanceof AnimTextSticker))
                                baseMatrix.postRotate(-rotationDelta, spriteCenter.x, spriteCenter.y);
                            lastDistance = currentDistance;
                        } else if (selectedSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {
                            spriteCenter = getSpriteCenter();

                            float prevDistance = (float) distance(spriteCenter, lastTouch);
                            float currentDistance = (float) distance(spriteCenter,
                                    new PointF(event.getX() - canvasRect.left,
                                            event.getY() - canvasRect.top));
                            scale = currentDistance / prevDistance;

                            mobi.alriro.lib.sticker.util.Vector2D v1 = new mobi.alriro.lib.sticker.util.Vector2D(spriteCenter.x, spriteCenter.y);
                            mobi.alriro.lib.sticker.util.Vector2D v2 = new mobi.alriro.lib.sticker.util.Vector2D(lastTouch.x, lastTouch.y);
                            v2.subtract(v1);
                            mobi.alriro.lib.sticker.util.Vector2D v3 = new mobi.alriro.lib.sticker.util.Vector2D(event.getX() - canvasRect.left, event.getY() - canvasRect.top);
                            v3.subtract(v1);

                            float angle = (float) Math.toDegrees(v3.angleTo(v2));
                            baseMatrix.postScale(scale, scale, spriteCenter.x, spriteCenter.y);
                            baseMatrix.postRotate(angle, spriteCenter.x, spriteCenter.y);
                        } else if (selectedSticker.getTouchType() == VideoSticker.TouchType.SIZE) {
                            if (selectedSticker instanceof AnimTextSticker) {
                                AnimTextSticker animTextSticker = ((AnimTextSticker) selectedSticker);
                                PointF p1 = new PointF(stickerBounds[0], stickerBounds[1]);
                                PointF p2 = new PointF(stickerBounds[2], stickerBounds[3]);
                                PointF p4 = new PointF(stickerBounds[6], stickerBounds[7]);

                                PointF touch = new PointF(lastTouch.x, lastTouch.y);

                                PointF pProject = projectPoint(p1, p4, touch);
                                float newWidth = distance(pProject, touch);

                                PointF pMin = projectPoint(p1, p2, touch);
                                float newHeight = distance(pMin, touch);

                                float uiScale = stickerBounds[8];
                                int WHIdentity = animTextSticker.getOffset() * 2;
                                animTextSticker.setStickerSize(Math.round(newWidth * 2 / uiScale) - WHIdentity,
                                        Math.round(newHeight * 2 / uiScale) - WHIdentity);
                            }
                        } else if (selectedSticker.getTouchType() == VideoSticker.TouchType.ANGLE) {
                            //只旋转自身处理
                            spriteCenter = getSpriteCenter();

                            mobi.alriro.lib.sticker.util.Vector2D v1 = new mobi.alriro.lib.sticker.util.Vector2D(spriteCenter.x, spriteCenter.y);
                            mobi.alriro.lib.sticker.util.Vector2D v2 = new mobi.alriro.lib.sticker.util.Vector2D(lastTouch.x, lastTouch.y);
                            v2.subtract(v1);
                            mobi.alriro.lib.sticker.util.Vector2D v3 = new mobi.alriro.lib.sticker.util.Vector2D(event.getX() - canvasRect.left, event.getY() - canvasRect.top);
                            v3.subtract(v1);

                            float angle = (float) Math.toDegrees(v3.angleTo(v2));
                            baseMatrix.postRotate(angle, spriteCenter.x, spriteCenter.y);
                        } else {
                            // A one-finger plain drag records the point at time 0, which is a
                            // static position.
                            if (!multiTouch) {
                                selectedSticker.addTouchPoint(touchPoint.x, touchPoint.y, 0);
                            }
                        }
                    }
                } else if (touchState == TouchMode.RECORD_ING) {
                    // While recording, points are stamped with the playback time. setPosition also
                    // adds points, so a still finger keeps recording as playback moves.
                    selectedSticker.addTouchPoint(touchPoint.x, touchPoint.y, currentPosition);
                }

                // lastTouch only advances while a sticker is selected.
                lastTouch.x = event.getX() - canvasRect.left;
                lastTouch.y = event.getY() - canvasRect.top;
            }

            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            multiTouch = false;
            lastDistance = 0;

            //正交化  (将矩阵变为所需的0，90，180，270等设置)
            if (selectedSticker != null) {
                if (touchState == TouchMode.CHANGE_STICKER_LOCATION) {
                    if (baseMatrix != null) {
                        spriteCenter = getSpriteCenter();

                        // The value lies in -180..180 whole degrees. Each multiple of 90 within 10
                        // degrees of it triggers a rotation by the difference: a value of -83
                        // matches -90 and rotates by 7.
                        float angle = getMatrixRotation(baseMatrix);

                        for (int i = -360; i <= 360; i += 90) {
                            if (Math.abs(i - angle) < 10) {
                                baseMatrix.postRotate(angle - i, spriteCenter.x, spriteCenter.y);
                            }
                        }
                    }
                }
            }

            // Every up notifies the listener and clears the gesture state, whatever the mode was.
            reset();
        }

        return false;
    }

    /**
     * Reads the angle as atan2 of the skew-x and scale-x entries, rounded to whole degrees. A
     * uniform scale cancels out of the ratio.
     */
    private float getMatrixRotation(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        final float ax = v[Matrix.MSCALE_X];
        final float ay = v[Matrix.MSKEW_X];
        final double radians = Math.atan2(ay, ax);
        return (float) Math.round(Math.toDegrees(radians));
    }

    private float distance(PointF p1, PointF p2) {
        return (float) Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y));
    }

    // 计算当前位置在最小数轴
    private PointF projectPoint(PointF start, PointF finish, PointF point) {
        PointF dst = new PointF();

        float atob_x = finish.x - start.x;
        float atob_y = finish.y - start.y;

        float atoc_x = point.x - start.x;
        float atoc_y = point.y - start.y;

        float dis = atob_x * atob_x + atob_y * atob_y;
        float multi = atoc_x * atob_x + atoc_y * atob_y;

        float numTemp = multi / dis;
        dst.x = start.x + numTemp * atob_x;
        dst.y = start.y + numTemp * atob_y;
        return dst;
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    public void setLockLocationState(boolean lockLocation) {
        this.lockLocation = lockLocation;
    }

    public void setLockTouch(boolean lockTouch) {
        this.lockTouch = lockTouch;
    }

    /**
     * Also needed by setPreviewTime, which only moves the time while a preview is set.
     */
    public void setPreviewAnimText(AnimTextSticker timeTextSticker) {
        previewText = timeTextSticker;
    }

    /**
     * Adopts the project's list object, so adding, removing and double-tap reordering change the
     * project's stickers.
     */
    public void setVideoProject(VideoProject videoProject) {
        this.videoProject = videoProject;
        stickers = videoProject.getStickers();
    }

    /**
     * Tells the listener to pause and stop recording, then ends the gesture. The selection and
     * touchPoint are kept.
     */
    private void reset() {
        if (listener != null) {
            listener.onPause();
            listener.stopRecord();
        }

        touchTime = -1;
        baseMatrix = null;
        touchState = TouchMode.NONE;
    }

    private void initView() {
        stickers = new ArrayList<>();

        lastTouch = new PointF();
        new PointF();
        stickerBounds = new float[9];
        // touchSlop is given in dp and converted to pixels once here.
        touchSlop = DisplayUtil.dip2px(getContext(), touchSlop);

        scaleDetector = new lib.ui.gesture.detector.RotateGestureDetector(getContext(), new ScaleListener());

        //for matrix
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                List<VideoSticker> showStickers = new ArrayList<>(stickers);
                Collections.reverse(showStickers);
                VideoSticker selectedSticker = null;

                for (VideoSticker sticker : showStickers) {
                    if (sticker.contains(currentPosition)) {
                        if (sticker.contains(e.getX() - canvasRect.left, e.getY() - canvasRect.top, currentPosition)) {
                            //取第一个
                            selectedSticker = sticker;
                            break;
                        }
                    }
                }

                if (selectedSticker != null) {
                    stickers.remove(selectedSticker);
                    stickers.add(selectedSticker);
                    invalidate();
                }

                return true;
            }
        });

        canvasRect = new Rect();
    }

    /**
     * Near the end, any active gesture is reset. Otherwise, while recording, the current
     * touchPoint is added at the new time.
     */
    public void setPosition(long position) {
        currentPosition = position;

        if (videoProject != null) {
            if (position > videoProject.getDuration() - endMargin) {
                if (touchState != TouchMode.NONE) {
                    reset();
                }
            } else if (touchState == TouchMode.RECORD_ING) {
                if (selectedSticker != null && touchPoint != null) {
                    selectedSticker.addTouchPoint(touchPoint.x, touchPoint.y, position);
                }
            }
        }

        invalidate();
    }

    /**
     * Releases the sticker and always clears the selection, even if a different sticker was
     * selected.
     */
    public void removeSticker(VideoSticker videoSticker) {
        stickers.remove(videoSticker);
        videoSticker.release();
        selectedSticker = null;
        invalidate();
    }

    //滑块调整预览结果
    public void setPreviewTime(long previewTime) {
        if (previewText != null) {
            currentPosition = previewTime;
            invalidate();
        }
    }

    /**
     * New stickers go last, so they draw on top. The selection is cleared.
     */
    public void addSticker(VideoSticker videoSticker) {
        stickers.add(videoSticker);
        selectedSticker = null;
        invalidate();
    }

    //拖动状态
    protected enum TouchMode {
        NONE, LONG_TOUCH, RECORD_ING, CHANGE_STICKER_LOCATION
    }

    /**
     * for multi touch
     */
    private class ScaleListener implements lib.ui.gesture.detector.RotateGestureDetector.RotateListener {
        @Override
        public boolean onRotate(lib.ui.gesture.detector.RotateGestureDetector detector) {
            rotationDelta = detector.getRotationDelta();
            return true;
        }
    }

    /**
     * Centers a w by h rectangle in the view's current bounds, so it needs the view to have a
     * size. For example, 1080 by 608 in a 1080 by 1920 view gives top 656 and bottom 1264. It then
     * passes the size to every sticker.
     */
    public void layoutCanvas(int w, int h) {
        Gravity.apply(Gravity.CENTER, w, h,
                new Rect(0, 0, getWidth(), getHeight()), canvasRect);

        if (stickers != null) {
            for (VideoSticker videoSticker : stickers) {
                videoSticker.setCanvasWidth(canvasRect.width());
                videoSticker.setCanvasHeight(canvasRect.height());
            }
        }
        invalidate();
    }

    /**
     * onPlay fires when recording starts, and onPause and stopRecord fire on every reset.
     * selectSticker fires on each selection, and onClickEdit fires for EDIT touches on text.
     */
    public interface StickerListener {
        void onPlay();

        void onPause();

        void stopRecord();

        void selectSticker(VideoSticker sticker);

        void onClickEdit(AnimTextSticker timeTextSticker);
    }
}
