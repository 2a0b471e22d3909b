package com.solsafen.bkdroid.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * Use for logging purpose
     */
    private static final String TAG = "BitmapUtils";

    private BitmapUtils() {
        throw new UnsupportedOperationException("This is an utility class that should not be instantiated.");
    }


    /**
     * Returns null when the file does not exist or cannot be decoded.
     */
    public static Bitmap read(File dir, String fileName) {
        Bitmap bitmap = null;

        File file = new File(dir, fileName);
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }

        return bitmap;
    }

    /**
     * Returns false when the file cannot be opened or compression fails. PNG is lossless, so the
     * quality of 100 is ignored.
     */
    public static boolean write(Bitmap bitmap, File dir, String fileName) {
        boolean success = false;

        File file = new File(dir, fileName);
        FileOutputStream fo;
        try {
            fo = new FileOutputStream(file);
            success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
            fo.close();
        } catch (FileNotFoundException e) {
            Log.w(TAG, e);
        } catch (IOException e) {
            Log.w(TAG, e);
        }
        return success;
    }

    /**
     * Reduces a bitmap to fit the specified width and height<br />
     * .
     *
     * @param bitmap     the thumb
     * @param maxWidth   the max width of the thumb.
     * @param maxHeight  the max height of the thumb.
     * @return the thumb fitting the max width and details
     */
    public static Bitmap reduceBitmap(Bitmap bitmap, int maxWidth,
                                      int maxHeight) {

        float finalWidth = bitmap.getWidth();
        float finalHeight = bitmap.getHeight();

        // maxWidth and maxHeight must be positive. A zero makes the coef infinite and the target
        // size zero.
        float heightCoef = finalHeight / maxHeight;
        float widthCoef = finalWidth / maxWidth;

        float maxCoef;
        Bitmap bitmapReturn;
        // Bitmaps are only ever shrunk, never enlarged. For example, 800x600 into 400x400 gives
        // coefs 2 and 1.5, so the divisor is 2 and the result is 400x300.
        if (heightCoef > 1 || widthCoef > 1) {
            // We take the bigger coef to not have the bitmap bigger that the
            // specified size
            if (heightCoef > widthCoef) {
                maxCoef = heightCoef;
            } else {
                maxCoef = widthCoef;
            }

            bitmapReturn = Bitmap.createScaledBitmap(bitmap,
                    (int) (finalWidth / maxCoef), (int) (finalHeight / maxCoef),
                    true);
        } else {
            // The result is always a separate bitmap from the input, here an immutable copy.
            bitmapReturn = bitmap.copy(bitmap.getConfig(), false);
        }
        return bitmapReturn;
    }

    /**
     * Reduces a thumb to fit the specified width and height. The image to reduce is identified by the given uri
     *
     * @param context
     * @param uri
     * @return
     */
    public static Bitmap reduceBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {

        Bitmap bitmapDst = null;
        float widthCoef;
        float heightCoef;

        try {
            // Not load the content into memory for the moment.
            InputStream in = context.getContentResolver().openInputStream(uri);
            // The first pass reads only the dimensions. It consumes the stream, which is why the
            // uri is opened a second time.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; // only bound checking

            BitmapFactory.decodeStream(in, null, options);
            in.close();

            // in that time (or I am wrong ?) the inputStream can't be carried
            // a second time.
            in = context.getContentResolver().openInputStream(uri);
            // Checking the image size
            options.inJustDecodeBounds = false; // decode the thumb itself
            float finalWidth = options.outWidth;
            float finalHeight = options.outHeight;

            heightCoef = finalHeight / maxHeight;
            widthCoef = finalWidth / maxWidth;

            // Example: 4000x3000 into 1000x1000 gives a coef of 4, so the decoder subsamples by 4
            // and the result is scaled to 1000x750.
            if (heightCoef > 1 || widthCoef > 1) {

                // We keep the coef the biggest to keep the smallest size.
                float sizeCoef = Math.max(widthCoef, heightCoef);
                // Decode an input with the right options
                if (sizeCoef > 2) {
                    // Try to downsample to get the right size.
                    options.inSampleSize = (int) sizeCoef;
                } else {
                    // Coefs of 2 or less decode at full size and rely only on the scaling step
                    // below.
                    options.inSampleSize = 1;
                }

                Bitmap bitmapSrc = BitmapFactory.decodeStream(in, null, options);

                // Rescaling it to fit the desired size.
                bitmapDst = Bitmap
                        .createScaledBitmap(bitmapSrc, (int) (finalWidth / sizeCoef),
                                (int) (finalHeight / sizeCoef), true);
                // Only the scaled bitmap is returned, so the decoded source is released here,
                // unless it already had the size and is the one returned.
                if (bitmapDst != bitmapSrc) {
                    bitmapSrc.recycle();
                }

            } else {
                // It's OK. Just return the bitmap itself
                bitmapDst = BitmapFactory.decodeStream(in);
            }
            in.close();

        } catch (IOException e) {
            // Returns null when the uri cannot be opened.
            Log.w(TAG, e);
        }
        return bitmapDst;
    }

    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        return convertBitmapToByteArray(bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * A null bitmap yields null, not an empty array.
     */
    public static byte[] convertBitmapToByteArray(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] output = null;
        if (bitmap != null) {
            bitmap.compress(format, quality, baos);
            output = baos.toByteArray();
        }
        return output;
    }
}
