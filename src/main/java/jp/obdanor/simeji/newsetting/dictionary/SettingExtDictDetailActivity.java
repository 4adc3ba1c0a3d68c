/*
 * Shows the details of one extended dictionary and hands its key back to the caller. The key comes
 * from the launching intent, and the first dictionary in the list is used when that key is empty.
 * init reads that dictionary to set the title, five read-only info rows and the label of the
 * single button. A button click returns the key with RESULT_OK and closes the screen, leaving the
 * caller to decide what to do with it.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.talrabex.android.input.riyu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obdanor.simeji.extdic.ExtendDictUtils;
import jp.obdanor.simeji.extdic.ExtendDictionary;
import jp.obdanor.simeji.newsetting.SettingTopView;
import jp.obdanor.simeji.newsetting.SimejiPreferenceActivity;

public class SettingExtDictDetailActivity extends SimejiPreferenceActivity {
    private SimpleAdapter adapter;
    private ListView listview;
    /**
     * Key of the dictionary being shown, set in init and then read by getData and by the click
     * listener, so init must run before either of them.
     */
    private String ditKey = "";
    private Button btnOperate;
    /**
     * Intent extra name under which the caller passes the dictionary key; an empty or absent
     * string value selects the first listed dictionary instead.
     */
    public static final String KEY_INTENT = "key_ext_dictname";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_ext_dictionary_detail);
        initTop();
        // init runs after setContentView because every view it looks up lives in that layout.
        init();
    }

    public void init(){
        SettingTopView topview = (SettingTopView) findViewById(R.id.top);
        topview.setIcon(R.drawable.setting_icon_dictionary26);

        List<ExtendDictionary> cds = ExtendDictUtils.getExtDictList(this);
        ditKey = getIntent().getExtras().getString(KEY_INTENT);
        if (TextUtils.isEmpty(ditKey)) {
            // Fallback picks index 0 of the list from getExtDictList.
            ditKey = cds.get(0).getKey();
        }
        // The dictionary is looked up again by key, so the fallback key and a passed key follow
        // the same path.
        ExtendDictionary cd = ExtendDictUtils.getExtDictionary(this, ditKey);
        boolean flag = ExtendDictUtils.isJapanLang(this);
        // The title uses the Japanese name when isJapanLang is true and the English name
        // otherwise.
        topview.setTitle(flag ? cd.getJpName() : cd.getEnName());

        listview = (ListView) findViewById(R.id.dictinfo_listview);
        // The list is disabled so its rows only display text and take no taps.
        listview.setEnabled(false);
        // Each row map's "text" value is bound to the item_title view of the row layout.
        adapter = new SimpleAdapter(this, getData(), R.layout.activity_setting_extdict_list_item,
                new String[] { "text" }, new int[] { R.id.item_title });

        listview.setAdapter(adapter);

        btnOperate = (Button) findViewById(R.id.dictinfo_operate);
        // Label has three states: not downloaded gives download, downloaded but not selected gives
        // on, and downloaded and selected gives update.
        if(!cd.isDownload()) {
            btnOperate.setText(R.string.setting_extdict_detail_status_download);
        } else if(!cd.isSelected()) {
            btnOperate.setText(R.string.setting_extdict_detail_status_on);
        } else {
            btnOperate.setText(R.string.setting_extdict_detail_status_update);
        }
        btnOperate.setOnClickListener(mClick);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The result carries only the key under "detail_data"; the chosen label is not sent
            // back.
            Intent it = new Intent();
            it.putExtra("detail_data", ditKey);
            setResult(RESULT_OK, it);
            finish();
        }
    };
    /*
     * Builds the rows shown in the dictionary detail list.
     */
    private List<Map<String, Object>> getData() {
        // Five rows in fixed order: update time, release time, count, size and example, each
        // formatted through a string resource with one argument.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        ExtendDictionary cd = ExtendDictUtils.getExtDictionary(this, ditKey);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("text", getResources().getString(R.string.setting_extdict_detail_updatetime, cd.getTime()));
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("text", getResources().getString(R.string.setting_extdict_detail_time, cd.getReleaseTime()));
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("text", getResources().getString(R.string.setting_extdict_detail_num, cd.getNum()));
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("text", getResources().getString(R.string.setting_extdict_detail_size, cd.getSize()));
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("text", getResources().getString(R.string.setting_extdict_detail_example, cd.getExample()));
        list.add(map);
        return list;
    }
}
