/*
 * Static helpers. resize scales; overlay and overlayRotated draw one bitmap over a copy of
 * another; saveImage writes JPEGs to files named by newPictureFile, which GlRecorder also uses for
 * its clips.
 */
package com.belvelor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Scales, composes and saves the camera's pictures.
 */
public class ImageUtils
{
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Returns a copy of base with top drawn over it.
     */
    public static Bitmap overlay(Bitmap base, Bitmap top) {
        return overlayRotated(base, top, 0);
    }

    /**
     * Returns a copy of base with top turned by degrees about its centre and drawn over it.
     */
    public static Bitmap overlayRotated(Bitmap base, Bitmap top, float degrees) {
        // Copying leaves base untouched and gives a mutable ARGB_8888 bitmap, which a Canvas needs
        // to draw on.
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        Matrix matrix = new Matrix();
        // The pivot is top's own centre and top is drawn at base's top-left, so it turns in place
        // in that corner; for example, a 100 by 50 top pivots at (50, 25).
        matrix.setRotate(degrees, top.getWidth() / 2f, top.getHeight() / 2f);
        new Canvas(result).drawBitmap(top, matrix, null);
        return result;
    }

    /**
     * Writes the bitmap as a JPEG with a time-stamped name into the app's pictures folder.
     */
    public static boolean saveImage(Activity activity, Bitmap bitmap) {
        File file = newPictureFile(activity, ".jpg");
        // try-with-resources closes the stream whether compress succeeds, fails or throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 of 100; the result is compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("ImageUtils", "Unable to save " + file, e);
            return false;
        }
    }

    public static boolean saveImage(Activity activity, Bitmap bitmap, Bitmap logo) {
        // The logo is drawn at the top-left corner, unturned.
        return saveImage(activity, overlay(bitmap, logo));
    }

    static File newPictureFile(Context context, String extension) {
        // Millisecond precision, formatted in a fixed US locale so the digits stay ASCII.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        // This is the app-specific pictures folder, which is removed with the app.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name + extension);
    }
}
