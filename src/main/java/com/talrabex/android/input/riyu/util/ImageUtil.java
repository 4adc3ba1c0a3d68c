/*
 * Small image helpers: wraps a bitmap as a drawable with the app's resources, saves a bitmap to a
 * file, and converts dp to pixels through DensityUtil.
 */
package com.talrabex.android.input.riyu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.talrabex.android.input.riyu.App;

import jp.obdanor.simeji.util.DensityUtil;

public class ImageUtil {

    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        // Reads App.instance, so App.onCreate must have run first; the app's resources give the
        // drawable the screen's density.
        return new BitmapDrawable(App.instance.getResources(), bitmap);
    }

    public static void savePhotoToSDCard(Bitmap photo, String dir, String name) {
        // Joins the folder and the name into one absolute path, so the folder "/sdcard/pics" and
        // the name "a.png" give "/sdcard/pics/a.png".
        savePhotoToSDCard(photo, new File(dir, name).getAbsolutePath());
    }

    /**
     * Writes the bitmap to path, as JPEG for a .jpg/.jpeg name and PNG otherwise, making the
     * folder when missing. A null or recycled bitmap writes nothing; errors are only printed.
     */
    public static void savePhotoToSDCard(Bitmap photo, String path) {
        if (photo == null || photo.isRecycled()) {
            return;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // Only the extension picks the format: "Photo.JPG" lowercases to end in ".jpg" and is
        // written as JPEG, while "a.webp" is written as PNG.
        String lower = path.toLowerCase();
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest; PNG, being lossless, ignores it.
            photo.compress(format, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static int dip2px(Context context, float dip) {
        return DensityUtil.dp2px(context, dip);
    }
}
