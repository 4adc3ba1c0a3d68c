/*
 * Lists the downloaded extension dictionaries as rows the user can mark, then deletes the marked
 * ones' files when the delete button is pressed and closes. Row data lives in maps built by
 * getData. The SimpleAdapter shows them, while the click listener and delete read and change them
 * through the entries name, icon, path, key and marked. delete clears the need-download flag of
 * each dictionary whose file it removes, and reloads dictionaries once if any file went.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obdanor.simeji.extdic.ExtendDictUtils;
import jp.obdanor.simeji.extdic.ExtendDictionary;
import jp.obdanor.simeji.newsetting.SettingTopView;
import jp.obdanor.simeji.newsetting.SimejiPreferenceActivity;

public class SettingExtDictDeleteActivity extends SimejiPreferenceActivity {
    private SimpleAdapter adapter;
    private ListView listview;
    private Button btnDel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_ext_dictionary_del);
        init();

    }

    private void init() {
        SettingTopView topview = (SettingTopView) findViewById(R.id.top);
        topview.setTitle(R.string.setting_clouddictionary);
        topview.setIcon(R.drawable.setting_icon_dictionary26);
        // Tapping the header closes the screen without deleting anything.
        topview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        View titleview = findViewById(R.id.title_view);
        ((TextView) titleview.findViewById(android.R.id.title)).setText(R.string.setting_extdict_delete_title);

        listview = (ListView) findViewById(R.id.dictionary_listview);
        adapter = new SimpleAdapter(this
                , getData()
                , R.layout.activity_setting_extdict_list_item
                , new String[]{"name", "icon"}
                , new int[]{R.id.item_title, R.id.item_jump});
        listview.setAdapter(adapter);
        // Marked state lives in the row's data map. An unmarked row counts as off, and each tap flips
        // between off and on.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                @SuppressWarnings("unchecked")
                Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
                boolean marked = Boolean.TRUE.equals(item.get("marked"));
                item.put("marked", !marked);
                // The icon is a drawable id held as a string; SimpleAdapter binds a numeric string
                // on an ImageView as a resource id. Marking shows radio_on, and unmarking shows
                // radio_off.
                item.put("icon", String.valueOf(marked ? R.drawable.setting_select_radio_off : R.drawable.setting_select_radio_on));
                adapter.notifyDataSetChanged();
            }
        });

        btnDel = (Button) findViewById(R.id.dictionary_del);
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete runs before finish, so the files are gone when the main screen resumes
                // and checks its rows.
                delete();
                finish();
            }
        });
    }


    /**
     * Walks every row, and for each marked row whose file exists, deletes the file and saves its
     * dictionary with needDown cleared. Marked rows whose file is already gone are skipped. flag
     * records any removal, so loadExtDict runs once after the loop rather than per file.
     */
    private void delete() {
        int len = listview.getAdapter().getCount();
        boolean flag = false;

        for (int i = 0; i < len; i++) {
            Map map = (Map) listview.getItemAtPosition(i);
            if (Boolean.TRUE.equals(map.get("marked"))) {
                File file = new File((String) map.get("path"));
                if (file.exists()) {
                    file.delete();
                    flag = true;
                    //删除词典
                    ExtendDictionary ed = ExtendDictUtils.getExtDictionary(this, (String) map.get("key"));
                    ed.setNeedDown(false);
                    ExtendDictUtils.saveExtDict(this, ed);
                }
            }
        }
        if (flag) {
            ExtendDictUtils.loadExtDict(SettingExtDictDeleteActivity.this);
        }
    }


    /**
     * Builds one map per downloaded dictionary, named in Japanese or English by the current
     * language; other dictionaries get no row. Rows start unmarked, since no marked entry is put.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;
        List<ExtendDictionary> cds = ExtendDictUtils.getExtDictList(SettingExtDictDeleteActivity.this);
        boolean flag = ExtendDictUtils.isJapanLang(SettingExtDictDeleteActivity.this);
        for (ExtendDictionary cd : cds) {
            map = new HashMap<String, Object>();
            if (cd.isDownload()) {
                map.put("name", flag ? cd.getJpName() : cd.getEnName());
                map.put("icon", String.valueOf(R.drawable.setting_select_radio_off));
                map.put("path", "/data/data/com.talrabex.android.input.riyu/" + cd.getFilepath());
                // Concatenation turns the key into a String, which delete casts it to.
                map.put("key", cd.getKey() + "");
                list.add(map);
            }
        }
        return list;
    }
}
