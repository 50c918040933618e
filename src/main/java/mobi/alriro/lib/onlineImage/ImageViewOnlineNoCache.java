/*
 * An ImageView that downloads its image on every call through its own AsyncImageLoader and reports
 * the outcome to an optional LoadCallback. Because loadBitmapAsync returns null, the image is
 * applied only in the listener, on the thread the view was constructed on. Each new bitmap
 * replaces the previous one, and the previous one is recycled first.
 */
package mobi.alriro.lib.onlineImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewOnlineNoCache extends ImageView {
    /**
     * Each view owns a separate loader, with its own two-thread pool and a Handler bound to the
     * thread that constructs the view.
     */
    private AsyncImageLoader loader=new AsyncImageLoader();

    private Bitmap bitmap;

    public ImageViewOnlineNoCache(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    public void setImageBitmapFromUrl(String url){
        loadImage(url,null);
    }

    public void loadImage(String url, final LoadCallback callback){
        // loadBitmapAsync returns null, so the result reaches the view only through onBitmapLoaded
        // or onLoadFailed.
        Bitmap loaded = loader.loadBitmapAsync(getContext(), url, new AsyncImageLoader.BitmapLoadListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // The old bitmap is recycled before the new one is assigned. An undecodable
                // response delivers null and leaves the view empty.
                recycleBitmap();
                ImageViewOnlineNoCache.this.bitmap = bitmap;
                ImageViewOnlineNoCache.this.setImageBitmap(ImageViewOnlineNoCache.this.bitmap);
                if(callback!=null) callback.onLoadSucceeded();
            }

            @Override
            public void onLoadFailed(Exception e) {
                // The exception is discarded; the previous image has not been recycled at this
                // point and remains shown.
                if(callback!=null) callback.onLoadFailed();

            }

        });
        if(loaded!=null) {
            recycleBitmap();
            this.bitmap = loaded;
            setImageBitmap(this.bitmap);
            if(callback!=null) callback.onLoadSucceeded();
        }
    }

    /**
     * Public, so owners can free the bitmap themselves; afterwards the view shows nothing.
     */
    public void recycleBitmap(){
        super.setImageBitmap(null);
        if(bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
            bitmap=null;
        }
    }

    public interface LoadCallback{
        public void onLoadSucceeded();
        public void onLoadFailed();
    }
}
