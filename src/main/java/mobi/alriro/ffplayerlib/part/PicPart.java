/*
 * Holds one still picture used as a timed clip: its source Uri, display length, rotation and
 * mirror flags, plus a YUV copy kept in a file cache. synPicPartState decodes the Uri, crops the
 * bitmap to sides that are multiples of 16, saves it under a name taken from the Uri and records
 * size and aspect. getYuvImage then loads that cached frame lazily, and release drops it so the
 * next call reloads. Mementos store the settings, and restoring one reruns synPicPartState to
 * rebuild the cache.
 */
package mobi.alriro.ffplayerlib.part;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.PicPartMemento;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.util.BitmapLoader;
import mobi.alriro.ffplayerlib.util.YuvFileCache;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class PicPart implements ObjectOriginator {
    /**
     * Time per frame, set to 50 by the constructor; getFrameLength divides by it.
     */
    private double frameWaitTime;
    private Uri uri;
    private String bmpName;
    private long lengthInTime;
    private float scale;

    private int rotate = 0;
    private boolean mirror;
    private boolean flip;

    private byte[] yuvImage;
    private int imageWidth;
    private int imageHeight;

    public PicPart(long lengthInTime) {
        frameWaitTime = 50;
        scale = 1;
        this.lengthInTime = lengthInTime;
    }

    /**
     * Decode size from the screen width: widths up to 960 give 720, and wider screens work through
     * the ternary to 800.
     */
    public static int getImageQuality() {
        int screenWidth = DisplayUtil.getScreenWidth(AppContextHolder.appContext);
        int quality = 640;
        if (screenWidth <= 960) {
            quality = 720;
        } else if (DisplayUtil.getScreenWidth(AppContextHolder.appContext) > 720) {
            quality = DisplayUtil.getScreenWidth(AppContextHolder.appContext) <= 640 ? 540
                    : DisplayUtil.getScreenWidth(AppContextHolder.appContext) <= 540 ? 480
                    : DisplayUtil.getScreenWidth(AppContextHolder.appContext) <= 540 ? 320 : 800;
        }
        return quality;
    }

    /**
     * 获得图片在本地缓存图片名称
     *
     * @return
     */
    public String getBmpName() {
        return bmpName;
    }

    /**
     * 获取图片的帧数
     *
     * @return
     */
    public int getFrameLength() {
        // e.g. 3000 / 50 gives 60 frames; 1025 gives 20.5, rounded to 21.
        return (int) Math.round(lengthInTime / frameWaitTime);
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public long getLengthInTime() {
        return lengthInTime;
    }

    public float getPicScale() {
        return scale;
    }

    public int getRotate() {
        return rotate;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Synchronized like synPicPartState, so a load cannot interleave with a rebuild of the cache
     * entry; width and height are taken from the cached frame.
     */
    public synchronized byte[] getYuvImage() {
        if (yuvImage == null) {
            Point size = new Point();
            yuvImage = YuvFileCache.loadFrame(bmpName, size);
            imageWidth = size.x;
            imageHeight = size.y;
        }
        return yuvImage;
    }

    public boolean isFlip() {
        return flip;
    }

    public boolean isMirror() {
        return mirror;
    }

    /**
     * 释放图片内存
     */
    public void release() {
        yuvImage = null;
        Log.i("MyData", "  yuvImage release");
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Only length, rotation, flags and Uri are read back; bmpName, scale and size are rebuilt
        // by synPicPartState from the Uri, and other memento types are ignored.
        if (memento instanceof PicPartMemento) {
            PicPartMemento m = (PicPartMemento) memento;

            setLengthInTime(m.getLengthInTime());
            setRotate(m.getRotate());
            setMirror(m.isMirror());
            setFlip(m.isFlip());
            String s = m.getUri();
            if (s != null) {
                uri = Uri.parse(s);
            }
            synPicPartState();
        }
    }

    public void setBmpName(String bmpName, float scale) {
        this.bmpName = bmpName;
        this.scale = scale;
    }


    public void setFlip(boolean b) {
        this.flip = b;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    /**
     * 设置图片停留在多少毫秒
     *
     * @param inTime
     */
    public void setLengthInTime(long inTime) {
        this.lengthInTime = inTime;
    }

    public void setMirror(boolean b) {
        this.mirror = b;
    }

    public void setRotate(int r) {
        // Brings values within one turn of the range back into 0 to 359: 450 becomes 90 and -90
        // becomes 270.
        if (r >= 360) {
            r -= 360;
        }
        if (r < 0) {
            r += 360;
        }
        rotate = r;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setYuvImage(byte[] yuvImage) {
        this.yuvImage = yuvImage;
    }

    /**
     * 刷新最新的参数
     */
    public synchronized void synPicPartState() {
        //先删除旧缓存
        String filename = this.getBmpName();
        // Deletes the entry under the current name before decoding again; the new name is set only
        // after a successful save further down.
        YuvFileCache.delete(filename);
        int size = getImageQuality();
        Uri uri = getUri();
        setUri(uri);
        Bitmap obg = BitmapLoader.loadBitmap(AppContextHolder.appContext, uri, size);
        if (obg != null && obg.getWidth() > 0 && obg.getHeight() > 0) {
            int w = obg.getWidth();
            int h = obg.getHeight();
            //出来素材尺寸是16的倍数
            if (w % 16 > 0) {
                // Rounds down to a multiple of 16 by subtracting one block before rounding: 1000
                // gives 62.5 - 1 = 61.5, rounded to 62, so 992. Sides below 24 other than 16
                // become 0, and then nothing is saved.
                w = Math.round((w * 1f / 16f - 1)) * 16;
            }
            if (h % 16 > 0) {
                h = Math.round((h * 1f / 16f - 1)) * 16;
            }
            if (w > 0 && h > 0) {
                // Drawing the original at 0,0 onto the smaller RGB_565 bitmap crops its right and
                // bottom edges.
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(obg, 0, 0, null);
                if (!obg.isRecycled()) obg.recycle();
                //重新保存新的缓存路径
                String n = uri.toString();
                // The cache name is the Uri's tail from its last slash, slash included, so a Uri
                // ending in images/42 gives /42; a Uri string of one character or less uses the
                // bitmap's hash code instead.
                if (n == null || n.length() <= 1) {
                    n = String.valueOf(bitmap.hashCode());
                } else {
                    int i = n.lastIndexOf("/");
                    if (i < 0) {
                        i = 0;
                    }
                    n = n.substring(i, n.length());
                }
                YuvFileCache.saveBitmap(n, bitmap);
                setImageWidth(bitmap.getWidth());
                setImageHeight(bitmap.getHeight());
                // Scale stores the aspect ratio, width over height, e.g. 992 by 752 gives about
                // 1.32.
                setBmpName(n, (float) bitmap.getWidth() / (float) bitmap.getHeight());
                if (!bitmap.isRecycled()) bitmap.recycle();
                // Clears the in-memory frame so the next getYuvImage loads the new cache entry.
                release();
            }
            // Recycles the decoded bitmap also when the cropped size came out as 0.
            if(!obg.isRecycled()) obg.recycle();
        }
    }


    @Override
    public PicPart clone() {
        // The copy shares the cache name and Uri but not the loaded frame or size, which its first
        // getYuvImage fills from the cache.
        PicPart picPart = new PicPart(this.lengthInTime);
        picPart.setUri(this.uri);
        picPart.setBmpName(this.bmpName, this.scale);
        picPart.setMirror(this.mirror);
        picPart.setFlip(this.flip);
        picPart.setRotate(this.rotate);
        return picPart;
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }

    @Override
    public PicPartMemento createMemento() {
        // Writes bmpName, frame wait time and scale as well, though restoreFromMemento does not
        // read them back.
        PicPartMemento memento = new PicPartMemento();
        memento.setBmpName(bmpName);
        memento.setLengthInTime(lengthInTime);
        memento.setFrameWaitTime(frameWaitTime);
        memento.setScale(scale);
        memento.setRotate(rotate);
        memento.setMirror(mirror);
        memento.setFlip(flip);
        if (uri != null) {
            memento.setUri(uri.toString());
        }
        return memento;
    }
}
