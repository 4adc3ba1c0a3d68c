/*
 * Plain LinearLayout that adds only the two standard constructors, so it can be built in code or
 * from XML.
 */
package jp.obdanor.simeji.install;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ViewSkin extends LinearLayout {
	public ViewSkin(Context context) {
		super(context);
	}
	
	public ViewSkin(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
