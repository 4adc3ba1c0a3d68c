/*
 * A ScrollView subclass whose three constructors pass their arguments straight to ScrollView. It
 * also declares package-visible fields lastX, lastY and need, where need starts true.
 */
package jp.obdanor.simeji.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NewKbdSkinPannelScrollView extends ScrollView {
    public NewKbdSkinPannelScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NewKbdSkinPannelScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewKbdSkinPannelScrollView(Context context) {
        super(context);
    }


    int lastX;
    int lastY;
    boolean need = true;
}
