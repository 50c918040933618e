/*
 * Background that repeats a small asset image across a square bitmap. getLocalImageBitmap loads
 * the asset, tiles it onto a new canvas with a repeating BitmapShader, then recycles the source.
 * createMemento and restoreFromMemento use BgTileImageMemento, so the type and show name survive a
 * save and restore.
 */
package com.renravo.clipcut.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.mementos.BgTileImageMemento;

import lib.bitmap.asset.util.AssetBitmapLoader;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class BgTileImageRes extends BgImageRes {


    @Override
    public ObjectMemento createMemento() {
        BgTileImageMemento memento = new BgTileImageMemento();
        memento.setName(getName());
        memento.setFitType(getFitType());
        memento.setImageFileName(getImageFileName());
        memento.setBgType(getBgType());
        memento.setShowName(getShowName());
        return memento;
    }


    @Override
    public Bitmap getLocalImageBitmap() {
        // Output side in pixels: 800 normally, 600 on low-end phones. For example, a 100-pixel
        // tile repeats 8 or 6 times per side.
        int size = 800;
        if (ClippingApplication.isLowPhone) {
            size = 600;
        }

        // Loaded without the extra low-phone argument that BgImageRes passes.
        Bitmap srcGrid = AssetBitmapLoader.loadBitmap(getResources(), imageFileName);

        Bitmap destBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Paint paint = new Paint();

        // If loading failed, no shader is set, and drawPaint fills the bitmap with the paint's
        // plain color instead.
        if (srcGrid != null && !srcGrid.isRecycled()) {
            BitmapShader shaderMax = new BitmapShader(srcGrid, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(shaderMax);
        }
        paint.setAntiAlias(true);
        final Canvas canvas = new Canvas(destBitmap);
        canvas.drawPaint(paint);
        // Clearing the shader drops its reference to srcGrid before that bitmap is recycled.
        paint.setShader(null);

        // The source is not needed once its pixels are drawn into destBitmap, which is the only
        // bitmap returned.
        if (srcGrid != null && !srcGrid.isRecycled()) {
            srcGrid.recycle();
        }
        return destBitmap;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Other memento types are ignored.
        if (memento instanceof BgTileImageMemento) {
            BgTileImageMemento defMemento = (BgTileImageMemento) memento;
            setName(defMemento.getName());
            setImageType(defMemento.getImageType());
            setImageFileName(defMemento.getImageFileName());
            setBgType(defMemento.getBgType());
            setShowName(defMemento.getShowName());
        }
    }


}
