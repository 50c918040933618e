/*
 * Decodes an image from a file or content Uri at reduced size and turns it upright by its
 * orientation tag. The rotation in degrees comes from EXIF for file Uris, and from
 * AssetBitmapLoader for content Uris with an EXIF fallback through a resolved path. The Uri is
 * then opened twice: once to read bounds, once to decode with a sample size chosen against border.
 * A rotation of 0 or -1 returns the decoded bitmap as is; otherwise a rotated copy replaces it.
 * Any failure while decoding yields null.
 */
package mobi.alriro.ffplayerlib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

import lib.bitmap.asset.util.AssetBitmapLoader;

public class BitmapLoader {

    public static Bitmap loadBitmap(Context context,Uri uri,int border){
        // -1 marks an unknown rotation and is treated like 0 below.
        int degree = -1;
        String pathToFile = "";

        // Uris without a scheme, or with a scheme other than file or content, skip the rotation
        // lookup.
        if (uri.getScheme() != null) {

            if (uri.getScheme().equalsIgnoreCase("file")) {

                try {
                    ExifInterface exifInterface = new ExifInterface(
                            uri.getPath());

                    degree = (int) AssetBitmapLoader.exifOrientationToDegrees( exifInterface
                            .getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL));
                } catch (Exception e) {

                    degree = -1;
                }

            } else if (uri.getScheme().equalsIgnoreCase("content")) {

                try {
                    degree = AssetBitmapLoader.getOrientation(context, uri);

                } catch (Exception e) {
                    // Fallback: resolve the content Uri to a file path and read the EXIF
                    // orientation from that file.
                    try {
                        pathToFile = AssetBitmapLoader.getPath(context, uri);
                        ExifInterface exifInterface = new ExifInterface(
                                pathToFile);
                        degree = (int) AssetBitmapLoader.exifOrientationToDegrees( exifInterface
                                .getAttributeInt(
                                        ExifInterface.TAG_ORIENTATION,
                                        ExifInterface.ORIENTATION_NORMAL));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        degree = -1;
                    }

                }
            }
        }

        Bitmap bit = null;
        try {
            // The bounds pass consumes its stream, so a second stream is opened for the real
            // decode.
            InputStream boundsStream = context.getContentResolver()
                    .openInputStream(uri);
            BitmapFactory.Options options = AssetBitmapLoader.decodeBounds(boundsStream);
            boundsStream.close();
            InputStream stream = context.getContentResolver()
                    .openInputStream(uri);
            final Bitmap swap = decodeStream(stream, options,
                    border,border
                    );
            stream.close();
            if(degree==-1||degree==0)
                return swap;
            Matrix matrix = new Matrix();
            // createBitmap translates the transformed bounds back to the origin, so the chosen
            // pivot does not offset the rotated result.
            matrix.setRotate(degree, swap.getWidth(),
                    swap.getHeight());

            Bitmap rotated = Bitmap.createBitmap(swap, 0, 0, swap
                    .getWidth(), swap.getHeight(), matrix,
                    true);
            // createBitmap can return the source itself when the matrix changes nothing; recycling
            // is skipped then so the returned bitmap stays usable.
            if (rotated != swap) {
                if (!swap.isRecycled()) {
                    swap.recycle();
                }
            }
            bit = rotated;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bit;
    }

    private static Bitmap decodeStream(InputStream stream,
                                       BitmapFactory.Options options, int w, int h){
        // inJustDecodeBounds is set only around the sample-size calculation and cleared before
        // decoding, so the call below yields pixels. The options carry the bounds from
        // decodeBounds, and w and h are both border. RGB_565 takes 2 bytes per pixel with no
        // alpha.
        options.inJustDecodeBounds = true;
        options.inSampleSize = AssetBitmapLoader.calculateInSampleSize(options, w, h);
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;

        options.inPreferredConfig = Bitmap.Config.RGB_565;

        return BitmapFactory.decodeStream(stream, null, options);
    }
}
