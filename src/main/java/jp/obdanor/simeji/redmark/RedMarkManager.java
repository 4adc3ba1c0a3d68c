/*
 * Keeps mark records as a JSON array string in a preference and shows a red badge beside settings
 * icons that have a record. The shared instance builds, once, a table from container view ids to
 * icon view ids; mark() reparses the stored records and shows the badge beside each one whose
 * resolved id is an icon in that table. addId appends records, and removeId resolves a container
 * or icon id to its icon id and saves the array without matching records.
 */
package jp.obdanor.simeji.redmark;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
* マークの操作を管理
*/
public class RedMarkManager {
    public static final String TAG = "RedMArkManager";
    public static final String KEY_MARKIDS = "key_markids";

    // マーク
    private static RedMarkManager singleton = new RedMarkManager();
    /**
     * Maps container view ids to the icon view ids that carry badges; the last two entries map an
     * icon to itself.
     */
    private HashMap<Integer, Integer> mapBadgeContainer;

    private List<Integer> slideIds;

    public static RedMarkManager getInstance() {
        return singleton;
    }

    /**
     * Set by mark() and read by addMark, so addMark relies on mark() having run first.
     */
    private int dpMarginTop = 0;
    private int dpMarginRight = 0;

    /*
     * コストラクタ
     */
    private RedMarkManager() {
        this.init();
    }

    /**
     * マークを作成する
     */
    public void mark(Context context, ViewGroup vg) {
        mark(context, vg, 0, 0);
    }

    /**
     * マークを作成する
     */
    public void mark(Context context, ViewGroup vg, int marginTop, int marginRight) {
        List<Mark> ids = getMarkIds(context);
        dpMarginTop = marginTop;
        dpMarginRight = marginRight;
        for (int i = 0; i < ids.size(); i++) {
            // Only records whose resolved id is an icon id, a value in the table, get a badge; a
            // name that resolves to 0 matches nothing.
            if (mapBadgeContainer.containsValue(ids.get(i).getId())) {
                addMark(context, vg, ids.get(i).getId());
            }
        }
    }

    /**
     * 初期化
     */
    private void init() {
        // マーク定義マッピングテーブルの作成
        mapBadgeContainer = new HashMap<Integer, Integer>();
        mapBadgeContainer.put(R.id.setting_main_keyboard, R.id.setting_main_keyboard_icon);
        mapBadgeContainer.put(R.id.setting_main_skin, R.id.gallery_icon);
        mapBadgeContainer.put(R.id.setting_main_dict, R.id.setting_main_dict_icon);
        mapBadgeContainer.put(R.id.setting_main_assist, R.id.setting_main_assist_icon);
        mapBadgeContainer.put(R.id.setting_main_mushroom, R.id.setting_main_mushroom_icon);
        mapBadgeContainer.put(R.id.setting_main_about, R.id.setting_main_about_icon);

        // スライドマーク定義
        slideIds = new ArrayList<Integer>();
        mapBadgeContainer.put(R.id.feedback_icon, R.id.feedback_icon);
        mapBadgeContainer.put(R.id.cloud_icon, R.id.cloud_icon);
    }

    /**
     * マークを追加
     */
    private void addMark(Context context, ViewGroup vg, int icon) {
        // BadgeView のアイコン
        View v = vg.findViewById(icon);
        // The badge must be a sibling of the icon, found through the icon's parent by the id
        // badge.
        if (v != null) {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                BadgeView badge = (BadgeView) parent.findViewById(R.id.badge);
                if (v != null && badge != null) {
                    // The values set come from orientation alone, 15 and 9 in portrait, else 33
                    // and 3; the margins passed to mark() only decide whether any margin is set.
                    if (dpMarginTop != 0 || dpMarginRight != 0) {
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            badge.setBadgeMargin(15, 9);
                        } else {
                            badge.setBadgeMargin(33, 3);
                        }
                    }
                    badge.show();
                }
            }
        }
    }

    /**
    * スライドマークの更新
    */
    public int refreshSlideMark(Context context, int id) {
        // リフレシュスライドマーク
        return this.hasSlideMark(context);
    }

    /**
     * スライドマーク判定
     * 
     * @param context
     * @return 0:表示なし
     */
    public int hasSlideMark(Context context) {
        // Always 0, meaning no slide mark; refreshSlideMark returns this and ignores its id.
        return 0;
    }

    /**
     * マーク情報を取得
     * 
     * @param context
     * @return
     */
    public List<Mark> getMarkIds(Context context) {
        List<Mark> ids = new ArrayList<Mark>();
        String v = SimejiPreference.getPreference(context, getKey());
        try {
            // A parse error ends the loop but keeps records already added, so a malformed third
            // element yields the first two.
            JSONArray ja = new JSONArray(v);
            for (int i = 0; i < ja.length(); i++) {
                Mark m = new Mark(context, ja.getJSONObject(i));
                ids.add(m);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * マークの判定
     */
    public boolean isMark(Context context, String key) {
        String v = SimejiPreference.getPreference(context, getKey());
        try {
            JSONArray ja = new JSONArray(v);
            for (int i = 0; i < ja.length(); i++) {
                Mark m = new Mark(context, ja.getJSONObject(i));
                // Matches the raw id string from the record, not the resolved resource id.
                if (m.getIdString().equals(key)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Settings オプションにマークを付ける
     * 
     * @param id
     * @return
     */
    public boolean isSettingMainListShowMark(Context context, int id) {
        // Compares resolved ids, so an icon id with a record gives true but its container id gives
        // false.
        List<Mark> ids = getMarkIds(context);
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * マークをセーブするキー名
     * 
     * @return
     */
    private String getKey() {
        return KEY_MARKIDS;
    }

    /**
     * IDを追加する
     **/
    public void addId(Context context, String markIds) {
        String v = SimejiPreference.getPreference(context, getKey());
        try {
            JSONArray ja = null;
            if (!"".equals(v) && v != null) {
                ja = new JSONArray(v);
            } else {
                ja = new JSONArray();
            }
            // markIds must be a JSON array of objects; duplicates are not checked, and since
            // saving follows the loop, bad input leaves the stored value unchanged.
            JSONArray nja = new JSONArray(markIds);
            for (int i = 0; i < nja.length(); i++) {
                ja.put(nja.getJSONObject(i));
            }
            SimejiPreference.save(context, getKey(), ja.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * IDを削除する
     */
    public void removeId(Context context, int id) {
        int innerId = 0;

        // Example: the skin container id maps to gallery_icon, and gallery_icon itself is taken as
        // is; any other id leaves innerId at 0 and nothing changes.
        if (mapBadgeContainer.containsKey(id)) {
            innerId = mapBadgeContainer.get(id);
        }
        if (innerId == 0 && mapBadgeContainer.containsValue(id)) {
            innerId = id;
        }

        if (innerId != 0) {
            String v = SimejiPreference.getPreference(context, getKey());
            try {
                JSONArray jna = new JSONArray();
                JSONArray ja = new JSONArray(v);
                // Every record resolving to innerId is dropped, so duplicates go together, and the
                // others are copied as their original JSON.
                for (int i = 0; i < ja.length(); i++) {
                    Mark mark = new Mark(context, ja.getJSONObject(i));
                    if (innerId != mark.getId()) {
                        jna.put(ja.get(i));
                    }
                }
                SimejiPreference.save(context, getKey(), jna.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
