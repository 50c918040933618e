/*
 * Paints a player background in a GPU image view, either a solid color or a blur setting taken
 * from a BackgroundRes. For a color background it draws the color into a small bitmap and hands
 * that bitmap to the GPU image with a pass-through filter; every background change and every
 * finish callback ends with a render request.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;

import java.nio.ByteBuffer;

import mobi.alriro.ffplayerlib.core.Rotation2;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.lib.filter.gpu.GPUImageView;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;

public class BgPlayView extends GPUImageView implements FrameListener {
    private BackgroundRes backgroundRes;
    private BackgroundRes lastColorRes;
    private Bitmap colorBitmap;
    private Rotation2 rotation;

    public BgPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Handler();
        rotation = Rotation2.ROTATE_0;
        mGPUImage.getRenderer().createSurfaceTexture();
    }

    @Override
    public void finish() {
        mGPUImage.requestRender();
    }

    public BackgroundRes getBackgroundRes() {
        return backgroundRes;
    }

    @Override
    public void onFrame(ByteBuffer[] buffers, int width, int height, int regulation) {
    }

    @Override
    public void onSnapshot(Bitmap bitmap) {
    }

    public void setBackgroundRes(BackgroundRes backgroundRes) {
        // The outgoing resource is kept when it was a color, so setting the same color instance
        // again reuses the existing bitmap instead of repainting it.
        if (this.backgroundRes instanceof ColorBackgroundRes)
            lastColorRes = this.backgroundRes;
        this.backgroundRes = backgroundRes;
        if (backgroundRes instanceof BlurBackgroundRes) {
            setBgBlurSize(((BlurBackgroundRes) backgroundRes).getBlurRadius());
        } else if (backgroundRes instanceof ColorBackgroundRes) {
            setFilter(new GPUImageNoFilter());
            // The comparison is by reference: a different ColorBackgroundRes with the same color
            // still repaints. The old bitmap is recycled before a 60x60 ARGB_4444 replacement is
            // filled with the color.
            if (lastColorRes != backgroundRes) {
                lastColorRes = backgroundRes;
                if (colorBitmap != null && !colorBitmap.isRecycled()) {
                    colorBitmap.recycle();
                }
                colorBitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(colorBitmap);
                canvas.drawColor(((ColorBackgroundRes) backgroundRes).getColor());
            }
            if (colorBitmap != null && !colorBitmap.isRecycled()) {
                mGPUImage.setImage(colorBitmap);
            }
        }
        mGPUImage.requestRender();
    }

    public void setBgBlurSize(int size) {
    }

    public void setBgScale(float scale) {
    }

    public void setTopScale(float scale) {
    }
}
