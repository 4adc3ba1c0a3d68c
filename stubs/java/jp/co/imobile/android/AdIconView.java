// Stand-in for i-mobile's jp.co.imobile.android.AdIconView: the icon-ad view for a publisher,
// media and spot id; like every AdView here it never fills.
package jp.co.imobile.android;

import android.content.Context;

public class AdIconView extends AdView {

    private AdIconView(Context context) {
        super(context);
    }

    public static AdIconView create(Context context, int publisherId, int mediaId, int spotId,
            AdIconViewParams params) {
        return new AdIconView(context);
    }
}
