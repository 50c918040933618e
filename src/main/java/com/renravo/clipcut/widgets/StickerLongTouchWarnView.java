/*
 * Shows a long-touch hint picture, loaded from the asset file home/long_touch.webp, inside an
 * inflated warning layout when the view is built. releaseImage hands the image view to
 * AssetBitmapLoader.recycle.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import lib.bitmap.asset.util.AssetBitmapLoader;

public class StickerLongTouchWarnView extends FrameLayout {
    private ImageView imageView;

    public StickerLongTouchWarnView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_sticker_long_touch_warn, this, true);
        this.imageView = findViewById(com.mivimex.giphy.R.id.image);
        Bitmap b ;
        // The low and medium phone flags pass 4 and 2 as the loader's extra argument; other
        // devices use the overload without it.
        if(ClippingApplication.isLowPhone){
           b = AssetBitmapLoader.loadBitmap(getResources(),"home/long_touch.webp", 4);
        }else if(ClippingApplication.isMediumPhone){
            b = AssetBitmapLoader.loadBitmap(getResources(),"home/long_touch.webp", 2);
        }else{
            b = AssetBitmapLoader.loadBitmap(getResources(),"home/long_touch.webp");
        }
        imageView.setImageBitmap(b);
    }

    public void releaseImage() {
        AssetBitmapLoader.recycle(this.imageView);
    }
}
