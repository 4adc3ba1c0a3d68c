/*
 * Activity with no screen of its own that hands back a fixed list of half-width katakana as soon
 * as it is created. The list holds 80 entries, filled once by the static initializer. Basic,
 * voiced and semi-voiced kana come first, with the small kana at the end. onCreate places the list
 * as a JSON array string in the "candidate_key" extra, sets RESULT_OK and finishes, so the caller
 * receives it through its activity result.
 */
package com.talrabex.android.input.riyu.mashup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;

public class HanKanaCandy extends Activity {
    /**
     * Static, so the 80 entries are added once per process and shared by every launch; list order
     * is the order the caller receives.
     */
    private static final ArrayList<String> sList = new ArrayList<>();
    
    static {
        sList.add("ｱ");
        sList.add("ｲ");
        sList.add("ｳ");
        sList.add("ｴ");
        sList.add("ｵ");
        sList.add("ｶ");
        sList.add("ｷ");
        sList.add("ｸ");
        sList.add("ｹ");
        sList.add("ｺ");
        sList.add("ｶﾞ");
        sList.add("ｷﾞ");
        sList.add("ｸﾞ");
        sList.add("ｹﾞ");
        sList.add("ｺﾞ");
        sList.add("ｻ");
        sList.add("ｼ");
        sList.add("ｽ");
        sList.add("ｾ");
        sList.add("ｿ");
        sList.add("ｻﾞ");
        sList.add("ｼﾞ");
        sList.add("ｽﾞ");
        sList.add("ｾﾞ");
        sList.add("ｿﾞ");
        sList.add("ﾀ");
        sList.add("ﾁ");
        sList.add("ﾂ");
        sList.add("ﾃ");
        sList.add("ﾄ");
        sList.add("ﾀﾞ");
        sList.add("ﾁﾞ");
        sList.add("ﾂﾞ");
        sList.add("ﾃﾞ");
        sList.add("ﾄﾞ");
        sList.add("ﾅ");
        sList.add("ﾆ");
        sList.add("ﾇ");
        sList.add("ﾈ");
        sList.add("ﾉ");
        sList.add("ﾊ");
        sList.add("ﾋ");
        sList.add("ﾌ");
        sList.add("ﾍ");
        sList.add("ﾎ");
        sList.add("ﾊﾞ");
        sList.add("ﾋﾞ");
        sList.add("ﾌﾞ");
        sList.add("ﾍﾞ");
        sList.add("ﾎﾞ");
        sList.add("ﾊﾟ");
        sList.add("ﾋﾟ");
        sList.add("ﾌﾟ");
        sList.add("ﾍﾟ");
        sList.add("ﾎﾟ");
        sList.add("ﾏ");
        sList.add("ﾐ");
        sList.add("ﾑ");
        sList.add("ﾒ");
        sList.add("ﾓ");
        sList.add("ﾔ");
        sList.add("ﾕ");
        sList.add("ﾖ");
        sList.add("ﾗ");
        sList.add("ﾘ");
        sList.add("ﾙ");
        sList.add("ﾚ");
        sList.add("ﾛ");
        sList.add("ﾜ");
        sList.add("ｦ");
        sList.add("ﾝ");
        sList.add("ｧ");
        sList.add("ｨ");
        sList.add("ｩ");
        sList.add("ｪ");
        sList.add("ｫ");
        sList.add("ｯ");
        sList.add("ｬ");
        sList.add("ｭ");
        sList.add("ｮ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        // The list is sent as the text of a JSON array, and the caller must parse that text back
        // into strings.
        data.putExtra("candidate_key", new JSONArray(sList).toString());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
