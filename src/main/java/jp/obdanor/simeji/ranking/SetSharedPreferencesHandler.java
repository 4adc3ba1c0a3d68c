package jp.obdanor.simeji.ranking;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * String sets in preferences, as copies: the caller may change the set it gets or gave without
 * changing what the preferences hold.
 */
public final class SetSharedPreferencesHandler {

    private SetSharedPreferencesHandler() {
    }

    public static Set<String> getStringSet(SharedPreferences sp, String key, Set<String> defValues) {
        Set<String> set = sp.getStringSet(key, null);
        return set == null ? defValues : new HashSet<String>(set);
    }

    public static void putStringSet(SharedPreferences.Editor editor, String key, Set<String> values) {
        editor.putStringSet(key, values == null ? null : new HashSet<String>(values));
    }
}
