package com.galdelio.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Photo scaling, compression, rotation and saving. Sizes named maxSize are in KB.
 */
public class ImageUtil {

    // Box a photo is scaled down to when no other is given
    private static final int DEFAULT_WIDTH = 720;
    private static final int DEFAULT_HEIGHT = 1280;

    // Lowest JPEG quality the compression goes down to
    private static final int MIN_QUALITY = 10;

    /**
     * The bitmap after JPEG compression to at most maxSize KB (or the lowest quality)
     */
    public static Bitmap comp(Bitmap image, int maxSize) {
        byte[] bytes = compressToJpeg(image, 100, maxSize);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The photo at filePath, scaled down to fit DEFAULT_WIDTH x DEFAULT_HEIGHT and compressed to
     * at most maxSize KB; null when it cannot be decoded
     */
    public static Bitmap comp(String filePath, int maxSize) {
        return comp(filePath, maxSize, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * The photo at filePath, scaled down to fit width x height (either way round) and compressed
     * to at most maxSize KB; null when it cannot be decoded
     */
    public static Bitmap comp(String filePath, int maxSize, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = getSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return null;
        }
        Bitmap result = comp(bitmap, maxSize);
        bitmap.recycle();
        return result;
    }

    /**
     * Rotation in degrees (0, 90, 180 or 270) that the photo's EXIF orientation asks for
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A copy of the bitmap rotated clockwise by degree
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * Rotates the bitmap by degree and writes it as JPEG to filePath, starting at quality and
     * lowering it until the file is at most maxSize KB (or the lowest quality is reached)
     */
    public static boolean saveCompressBitmap(Bitmap bitmap, String filePath, int quality, int maxSize, int degree) {
        Bitmap rotated = degree != 0 ? rotateBitmapByDegree(bitmap, degree) : bitmap;
        byte[] bytes = compressToJpeg(rotated, quality, maxSize);
        if (rotated != bitmap) {
            rotated.recycle();
        }
        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            fos.write(bytes);
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the bitmap to the file as JPEG at full quality
     */
    public static void savePhotoToSD(Bitmap bitmap, File file) {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the picked image at uri, scales it down to fit DEFAULT_WIDTH x DEFAULT_HEIGHT and
     * writes it to file as JPEG of at most maxSize KB; false when it cannot be read or written
     */
    public static boolean savePickerImg(Context context, File file, Uri uri, int maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = getSampleSize(options, DEFAULT_WIDTH, DEFAULT_HEIGHT);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return false;
            }
            boolean isSave = saveCompressBitmap(bitmap, file.getAbsolutePath(), 100, maxSize, 0);
            bitmap.recycle();
            return isSave;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * JPEG bytes of the bitmap, quality lowered by 10 from the given one until they are at most
     * maxSize KB or MIN_QUALITY is reached
     */
    private static byte[] compressToJpeg(Bitmap bitmap, int quality, int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() / 1024 > maxSize && quality > MIN_QUALITY) {
            quality -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(quality, MIN_QUALITY), baos);
        }
        return baos.toByteArray();
    }

    /**
     * Power-of-two sample size that brings the decoded bounds within width x height, matching
     * the long side of the image with the long side of the box
     */
    private static int getSampleSize(BitmapFactory.Options options, int width, int height) {
        int longSide = Math.max(options.outWidth, options.outHeight);
        int shortSide = Math.min(options.outWidth, options.outHeight);
        int maxLong = Math.max(width, height);
        int maxShort = Math.min(width, height);
        int sampleSize = 1;
        while (longSide / sampleSize > maxLong || shortSide / sampleSize > maxShort) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
