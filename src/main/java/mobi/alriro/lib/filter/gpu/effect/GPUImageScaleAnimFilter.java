/*
 * Zooms the image from 1x to 3.4x about the clip-space centre using an eased 500 ms ValueAnimator
 * that is moved by hand rather than started. setTime sets the animator's play time, and its update
 * listener rebuilds a scale matrix and passes it to setTransform.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.animation.ValueAnimator;
import android.opengl.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * 缩放动画
 */
public class GPUImageScaleAnimFilter extends GPUImageFilter implements FilterTimeChangeListener {

    private ValueAnimator valueAnimator;
    private float scale = 1.0f;
    private float[] mat = new float[4*4];

    public GPUImageScaleAnimFilter(){
        Matrix.setIdentityM(mat, 0);

        valueAnimator = ValueAnimator.ofFloat(1f,3.4f);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setRepeatCount(0);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                // Skips rebuilding when the value has not changed. With the accelerate-decelerate
                // curve, a play time of 250 gives fraction 0.5 and scale 2.2.
                if(scale!=v){
                    scale=v;
                    Matrix.setIdentityM(mat,0);
                    Matrix.scaleM(mat,0,scale,scale,1f);
                    setTransform(mat);
                }
            }
        });
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Uploads the identity matrix set in the constructor, so frames stay unscaled until
        // setTime moves the animator.
        setTransform(mat);
    }

    @Override
    public void setTime(float time) {
        valueAnimator.setCurrentPlayTime((long) time);
    }
}
