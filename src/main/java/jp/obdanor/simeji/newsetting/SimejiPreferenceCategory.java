/*
 * Preference category that only forwards the (Context, AttributeSet) constructor, which preference
 * XML inflation uses.
 */
package jp.obdanor.simeji.newsetting;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

public class SimejiPreferenceCategory extends PreferenceCategory{

	public SimejiPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
