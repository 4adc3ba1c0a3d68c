/*
 * Holds one process-wide icon ad loader and the single icon view bound to it. init creates the
 * loader once and starts loading. bindView, the listener setters, start and stop then act on that
 * loader, and all but bindView ignore calls made before init. canShow combines the global ad
 * filter, a server-controlled preference cached by update, and the device language.
 */
package jp.obdanor.simeji.ad;

import android.content.Context;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.util.Locale;

import net.nend.android.NendAdIconLoader;
import net.nend.android.NendAdIconView;

public class NendAdFacade {

    public static final int    SPOTID = 0;
    public static final String APIKEY = "YOUR_NEND_API_KEY";

    private static NendAdFacade _instance = null;

    private Context          mContext;
    private NendAdIconLoader mIconLoader;
    private NendAdIconView   mIconView;
    /**
     * Starts false, so canShow returns false until update has read the preference.
     */
    private boolean          isOpen       = false;

    private NendAdFacade() {
    }

    /**
     * synchronized so concurrent first calls cannot create two instances.
     */
    public synchronized static NendAdFacade getInstance() {
        if (_instance == null) {
            _instance = new NendAdFacade();
        }
        return _instance;
    }

    public void init(Context context) {
        if (context == null) {
            return;
        }
        // A second init is ignored, even with a different context, so the loader and its first
        // context stay in place.
        if (mIconLoader != null) {
            return;
        }
        mContext = context;
        mIconLoader = new NendAdIconLoader(context, SPOTID, APIKEY);
        mIconLoader.loadAd();
        update();
    }

    public void update() {
        try {
            // The preference defaults to true when unset; if the read throws, isOpen keeps its
            // previous value.
            isOpen = SimejiPreference.getBooleanPreference(App.instance, "key_server_ad_panel", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean canShow() {
        boolean result = false;
        if (AdFilterHelper.getInstance().canShow()) {
            String lang = Locale.getDefault().getLanguage();
            // Requires the default locale's language to be Japanese; for example, a device set to
            // "en" never shows the ad even when the panel is enabled.
            result = isOpen && "ja".equals(lang);
        }
        return result;
    }

    /**
     * Must be called after init, because mIconLoader is used without a null check. Only one view
     * stays bound, since any earlier view is detached first.
     */
    public void bindView(NendAdIconView adview) {
        if (mIconView != null) { // already bind view
            mIconLoader.removeIconView(mIconView);
        }
        mIconView = adview;
        mIconLoader.addIconView(mIconView);
    }

    public void setOnReceiveListner(NendAdIconLoader.OnReceiveListner listener) {
        if (mIconLoader != null)
            mIconLoader.setOnReceiveLisner(listener);
    }

    public void setOnFailListner(NendAdIconLoader.OnFailedListner failedListner) {
        if (mIconLoader != null)
            mIconLoader.setOnFailedListner(failedListner);
    }

    public void setOnClilckListener(NendAdIconLoader.OnClickListner clickListener) {
        if (mIconLoader != null)
            mIconLoader.setOnClickListner(clickListener);
    }

    public void start() {
        if (mIconLoader != null)
            mIconLoader.resume();
    }

    /**
     * Pausing also unbinds the view and clears the receive and fail listeners, so bindView and the
     * listeners must be set again after stop. The click listener is left in place.
     */
    public void stop() {
        if (mIconLoader != null) {
            mIconLoader.pause();
            if (mIconView != null) {
                mIconLoader.removeIconView(mIconView);
                mIconLoader.setOnReceiveLisner(null);
                mIconLoader.setOnFailedListner(null);
                mIconView = null;
            }
        }
    }

}
