/*
 * Loads stamp images into ImageViews with Picasso. Each image comes either from a local file under
 * the directory returned by ExternalStrageUtil.createStampDir() or from a URL built from the stamp
 * JSON's "prefix". A stamp counts as local when StampDataManager.isStampDownloaded reports its
 * "id", and its files then sit in a subfolder named by that id. Each public method returns without
 * loading when any of its context, data manager or JSON arguments is null.
 */
package jp.obdanor.simeji.stamp.data;

import android.content.Context;
import android.widget.ImageView;

import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONObject;

public class StampImageHelper {

    public static final String KB_IMG      = "main_kb.png";
    /**
     * The icon file name, used for both the local path and the remote URL in loadStampIcon.
     */
    public static final String APP_IMG     = "main_app.png";

    private static void loadUrl(Context context, String imgUrl, ImageView imageView) {
        Picasso.with(context.getApplicationContext()).load(imgUrl).into(imageView);
    }

    private static void loadFile(Context context, File file, ImageView imageView) {
        Picasso.with(context.getApplicationContext()).load(file).into(imageView);
    }

    /**
     * The position is zero-padded to three digits. For example, id 7 at position 5 loads
     * "<stampDir>/7/005.png" when downloaded and otherwise prefix + "005.png".
     */
    public static void loadStampAtPosition(Context context, StampDataManager dataManager, JSONObject stamp, int position, ImageView imageView) {
        if (context == null || dataManager == null || stamp == null) {
            return;
        }

        // optInt yields 0 when "id" is absent, so the download check runs for id 0.
        final int id  = stamp.optInt("id");
        if(dataManager.isStampDownloaded(id)) {
            File file = new File(String.format("%s/%d/%03d.%s",
                    ExternalStrageUtil.createStampDir().getAbsoluteFile(), id, position, "png"));
            loadFile(context, file, imageView);
        } else {
            String prefix    = stamp.optString("prefix");
            // The prefix is concatenated directly, so it must already end with the path separator.
            String url = String.format("%s%03d.%s", prefix, position, "png");
            loadUrl(context, url, imageView);
        }
    }

    /**
     * Always loads remotely, using the "banner" value as the complete URL.
     */
    public static void loadBanner(Context context, JSONObject stamp, ImageView imageView) {
        if (context == null || stamp == null) {
            return;
        }

        String url  = stamp.optString("banner");
        loadUrl(context, url, imageView);
    }

    /**
     * Uses the same local-or-remote choice as loadStampAtPosition, but with the fixed APP_IMG name
     * instead of a numbered file.
     */
    public static void loadStampIcon(Context context, StampDataManager dataManager, JSONObject stamp, ImageView imageView) {
        if(context == null || dataManager == null || stamp == null) {
            return;
        }

        final int id  = stamp.optInt("id");
        if(dataManager.isStampDownloaded(id)) {
            File file = new File(String.format("%s/%d/%s", ExternalStrageUtil.createStampDir().getAbsoluteFile(), id, APP_IMG));
            loadFile(context, file, imageView);
        } else {
            String prefix    = stamp.optString("prefix");
            String url = String.format("%s%s", prefix, APP_IMG);
            loadUrl(context, url, imageView);
        }
    }

    /**
     * The "path" value is resolved relative to the stamp directory, not as an absolute path, and
     * no download check is made.
     */
    public static void loadCustomStamp(Context context, JSONObject custom, ImageView imageView) {
        if (context == null || custom == null) {
            return;
        }

        String path  = custom.optString("path");
        File file = new File(ExternalStrageUtil.createStampDir(), path);
        loadFile(context, file, imageView);
    }

}
