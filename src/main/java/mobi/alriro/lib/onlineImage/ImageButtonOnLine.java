/*
 * An ImageButton that shows a bitmap fetched for a URL through ImageCacheLoader. Whether the
 * bitmap is returned at once or delivered to the listener, it replaces the bitmap this button
 * holds, and the old one is recycled first.
 */
package mobi.alriro.lib.onlineImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ImageButtonOnLine extends ImageButton {
    private ImageCacheLoader imageLoader=new ImageCacheLoader();

    private Bitmap bitmap;

    public ImageButtonOnLine(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    public void setImageBitmapFromUrl(String url){
        // A non-null return is shown immediately by the block below; otherwise the image can only
        // arrive through the listener.
        Bitmap loaded = imageLoader.load(getContext(), url, new ImageCacheLoader.CacheLoadListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                recycleBitmap();
                ImageButtonOnLine.this.bitmap = bitmap;
                ImageButtonOnLine.this.setImageBitmap(ImageButtonOnLine.this.bitmap);
            }

            @Override
            public void onLoadFailed(Exception e) {

            }
        });
        if(loaded!=null) {
            recycleBitmap();
            this.bitmap = loaded;
            setImageBitmap(this.bitmap);
        }
    }

    /**
     * Detaches the drawable before recycling, so the view never draws a recycled bitmap.
     */
    private void recycleBitmap(){
        super.setImageBitmap(null);
        if(bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
            bitmap=null;
        }
    }
}
