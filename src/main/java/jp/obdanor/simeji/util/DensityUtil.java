/*
 * Caches the display's size and density in static fields and derives fixed-ratio keyboard sizes
 * for both orientations from them; until initDensityConstants runs, density stays 1 and every size
 * is 0.
 */
package jp.obdanor.simeji.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics and the keyboard sizes derived from them.
 */
public class DensityUtil {

    public static float widthPixels;
    public static float heightPixels;
    public static float density = 1f;

    /** Keyboard width / height: 320x220 in portrait, 480x192 in landscape. */
    public static float keyboardPortRatio = 320f / 220f;
    public static float keyboardLandRatio = 480f / 192f;

    public static int keyboardPortWidth;
    public static int keyboardPortHeight;
    public static int keyboardLandWidth;
    public static int keyboardLandHeight;

    public static void initDensityConstants(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        density = dm.density;
        // The keyboard spans the screen's width in either orientation.
        keyboardPortWidth = Math.min(dm.widthPixels, dm.heightPixels);
        // Height follows the ratio: on a 1080x1920 screen the portrait keyboard is 1080 wide and
        // 1080 / (320 / 220) = 742 high, and the landscape one is 1920 wide and 1920 / 2.5 = 768
        // high.
        keyboardPortHeight = (int) (keyboardPortWidth / keyboardPortRatio);
        keyboardLandWidth = Math.max(dm.widthPixels, dm.heightPixels);
        keyboardLandHeight = (int) (keyboardLandWidth / keyboardLandRatio);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, so 10 dp at
        // density 1.5 gives 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
