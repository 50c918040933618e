/*
 * Supplies the second texture of a hard-light blend from a bitmap, replacing any earlier bitmap
 * and its GL texture. setBitmap swaps the stored bitmap immediately and recycles the previous one.
 * It then queues the texture upload through runOnDraw, which either creates the texture on first
 * use or deletes and reloads it.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.blend.GPUImageHardLightBlendFilter;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;

public class GPUImageSpotlightFilter extends GPUImageHardLightBlendFilter {

    @Override
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        Bitmap oldBitmap = mBitmap;
        // The previous bitmap is recycled under its own monitor, which is the same lock the queued
        // upload holds, so it cannot be recycled while it is being loaded. Passing the same bitmap
        // again skips recycling.
        if(oldBitmap!=null && oldBitmap != bitmap && !oldBitmap.isRecycled()){
            synchronized (oldBitmap) {
                oldBitmap.recycle();
            }
        }

        mBitmap = bitmap;

        runOnDraw(new Runnable() {
            @Override
            public void run() {

                // The queued task may run after a later setBitmap has recycled this bitmap, so it
                // checks before taking the lock and again inside it.
                if (bitmap.isRecycled()) {
                    return;
                }
                synchronized (bitmap) {
                    // -1 means no texture exists yet. The first load happens with texture unit 3
                    // active, and later loads delete the old texture name first.
                    if (filterSourceTexture2 == -1) {
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                        if (bitmap.isRecycled()) {
                            return;
                        }
                        filterSourceTexture2 = OpenGlUtils.loadTexture(bitmap, -1, false);
                    } else {
                        if (bitmap.isRecycled()) {
                            return;
                        }
                        int[] textures = new int[]{filterSourceTexture2};
                        GLES20.glDeleteTextures(1, textures, 0);
                        filterSourceTexture2 = OpenGlUtils.loadTexture(bitmap, -1, false);
                    }

                }

            }
        });
    }

}
