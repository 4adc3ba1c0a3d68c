/*
 * Reports whether this app's input method service appears in the system's list of enabled input
 * methods; EnableService polls it until it does.
 */
package jp.obdanor.simeji.install;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class InstallUtil {

	public static boolean isIMEEnable(final Context context) {
		final InputMethodManager imm = (InputMethodManager) context
		        .getSystemService(Context.INPUT_METHOD_SERVICE);
		final String pkgName = context.getPackageName();
		final List<InputMethodInfo> imis = imm.getEnabledInputMethodList();
		for (final InputMethodInfo imi : imis) {
			final String tmpPkgName = imi.getPackageName();
			final String tmpServiceName = imi.getServiceName();
			// The service name may be stored fully qualified or relative to the package, so both
			// forms are matched, together with this app's package name.
			if (tmpPkgName.equals(pkgName)
			        && ("com.talrabex.android.input.riyu.OpenWnnSimeji"
			                .equals(tmpServiceName) || ".OpenWnnSimeji"
			                    .equals(tmpServiceName))) {
				return true;
			}
		}
		return false;
	}
}
