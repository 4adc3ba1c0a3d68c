/*
 * ControlPanelView for the preview whose onFinishInflate does nothing and skips the superclass
 * call, so the superclass inflate handling never runs here.
 */
package jp.obdanor.simeji.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.talrabex.android.input.riyu.controlpanel.ControlPanelView;

public class PreviewControlPanelView extends ControlPanelView {

    public PreviewControlPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // do nothing
    }
}
