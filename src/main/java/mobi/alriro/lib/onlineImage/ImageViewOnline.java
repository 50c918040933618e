/*
 * An ImageView that loads a bitmap for a URL through ImageCacheLoader and reports the outcome to
 * an optional LoadCallback. A bitmap returned at once and one delivered to the listener are
 * handled the same way: the old bitmap is recycled, the new one is shown, and onLoadSucceeded is
 * called.
 */
package mobi.alriro.lib.onlineImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewOnline extends ImageView {
    private ImageCacheLoader imageLoader=new ImageCacheLoader();

    private Bitmap bitmap;

    public ImageViewOnline(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    public void setImageBitmapFromUrl(String url){
        // Passing null means the caller is not told whether the load succeeded.
        loadImage(url,null);
    }

    public void loadImage(String url, final LoadCallback callback){
        // When load returns a bitmap, it is applied below and the callback fires synchronously,
        // before this method returns.
        Bitmap loaded = imageLoader.load(getContext(), url, new ImageCacheLoader.CacheLoadListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                recycleBitmap();
                ImageViewOnline.this.bitmap = bitmap;
                ImageViewOnline.this.setImageBitmap(ImageViewOnline.this.bitmap);
                if(callback!=null) callback.onLoadSucceeded();
            }

            @Override
            public void onLoadFailed(Exception e) {
                // The exception is dropped; the callback learns only that the load failed, and the
                // current image is kept.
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
     * Public, so owners can release the bitmap themselves; afterwards the view shows nothing.
     */
    public void recycleBitmap(){
        super.setImageBitmap(null);
        if(bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
            bitmap=null;
        }
    }

    /**
     * Carries no bitmap or exception, only the outcome.
     */
    public interface LoadCallback{
        public void onLoadSucceeded();
        public void onLoadFailed();
    }
}
