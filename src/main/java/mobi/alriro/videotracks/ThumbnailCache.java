/*
 * Builds small thumbnails for the video strip off the calling thread, and keeps them both as I420
 * files on external storage and as a list of entries keyed by source path and position.
 * requestThumbnail queues work on one executor thread, which either returns a matching entry or
 * calls generateThumbnail. That method rebuilds its buffers through setSource when the source
 * changes, seeks the grabber, reads a YUV frame, shrinks it, draws it center-cropped into a pooled
 * RGB_565 bitmap and writes that bitmap back out as I420. Bitmaps come from a shared pool:
 * obtainBitmap marks one in use and releaseBitmap frees it. VideoTracksConfig.init must run before
 * the first getInstance, because the thumbnail size is read from it.
 */
package mobi.alriro.videotracks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;

import com.libyuv.util.YuvUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.ImageFrameSource;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

/**
 * thumbnail cache
 */
public class ThumbnailCache {
    /**
     * Created lazily; release sets it back to null, so the next getInstance builds a fresh cache
     * with new buffers and a new executor.
     */
    private static ThumbnailCache instance = null;
    /**
     * Holds the same value as frameWidth, since setSource takes both from the source width.
     */
    private int sourceWidth;
    private VideoSource currentSource;
    private int frameWidth, frameHeight;
    // for full frame YUV
    private byte[][] yuvPlanes;
    // for compressed frame YUV
    private byte[] scaledI420;
    // set once released, thumbnail generation stops
    private boolean released;
    /**
     * Size of the shrunken frame, which setSource derives from the source size and the screen
     * class; neither side is ever below 20 pixels.
     */
    private int scaledWidth;
    private int scaledHeight;
    // for compressed frame rgb565
    private byte[] scaledRgb565;
    // a scaled frame as a large bitmap
    private Bitmap scaledBitmap;
    /**
     * The 63 by 53 defaults are overwritten in the constructor with the configured pixel size.
     */
    private int thumbWidth = 63;
    private int thumbHeight = 53;
    // single thread to deal all request of generate thumbnail
    private ExecutorService executor;
    // thumbnail list
    private final List<ThumbnailEntry> entries;
    // all bitmaps created for thumbnails
    private final List<Bitmap> bitmapPool;
    // bitmaps currently in use
    private final List<Bitmap> pooledBitmaps;
    // internal use
    private byte[] i420Buffer;
    /**
     * These buffers hold four bytes per thumbnail pixel. They and the I420 buffers are shared by
     * all calls, and each is guarded by locking on the array itself.
     */
    private byte[] bitmapRgbBuffer;
    /**
     * Shared by the loadBitmap of every entry, which can run on the two ThumbnailLoader threads at
     * once; this is why loadBitmap locks this array.
     */
    private byte[] fileBuffer;
    private byte[] decodeRgbBuffer;

    private ThumbnailCache() {
        thumbWidth = VideoTracksConfig.getThumbWidth();
        thumbHeight = VideoTracksConfig.getThumbHeight();
        executor = Executors.newSingleThreadExecutor();
        entries = Collections.synchronizedList(new ArrayList<>());
        bitmapPool = Collections.synchronizedList(new ArrayList<>());
        pooledBitmaps = Collections.synchronizedList(new ArrayList<>());
        // An I420 image has a full-size luma plane and two quarter-size chroma planes, so it needs
        // width times height times 3/2 bytes; a 126 by 106 thumbnail takes 20034 bytes.
        int bufferSize = Math.round(thumbWidth * thumbHeight * 3f / 2f);
        i420Buffer = new byte[bufferSize];
        bufferSize = thumbWidth * thumbHeight * 4;
        bitmapRgbBuffer = new byte[bufferSize];
        fileBuffer = new byte[Math.round(thumbWidth * thumbHeight * 3f / 2f)];
        decodeRgbBuffer = new byte[thumbWidth * thumbHeight * 4];
    }

    /**
     * Hands out a bitmap that no caller holds: the first live pool bitmap that is not in
     * pooledBitmaps, or else a new thumbnail-sized RGB_565 bitmap added to both lists. Either way
     * the bitmap stays marked in use until releaseBitmap is called. Locks are taken in this order:
     * the pool first, then the in-use list, then the bitmap itself.
     */
    private Bitmap obtainBitmap() {
        Bitmap bitmap = null;

        synchronized (bitmapPool) {
            Iterator<Bitmap> iter = bitmapPool.iterator();
            while (iter.hasNext()) {
                bitmap = iter.next();
                synchronized (pooledBitmaps) {
                    // Null or recycled entries, including those recycled by the trim below, are
                    // dropped from both lists here.
                    if (bitmap == null || bitmap.isRecycled()) {
                        iter.remove();
                        pooledBitmaps.remove(bitmap);
                        continue;
                    }
                    if (!pooledBitmaps.contains(bitmap)) {
                        pooledBitmaps.add(bitmap);
                        return bitmap;
                    }
                }
            }
        }

        // Once the pool holds more than 30 bitmaps, all but the last 12 are recycled, except those
        // still in use. They stay in bitmapPool, and the recycled check at the top of the next call
        // removes them.
        if (bitmapPool.size() > 30) {
            synchronized (bitmapPool) {
                int ii = 0;
                List<Bitmap> cpyList = new ArrayList<>();
                // With 35 bitmaps, indexes 0 to 22 are candidates for recycling and indexes 23 to
                // 34 are kept.
                ii = bitmapPool.size() - 12;
                for (int i = 0; i < ii; i++) {
                    cpyList.add(bitmapPool.get(i));
                }
                synchronized (pooledBitmaps) {
                    for (Bitmap bit : cpyList) {
                        if (pooledBitmaps.contains(bit)) {
                            continue;
                        }
                        if (bit != null) {
                            // Locking on the bitmap keeps it from being recycled while
                            // generateThumbnail or loadBitmap writes into it under the same lock.
                            synchronized (bit) {
                                if (!bit.isRecycled()) {
                                    bit.recycle();
                                }
                            }
                        }
                        pooledBitmaps.remove(bit);
                    }
                }
            }
        }

        bitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.RGB_565);
        bitmapPool.add(bitmap);
        pooledBitmaps.add(bitmap);
        return bitmap;
    }

    /**
     * Creates the cache on first use, and again after release has cleared the instance.
     */
    public static ThumbnailCache getInstance() {
        if (instance == null) {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    /**
     * Marks a bitmap as free for reuse by obtainBitmap without recycling it; a bitmap that is not
     * marked in use is ignored.
     */
    public void releaseBitmap(Bitmap bitmap) {
        synchronized (pooledBitmaps) {
            if (pooledBitmaps.contains(bitmap)) {
                pooledBitmaps.remove(bitmap);
            }
        }
    }

    /**
     * Stops the cache. From now on generateThumbnail returns null, so tasks already queued still
     * run but produce nothing. Every bitmap in the pool is recycled, including ones callers still
     * hold. The cache files are deleted on a separate thread, so the caller does not wait on disk
     * work.
     */
    public synchronized void release() {
        released = true;
        entries.clear();
        yuvPlanes = null;
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        synchronized (bitmapPool) {
            for (Bitmap bitmap : bitmapPool) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapPool.clear();
        }
        synchronized (pooledBitmaps) {
            pooledBitmaps.clear();
        }
        instance = null;
        new Thread(() -> clearDirectory(getCacheDirectory())).start();
    }

    /**
     * Positions are in five-second units. Position 3 becomes 3 * 1000 * 5 = 15000 ms for
     * generateThumbnail, and the entry stores 15000 / 1000 / 5 = 3 again, so a repeated request
     * finds it in the loop below. The callback runs on the executor thread, and it is never called
     * when generation fails or the cache has been released.
     */
    public void requestThumbnail(VideoPart videoPart, int position, ThumbnailCallback callback) {
        // Copied to a local because release can set the field to null from another thread.
        ExecutorService executor = this.executor;
        if (executor != null) {
            // The lookup and the add both happen on the same single thread, so two requests for
            // one position never both generate a thumbnail.
            executor.execute(() -> {
                synchronized (entries) {
                    for (ThumbnailEntry entry : entries) {
                        if (entry.matches(videoPart.getVideoSource().getDataSource(), position)) {
                            callback.onThumbnailReady(entry);
                            return;
                        }
                    }
                }
                ThumbnailEntry entry = generateThumbnail(videoPart, position * 1000 * 5);
                if (entry == null) {
                    return;
                }
                entries.add(entry);
                callback.onThumbnailReady(entry);
            });
        }
    }

    /**
     * Runs on the executor thread while holding the cache lock, so it never overlaps setSource or
     * release. Returns an entry whose bitmap is the freshly drawn thumbnail. Returns null when the
     * cache is released, when there is no scaled bitmap or grabber, or when the frame planes could
     * not be sized.
     */
    private synchronized ThumbnailEntry generateThumbnail(VideoPart videoPart, long position) {
        if (released) return null;
        if (currentSource != videoPart.getVideoSource()) {
            setSource(videoPart.getVideoSource());
        }
        if (scaledBitmap == null || scaledBitmap.isRecycled()) {
            return null;
        }
        int bitmapWidth = scaledBitmap.getWidth();
        int bitmapHeight = scaledBitmap.getHeight();

        VideoGrabber grabber = null;
        int videoRotate = 0;
        // Image sources have no grabber and no rotation; they feed their pixels straight into the
        // YUV planes below.
        if (!(currentSource instanceof ImageFrameSource)) {
            grabber = currentSource.getMainVideoGrabber();
            if (grabber == null) {
                return null;
            }
            videoRotate = grabber.getVideoRotate();
            // rotation 90/270, width/height swapped
            if (videoRotate == 90 || videoRotate == 270) {
                int temp = bitmapWidth;
                bitmapWidth = bitmapHeight;
                bitmapHeight = temp;
            }
        }
        final boolean isImage = currentSource instanceof ImageFrameSource;
        Bitmap bitmap;
        bitmap = obtainBitmap();
        if (bitmap != null) {
            int frameNumber;
            synchronized (bitmap) {
                if (bitmap.isRecycled()) {
                    return null;
                }
                // calculate frame number
                double frameDuration = videoPart.getVideoSource().getFrameDurationMs();
                // For example, 15000 ms with 40 ms frames gives frame 375.
                frameNumber = (int) Math.round(position / frameDuration);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.BLACK);
                Matrix matrix = new Matrix();

                // draw bitmap into canvas and scaled matrix
                float scaledRatio = Math.max(thumbWidth, thumbHeight) / (float) Math.min(bitmapWidth, bitmapHeight);
                float showWidth = scaledRatio * bitmapWidth;
                float showHeight = scaledRatio * bitmapHeight;
                float scaledBitmapWidth = scaledRatio * scaledBitmap.getWidth();
                float scaledBitmapHeight = scaledRatio * scaledBitmap.getHeight();
                matrix.setScale(scaledRatio, scaledRatio);

                // For quarter and half turns, the scaled frame is turned about its own center. It
                // is then shifted by the half-difference of its sides horizontally and centered
                // against the thumbnail height vertically.
                if (videoRotate == 90 || videoRotate == 270 || videoRotate == 180) {
                    matrix.postRotate(videoRotate, scaledBitmapWidth / 2f, scaledBitmapHeight / 2f);
                    matrix.postTranslate(-(scaledBitmapWidth / 2f - scaledBitmapHeight / 2f), -(scaledBitmapHeight - thumbHeight) / 2f);
                } else {
                    matrix.postRotate(videoRotate, thumbWidth / 2f, thumbHeight / 2f);
                    matrix.postTranslate((thumbWidth - showWidth) / 2f, (thumbHeight - showHeight) / 2f);
                }
                // get thumbnail frame
                if (!isImage) {
                    grabber.setFrameNumber(frameNumber);
                }
                // read frame as YUV planes
                if (yuvPlanes[0] == null || yuvPlanes[1] == null || yuvPlanes[2] == null) {
                    return null;
                }
                if (isImage) {
                    currentSource.feedVideoData(yuvPlanes);
                } else {
                    grabber.readFrameYuv(yuvPlanes);
                }
                String path = videoPart.getVideoSource().getDataSource();
                // The name hashes the path together with the millisecond position, so each source
                // and position gets its own file, and a repeat overwrites that same file.
                String fileName = md5Hex(path + position);
                // create thumbnail entry which holding the file name
                ThumbnailEntry entry = new ThumbnailEntry(path, fileName, Math.round(position / 1000 / 5));
                // The full frame is shrunk to the scaled size before any RGB conversion, so only
                // the small image is converted.
                YuvUtil.compressI420(yuvPlanes[0], yuvPlanes[1], yuvPlanes[2], frameWidth, frameHeight,
                        scaledI420, scaledWidth, scaledHeight, 0);
                // compress scaled image as rgb565 and draw into canvas
                YuvUtil.I420Torgb565(scaledI420, scaledRgb565, scaledWidth, scaledHeight);

                ByteBuffer scaledBuffer = ByteBuffer.wrap(scaledRgb565);
                if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                    synchronized (scaledBitmap) {
                        scaledBitmap.copyPixelsFromBuffer(scaledBuffer);
                        canvas.drawBitmap(scaledBitmap, matrix, null);

                        // write image to file as i420 buffer
                        synchronized (i420Buffer) {
                            synchronized (bitmapRgbBuffer) {
                                ByteBuffer bitmapBuffer = ByteBuffer.wrap(bitmapRgbBuffer);
                                // Reads the finished thumbnail back and turns it into I420, so the
                                // file holds width times height times 3/2 bytes, which is the size
                                // loadBitmap reads back.
                                bitmap.copyPixelsToBuffer(bitmapBuffer);
                                YuvUtil.rgb565ToI420(bitmapRgbBuffer, i420Buffer, bitmap.getRowBytes(), thumbWidth, thumbHeight);
                                // write file
                                String filePath = getCacheDirectory() + "/" + fileName;
                                try {
                                    FileOutputStream outputStream = new FileOutputStream(filePath);
                                    // Write failures are only printed; the entry still carries its
                                    // in-memory bitmap.
                                    outputStream.write(i420Buffer);
                                    outputStream.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // The entry holds this bitmap only until its first loadBitmap call; later loads
                // come from the file.
                entry.setBitmap(bitmap);
                return entry;
            }
        }
        return null;
    }


    /**
     * Deletes the direct children of the directory. Returns false only when the directory is
     * missing or cannot be listed; the result of each delete is not checked.
     */
    private boolean clearDirectory(String directoryPath) {
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            return false;
        }
        String[] files = directory.list();
        if (files == null) {
            return false;
        }
        for (String file : files) {
            if (!TextUtils.isEmpty(file)) {
                new File(directoryPath, file).delete();
            }
        }
        return true;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    /**
     * Rebuilds every buffer that depends on the frame size for a new source, and rewinds the
     * previous source's grabber to frame 0. generateThumbnail calls it while holding the cache
     * lock.
     */
    private synchronized void setSource(VideoSource source) {
        if (currentSource != null && currentSource.getMainVideoGrabber() != null) {
            currentSource.getMainVideoGrabber().setFrameNumber(0);
        }

        currentSource = source;
        sourceWidth = source.getWidth();
        frameHeight = currentSource.getHeight();
        frameWidth = currentSource.getWidth();
        //将源数据大小进行换算
        yuvPlanes = new byte[3][];
        try {
            // The Y plane gets one byte per pixel and each chroma plane a quarter of that; 1920 by
            // 1080 gives 2073600 bytes and 518400 bytes.
            int fSize = frameWidth * frameHeight;
            if (fSize > 0) {
                yuvPlanes[0] = new byte[fSize];
                yuvPlanes[1] = new byte[Math.round(fSize / 4f)];
                yuvPlanes[2] = new byte[Math.round(fSize / 4f)];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // compute image compressed size and rgb565 image
        int scale = sourceWidth > frameHeight ? frameHeight / thumbWidth : sourceWidth / thumbWidth;
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
        // A source smaller than the thumbnail gives a factor of 0, which would divide by zero
        // below, so it is raised to 1.
        scale = scale <= 0 ? 1 : scale;
        scaledWidth = sourceWidth / scale;
        scaledHeight = frameHeight / scale;

        if (VideoTracksConfig.isMediumScreen) {
            scaledWidth = (int) (scaledWidth * 0.7f);
            scaledHeight = (int) (scaledHeight * 0.7f);
        } else if (VideoTracksConfig.isSmallScreen) {
            scaledWidth = (int) (scaledWidth * 0.5f);
            scaledHeight = (int) (scaledHeight * 0.5f);
        }

        if (scaledWidth < 20) scaledWidth = 20;
        if (scaledHeight < 20) scaledHeight = 20;

        scaledI420 = new byte[Math.round(scaledWidth * scaledHeight * 3f / 2f)];
        // Like bitmapRgbBuffer, this holds four bytes per pixel.
        scaledRgb565 = new byte[scaledWidth * scaledHeight * 4];
        scaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.RGB_565);
    }

    /**
     * Builds the path from external storage and the app cache path, creating the folder if it is
     * missing. The returned path has no trailing slash, so callers add one.
     */
    public String getCacheDirectory() {
        String cacheDirectory = Environment.getExternalStorageDirectory().getPath() + "/" + AppContextHolder.cachePath + "/" + ".tmpb/";
        File directory = new File(cacheDirectory);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory.getAbsolutePath();
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform charset,
     * with each byte padded to two digits. Null or empty input yields an empty string.
     */
    public String md5Hex(String input) {
        if (TextUtils.isEmpty(input)) return "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a negative byte into a value from 0 to 255 before formatting.
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public interface ThumbnailCallback {
        void onThumbnailReady(ThumbnailEntry entry);
    }

    /**
     * An inner class, so each entry can reach the cache's shared decode buffers, thumbnail size
     * and cache directory.
     */
    public class ThumbnailEntry {
        private int position;
        private String path;
        private String fileName;
        private Bitmap bitmap;

        public ThumbnailEntry(String path, String fileName, int position) {
            this.position = position;
            this.path = path;
            this.fileName = fileName;
        }

        public boolean matches(String path, int position) {
            // Positions are compared in five-second units, as generateThumbnail stores them.
            return this.path.equals(path) && this.position == position;
        }

        /**
         * The first call returns the bitmap set during generation and then clears it. Every later
         * call reads the I420 file into the shared buffer, converts it, and copies it into a
         * bitmap from obtainBitmap. The returned bitmap stays marked in use until releaseBitmap is
         * called.
         */
        public Bitmap loadBitmap() {
            Bitmap bmp = bitmap;
            if (bmp == null) {
                String filePath = getCacheDirectory() + "/" + fileName;
                synchronized (fileBuffer) {
                    try (FileInputStream inputStream = new FileInputStream(filePath)) {
                        inputStream.read(fileBuffer);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    synchronized (decodeRgbBuffer) {
                        YuvUtil.I420Torgb565(fileBuffer, decodeRgbBuffer, thumbWidth, thumbHeight);
                    }
                }
                synchronized (decodeRgbBuffer) {
                    ByteBuffer buffer = ByteBuffer.wrap(decodeRgbBuffer);
                    bmp = obtainBitmap();
                    if (bmp != null) {
                        synchronized (bmp) {
                            if (!bmp.isRecycled()) {
                                bmp.copyPixelsFromBuffer(buffer);
                            }
                        }
                    }
                }
            }
            bitmap = null;
            return bmp;
        }

        public String getFileName() {
            return fileName;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public String getPath() {
            return path;
        }

        public int getPosition() {
            return position;
        }
    }
}
