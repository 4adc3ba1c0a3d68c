/*
 * Keeps one process-wide instance that, when built, reads every field name of the generated
 * drawable resource class and maps each name to the same name with "_b" appended, if that name
 * also exists. getMappedNonShadowDrawable uses the map to load the "_b" drawable for a given name,
 * except for names containing "keys_shift". The other two methods store and read a boolean refresh
 * flag in multi-process shared preferences, so one process can signal another.
 */
package com.talrabex.android.input.riyu.kbd;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.talrabex.android.input.riyu.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class KeyTopColorManager {

    /**
     * Built eagerly when the class loads, so the reflection scan runs once per process.
     */
    private static final KeyTopColorManager _INSTANCE = new KeyTopColorManager();

    /**
     * Only names whose "_b" form is also a drawable field become keys. For example, if both key_a
     * and key_a_b exist, key_a maps to key_a_b.
     */
    private Map<String, String> mResNameMap;

    public static KeyTopColorManager getInstance() {
        return _INSTANCE;
    }

    private KeyTopColorManager() {
        mResNameMap = new HashMap<String, String>();
        Field[] fields = R.drawable.class.getFields();
        String[] strFields = new String[fields.length];
        int i = 0;
        for (Field f : fields) {
            try {
                strFields[i] = f.getName();
            } catch (Exception e) {
                e.printStackTrace();
            }
            i++;
        }
        // The binary search below needs this sorted array to give correct answers.
        Arrays.sort(strFields);
        for (String f : strFields) {
            String keyNonShadow = f + "_b";
            // A name already ending in "_b" is mapped too if a "_b_b" field exists.
            if (Arrays.binarySearch(strFields, keyNonShadow) >= 0) {
                mResNameMap.put(f, keyNonShadow);
            }
        }
    }

    /**
     * Returns null when the name is null, has no mapped counterpart, or contains "keys_shift".
     * Otherwise it turns the mapped name into an identifier in this package and loads that
     * drawable.
     */
    public Drawable getMappedNonShadowDrawable(final Context context, final String drawableName) {
        Drawable ret = null;
        if (drawableName != null) {
            String nonShadowDrawableName = mResNameMap.get(drawableName);
            if (nonShadowDrawableName != null) {
                if (!drawableName.contains("keys_shift")) {
                    int shadownoneId = context.getResources().getIdentifier(nonShadowDrawableName,
                            "drawable", context.getPackageName());
                    ret = context.getResources().getDrawable(shadownoneId);
                }
            }
        }
        return ret;
    }

    public void setNeedRefreshInterProcess(Context c, boolean need) {
        // MODE_MULTI_PROCESS makes the platform reload the file when another process opens it.
        // commit() writes synchronously before returning.
        SharedPreferences pref = c.getSharedPreferences(PREFS_NAME_KEYTOP_COLOR_MANAGER, Context.MODE_MULTI_PROCESS);
        final SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(PREFS_KEY_NEED_REFRESH_KEYTOP_COLOR, need);
        edit.commit();
    }

    public boolean getNeedRefreshInterProcess(Context c) {
        SharedPreferences pref = c.getSharedPreferences(PREFS_NAME_KEYTOP_COLOR_MANAGER, Context.MODE_MULTI_PROCESS);
        // Returns false when no process has written the flag yet.
        return pref.getBoolean(PREFS_KEY_NEED_REFRESH_KEYTOP_COLOR, false);
    }

    public static final String PREFS_NAME_KEYTOP_COLOR_MANAGER = "PREFS_NAME_KEYTOP_COLOR_MANAGER";
    public static final String PREFS_KEY_NEED_REFRESH_KEYTOP_COLOR = "PREFS_KEY_NEED_REFRESH_KEYTOP_COLOR";
}
