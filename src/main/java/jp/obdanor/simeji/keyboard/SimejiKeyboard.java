package jp.obdanor.simeji.keyboard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;

/**
 * A keyboard of the app, or of an installed language pack, remembering the XML it came from.
 */
public class SimejiKeyboard extends Keyboard {
    /** The keyboard XML this keyboard was read from */
    public int mResId;

    public SimejiKeyboard(Context context, int xmlLayoutResId) {
        this(context, xmlLayoutResId, 0);
    }

    /**
     * @param modeId keyboardMode of the rows and keys to keep besides those without a mode
     */
    public SimejiKeyboard(Context context, int xmlLayoutResId, int modeId) {
        super(context.getResources(), xmlLayoutResId, modeId, context.getResources().getDisplayMetrics().widthPixels);
        mResId = xmlLayoutResId;
        // the keyboard height the user set
        scaleHeight(KbdSizeAdjustUtils.getInstance(context).getKbdSizeFactorInHeight());
    }

    /**
     * Reads the keyboard XML xmlLayoutResId of the installed package packageName (an external
     * language pack), laid out for the portrait or the landscape screen width.
     */
    public SimejiKeyboard(Context context, String packageName, int xmlLayoutResId, boolean portrait, int modeId) {
        super(packageResources(context, packageName), xmlLayoutResId, modeId, screenWidth(context, portrait));
        mResId = xmlLayoutResId;
        scaleHeight(KbdSizeAdjustUtils.getInstance(context).getKbdSizeFactorInHeight());
    }

    private static android.content.res.Resources packageResources(Context context, String packageName) {
        try {
            return context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY).getResources();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException("No package " + packageName, e);
        }
    }

    private static int screenWidth(Context context, boolean portrait) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return portrait ? Math.min(dm.widthPixels, dm.heightPixels) : Math.max(dm.widthPixels, dm.heightPixels);
    }
}
