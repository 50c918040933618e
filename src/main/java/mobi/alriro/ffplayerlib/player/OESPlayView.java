/*
 * Shows decoded video frames in a GPU image view and forwards touch gestures. Frame data,
 * background, filters and layout are all passed to a FilterPlayer built on this view's renderer,
 * and each such change is followed by a render request; the FilterPlayer in turn applies filters
 * to the view through its listener. One-finger drags, two-finger pinches and two-finger twists
 * become PlayTouchListener callbacks, with drags reported as fractions of the view size.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.nio.ByteBuffer;

import lib.ui.gesture.detector.MoveGestureDetector;
import lib.ui.gesture.detector.RotateGestureDetector;
import mobi.alriro.lib.filter.gpu.GPUImageView;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class OESPlayView extends GPUImageView implements FrameListener {
    /**
     * Callbacks for gestures on the video: onMove gets drag deltas as fractions of the view's
     * width and height with y pointing up, onRotate the rotation delta and onScale2 the scale
     * factor from each detector step.
     */
    public interface PlayTouchListener {
        void onMove(float x, float y);
        void onRotate(float q);
        void onScale2(float p);
        void onTouchEnd();
        void onTouchStart();
    }

    private FilterPlayer showVideoHandler;

    /**
     * Last drag focus point; -1 in both means there is no previous point, so the next move only
     * records a position.
     */
    private float lastX = -1;
    private float lastY = -1;
    /**
     * True from ACTION_DOWN until ACTION_UP or until a second pointer appears; one-finger moves
     * reach the drag detector only while it is true.
     */
    private boolean touching;
    private PlayTouchListener touchListener;

    private ScaleGestureDetector scaleDetector =
            new ScaleGestureDetector(getContext(),
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            if (touchListener != null)
                                touchListener.onScale2(detector.getScaleFactor());
                            return true;
                        }
                    });
    private RotateGestureDetector rotateDetector =
            new RotateGestureDetector(getContext(),
                    new RotateGestureDetector.RotateListener() {

                        @Override
                        public boolean onRotate(RotateGestureDetector detector) {
                            detector.getRotationDelta();
                            if (touchListener != null)
                                touchListener.onRotate(detector.getRotationDelta());
                            return true;
                        }
                    });

    private MoveGestureDetector moveDetector =
            new MoveGestureDetector(getContext(),
                    new MoveGestureDetector.MoveListener() {
                        @Override
                        public boolean onMove(MoveGestureDetector detector) {
                            if (lastX != -1 && lastY != -1) {
                                double velX = detector.getFocusX() - lastX;
                                double velY = detector.getFocusY() - lastY;
                                if (touchListener != null) {
                                    // Example: a drag of 50 pixels right and 100 pixels down in a
                                    // 500x1000 view reports (0.1, -0.1).
                                    touchListener.onMove((float) (velX / OESPlayView.this.getWidth()), (float) ((-velY) / OESPlayView.this.getHeight()));
                                }
                            }
                            lastX = detector.getFocusX();
                            lastY = detector.getFocusY();
                            return true;
                        }
                    });

    public OESPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The FilterPlayer draws through this view's renderer and reports filter changes back,
        // which this view installs with setFilter.
        showVideoHandler = new FilterPlayer(mGPUImage.getRenderer(), new FilterPlayer.FilterListener() {

            @Override
            public void onFilterChanged(GPUImageFilter filter) {
                OESPlayView.this.setFilter(filter);
            }
        });
    }

    public float getAutoScaleCrop() {
        return showVideoHandler.getAutoScaleCrop();
    }


    public FilterPlayer getShowVideoHandler() {
        return showVideoHandler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
            if (event.getPointerCount() == 1 && touchListener != null)
                touchListener.onTouchStart();
        }

        if (touching) {
            if (event.getPointerCount() == 1 &&
                    (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE))
               moveDetector.onTouchEvent(event);
        }

        // Two pointers feed pinch and twist detection and clear touching, so dragging does not
        // resume when one finger lifts; it needs a new ACTION_DOWN.
        if (event.getPointerCount() == 2) {
            scaleDetector.onTouchEvent(event);
            rotateDetector.onTouchEvent(event);
            touching = false;
        }

        // Lifting the last finger clears the drag state, so the next gesture starts without a jump
        // from the old position.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touching = false;
            lastX = -1;
            lastY = -1;
            if (touchListener != null) {
                touchListener.onTouchEnd();
            }
        }
        // Every event is consumed and triggers a redraw.
        requestRender();
        return true;
    }


    public void setBgImage(Bitmap bmp) {
        showVideoHandler.setBackgroundBitmap(bmp);
        mGPUImage.requestRender();
    }

    public void setEffectFilter(GPUImageFilter filter) {
        showVideoHandler.setEffectFilter(filter);
        requestRender();
    }

    public void setPlayVideoTouchListener(PlayTouchListener listener) {
        touchListener = listener;
    }

    public void setUesBgBlur(boolean b) {
        showVideoHandler.setBlurBackground(b);
        requestRender();
    }

    public void setUseVignetteFilter(boolean b) {
        showVideoHandler.setUseVignetteFilter(b);
        requestRender();
    }

    public void setValidHeightScale(float scale) {
        showVideoHandler.setValidHeightScale(scale);
    }

    public void setValidWidthScale(float scale) {
        showVideoHandler.setValidWidthScale(scale);
    }

    public void setVideoFilter(GPUImageFilter filter) {
        showVideoHandler.setVideoFilter(filter);
        requestRender();
    }

    public void release(){
        if (showVideoHandler != null) {
            showVideoHandler.release();
        }
    }

    public void setTextureListener(GPUImageRenderer.CreateTextureListener mTextureListener) {
        mGPUImage.getRenderer().setCreateTextureListener(mTextureListener);
        mGPUImage.getRenderer().createSurfaceTexture();
        if (mGPUImage != null) {
            mGPUImage.requestRender();
        }

    }

    /**
     * Works like setTextureListener but also asks for a render each time the GL surface is created
     * or changed, so a frame appears once the surface exists.
     */
    public void bindTextureListener(GPUImageRenderer.CreateTextureListener mTextureListener) {
        mGPUImage.getRenderer().setCreateTextureListener(mTextureListener);
        mGPUImage.getRenderer().createSurfaceTexture();
        mGPUImage.getRenderer().setSurfaceChangeListener(new GPUImageRenderer.SurfaceChangeListener() {
            @Override
            public void onSurfaceChanged() {
                if (mGPUImage != null) {
                    mGPUImage.requestRender();
                }
            }

            @Override
            public void onSurfaceCreated() {
                if (mGPUImage != null){
                    mGPUImage.requestRender();
                }
            }
        });

    }

    /**
     * The FilterPlayer is released at once, while its filters are released later in a task queued
     * on the renderer; the render request after it prompts the draw pass that runs that task.
     */
    public void destroy(){
        if (showVideoHandler != null){
            showVideoHandler.release();
        }
        // GL resources must be released on the render thread
        mGPUImage.getRenderer().runOnDraw(new Runnable() {
            @Override
            public void run() {
                showVideoHandler.releaseFilters();
            }
        });
        mGPUImage.requestRender();
    }

    /**
     * Passes the placement and video size to the FilterPlayer and resizes the view's layout to w
     * by h, truncated to whole pixels, only when the current layout size differs.
     */
    public void setVideoLayout(float pivotX, float pivotY, float w, float h,int videoW,int videoH,boolean horizontal_flip,boolean rotate) {
        showVideoHandler.setVideoInfo(pivotX, pivotY, w, h,videoW,videoH,horizontal_flip,rotate);
        if(getLayoutParams().width!=w || getLayoutParams().height!=h){
            getLayoutParams().width = (int) w;
            getLayoutParams().height = (int) h;
            setLayoutParams(getLayoutParams());
        }
        mGPUImage.requestRender();
    }

    @Override
    public void onFrame(ByteBuffer[] buffer, int width, int height, int regulation) {
        showVideoHandler.setYuvData(buffer,width,height,regulation);
        requestRender();
    }

    @Override
    public void finish() {
        showVideoHandler.resetTexture();
        mGPUImage.requestRender();
    }

    @Override
    public void onSnapshot(Bitmap bitmap) {

    }
}
