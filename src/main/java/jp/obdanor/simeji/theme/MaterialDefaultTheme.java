/*
 * Default theme variant that hides key frames, always shows the flick-mode function section
 * dividers, and loads their color in `init`.
 */
package jp.obdanor.simeji.theme;

import android.content.Context;

import jp.obdanor.simeji.util.SimejiThemeUtils;

/**
 * Material variant of the default theme, without key frames.
 */

public class MaterialDefaultTheme extends DefaultTheme {

	private int flickModeFunctionSectionDivideColor;

	public MaterialDefaultTheme(String name) {
		super(name);
	}

	@Override
	public void init(Context context) {
		super.init(context);
		// The color resource named "theme_" + theme name + "_flick_mode_function_section_divide"
		// is looked up in the app package; until `init` runs, the divider color is 0.
		flickModeFunctionSectionDivideColor = SimejiThemeUtils.getColorByResName(context, context.getPackageName(), "theme_" + themeName + "_flick_mode_function_section_divide");
	}


	@Override
	public boolean showKeyFrame() {
		return false;	
	}

	@Override
	public boolean showFlickModeFunctionSectionDivide() {
		return true;
	}

	@Override
	public int getFuctionSectionDividerColor(Context context) {
		return flickModeFunctionSectionDivideColor;
	}

}
