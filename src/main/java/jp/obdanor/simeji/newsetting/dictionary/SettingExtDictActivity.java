/*
 * Shows the extension dictionaries as a list of rows, each with a checkbox once downloaded or a
 * download button otherwise, followed by a fixed member-dictionary row and a settings list for
 * auto update, manual update and a guide link. initDictsList rebuilds the rows from
 * ExtendDictUtils data. It runs at start, after each server check, and whenever onResume or
 * refreshDictList finds the shown state stale. Each row's tag holds its ExtendDictionary, and
 * later steps find rows by that tag's key. Downloads run as ExtDictUpdateAsyncTask through
 * AsyncTaskManager, and the manual update tracks its outstanding tasks in countUpdate and
 * isUpdating so its finish toast shows once.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.List;

import jp.obdanor.simeji.AsyncTaskManager;
import jp.obdanor.simeji.cloudservices.DictDetailActivity;
import jp.obdanor.simeji.extdic.ExtDictCheckAsyncTask;
import jp.obdanor.simeji.extdic.ExtDictUpdateAsyncTask;
import jp.obdanor.simeji.extdic.ExtendDictUtils;
import jp.obdanor.simeji.extdic.ExtendDictionary;
import jp.obdanor.simeji.newsetting.SettingTopView;
import jp.obdanor.simeji.newsetting.SimejiPreferenceActivity;

public class SettingExtDictActivity extends SimejiPreferenceActivity {
    /**
     * Extra name under which the detail screen returns the dictionary key; onActivityResult reads
     * it.
     */
    public static final String DETAIL_DATA = "detail_data";
    /**
     * Request code for the detail screen; onActivityResult handles only this code, and only with
     * RESULT_OK.
     */
    public static final int REQUIRE_DETAIL = 100;
    /**
     * Preference key for automatic updates; the checkbox reads it with a default of true when
     * unset.
     */
    public static final String KEY_AUTO_UPDATE = "opt_extdict_autoupdate";
    public static final String KEY_UPDATE_ACTION = "opt_extdict_actionupdate";
    private LinearLayout lldicts, llsetting;
    /**
     * Badge view of the member-dictionary row, set only when the badge is shown, so the click
     * handler also uses it as the flag for dismissing the badge.
     */
    private View newBadge;
    /**
     * Language used for row names when the list was last built; onResume compares it with the
     * current one to spot a change.
     */
    private boolean isJpLang = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_ext_dictionary1);
        initTop(R.string.setting_clouddictionary, R.drawable.setting_icon_dictionary26);
        init();
        UserLog.addCount(398);
    }

    /**
     * 创建界面
     */
    private void init() {
        //顶部编辑按钮
        ImageView editView = (ImageView) ((SettingTopView) findViewById(R.id.top)).findViewById(R.id.setting_right_icon);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(SettingExtDictActivity.this, SettingExtDictDeleteActivity.class);
                startActivity(it);
            }
        });
        //词典列表标题
        View titleView = findViewById(R.id.title_view);
        ((TextView) titleView.findViewById(android.R.id.title)).setText(R.string.setting_extdict_dicts);

        //设置列表标题
        View settingTitleView = findViewById(R.id.update_title_view);
        ((TextView) settingTitleView.findViewById(android.R.id.title)).setText(R.string.setting_extdict_setting);

        //词典列表
        lldicts = (LinearLayout) findViewById(R.id.setting_extdict_list);
        //设置列表
        llsetting = (LinearLayout) findViewById(R.id.setting_extdict_settinglist);

        //是否是日语模式
        isJpLang = ExtendDictUtils.isJapanLang(this);

        // Order: both lists are first built from stored data, then the async server check rebuilds
        // the dictionary list when it finishes.
        initDictsList();
        initSettingList();
        //获取网络数据
        getDictListFromNet();
    }

    /**
     * Discards all rows and rebuilds them from getDictionaryList, adding the member-dictionary row
     * last. Null entries get no row. Downloaded dictionaries show a checkbox bound to their
     * selected flag, and the rest show a download button. Clicking a row body opens the detail
     * screen.
     */
    private void initDictsList() {
        final List<ExtendDictionary> dictlist = getDictionaryList();
        lldicts.removeAllViews();
        for (final ExtendDictionary cd : dictlist) {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_setting_extend_dictionary_item, null);
            final Holder final_holder = getHolder(view);
            if (cd != null) {
                final_holder.tvName.setText(isJpLang ? cd.getJpName() : cd.getEnName());
                final_holder.cbSelected.setChecked(cd.isSelected());
                String size = getString(R.string.setting_extdict_detail_size, cd.getSize());
                final_holder.tvTag.setVisibility(View.VISIBLE);
                final_holder.tvTag.setText(size);
                if (cd.isDownload()) {
                    final_holder.cbSelected.setVisibility(View.VISIBLE);
                    final_holder.btnOperate.setVisibility(View.GONE);
                } else {
                    final_holder.cbSelected.setVisibility(View.GONE);
                    final_holder.btnOperate.setVisibility(View.VISIBLE);
                    final_holder.btnOperate.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The button is swapped for the progress bar before the task starts,
                            // so it cannot start a second download while this one runs, and
                            // progress shows at once.
                            final_holder.btnOperate.setVisibility(View.GONE);
                            final_holder.llProgress.setVisibility(View.VISIBLE);
                            // Marks the dictionary as wanted before the task runs; the record is
                            // saved after the task is pushed.
                            cd.setNeedDown(true);
                            final ExtDictUpdateAsyncTask cdua = new ExtDictUpdateAsyncTask(SettingExtDictActivity.this, final_holder.progressBar, final_holder.tvProgress, new ExtDictUpdateAsyncTask.ICloudDictFinish() {
                                @Override
                                public void finish() {
                                    // Success is judged from the stored record reloaded by key,
                                    // not from the in-memory cd.
                                    ExtendDictionary ed = ExtendDictUtils.getExtDictionary(SettingExtDictActivity.this, cd.getKey());
                                    final_holder.llProgress.setVisibility(View.GONE);
                                    if (ed.isDownload()) {
                                        final_holder.cbSelected.setVisibility(View.VISIBLE);
                                        final_holder.cbSelected.setChecked(true);
                                    } else {
                                        // 加载失败
                                        final_holder.btnOperate.setVisibility(View.VISIBLE);
                                        Toast.makeText(SettingExtDictActivity.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
                                        getDictListFromNet();
                                    }
                                }
                            });
                            // The task is handed to AsyncTaskManager under a name built from the
                            // dictionary key, and execute runs from the callback passed with it.
                            AsyncTaskManager.getInstance().push("DownloadExtDict" + cd.getKey(), cdua, new AsyncTaskManager.IAsyncTaskExecute() {
                                @Override
                                public void run() {
                                    cdua.execute(cd);
                                }
                            });
                            ExtendDictUtils.saveExtDict(SettingExtDictActivity.this, cd);
                        }
                    });
                }
                // Registered after the setChecked call above, so building the row does not call
                // changeSelectedDict. Later toggles do, including setChecked(true) after a
                // download of an unselected dictionary.
                final_holder.cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        changeSelectedDict(cd, isChecked);
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDict(cd);
                    }
                });
                // The tag is how getListPosition, refreshDictList and onClickUpdate map rows back
                // to dictionaries.
                view.setTag(cd);
                lldicts.addView(view);
            }
        }

        // Fixed member-dictionary row: it has no tag, so every tag-based lookup skips it.
        View view = LayoutInflater.from(this).inflate(R.layout.view_setting_extend_dictionary_item, null);
        final Holder final_holder = getHolder(view);
        final_holder.tvName.setText(R.string.preference_menber_dictionary_title);
        final_holder.tvTag.setText(R.string.preference_menber_dictionary_summary);
        final_holder.btnOperate.setImageResource(R.drawable.setting_icon_cloudservices_2);
        if (SimejiPreference.isShowHighLevelDictNew(SettingExtDictActivity.this)) {
            newBadge = view.findViewById(R.id.news_badge);
            newBadge.setVisibility(View.VISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingExtDictActivity.this, DictDetailActivity.class);
                startActivity(intent);
                if (newBadge != null) {
                    SimejiPreference.dismissHighLevelDictNew(SettingExtDictActivity.this);
                    newBadge.setVisibility(View.GONE);
                }

            }
        });
        lldicts.addView(view);
    }

    /**
     * Keeps the rows when every stored dictionary still matches its row's tag on key, download
     * state and selection. The first dictionary with no row, an untagged row or a differing flag
     * rebuilds the whole list and ends the scan. Example: if the detail screen changed a
     * dictionary's selection, isSelected differs from the tag and the list is rebuilt.
     */
    private void refreshDictList() {
        List<ExtendDictionary> dictlist = getDictionaryList();
        for (ExtendDictionary ed : dictlist) {
            int loc = getListPosition(ed.getKey());
            if (loc < 0) {
                initDictsList();
                break;
            }

            ExtendDictionary tmp = (ExtendDictionary) lldicts.getChildAt(loc).getTag();
            if (tmp == null) {
                initDictsList();
                break;
            }

            if (tmp.isDownload() != ed.isDownload() || tmp.isSelected() != ed.isSelected()) {
                initDictsList();
                break;
            }
        }
    }


    /**
     * Builds the three settings rows fresh, after clearing the container.
     */
    private void initSettingList() {
        View auto_up = LayoutInflater.from(this).inflate(R.layout.setting_checkbox, null);
        View man_up = LayoutInflater.from(this).inflate(R.layout.setting_item, null);
        View about_guide = LayoutInflater.from(this).inflate(R.layout.setting_item, null);


        ((TextView) auto_up.findViewById(android.R.id.title)).setText(R.string.setting_extdict_autoupdate);
        ((TextView) auto_up.findViewById(android.R.id.summary)).setText(R.string.setting_extdict_autoupdate_summary);
        final CheckBox cb = (CheckBox) auto_up.findViewById(android.R.id.checkbox);
        cb.setChecked(SimejiPreference.getBooleanPreference(this, KEY_AUTO_UPDATE, true));
        ((TextView) man_up.findViewById(android.R.id.title)).setText(R.string.setting_extdict_update);
        ((TextView) man_up.findViewById(android.R.id.summary)).setText(R.string.setting_extdict_update_summary);
        ((ImageView) man_up.findViewById(android.R.id.icon)).setImageResource(R.drawable.activity_setting_extdictionary_renew_icon);

        ((TextView) about_guide.findViewById(android.R.id.title)).setText(R.string.setting_extdict_guide);
        ((TextView) about_guide.findViewById(android.R.id.summary)).setText(R.string.setting_extdict_guide_summary);
        ((ImageView) about_guide.findViewById(android.R.id.icon)).setImageResource(R.drawable.setting_mark_outside);

        // The whole row toggles the checkbox: the inverted value is saved first, then shown.
        auto_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = cb.isChecked();
                SimejiPreference.save(SettingExtDictActivity.this, KEY_AUTO_UPDATE, !flag);
                cb.setChecked(!flag);
            }
        });
        // Manual update first refreshes the list from the server, then checks the files.
        man_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLog.addCount(404);
                onClickCheckUpdate();
            }
        });
        about_guide.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                goAboutGuideUrl();
            }
        });

        llsetting.removeAllViews();
        llsetting.addView(auto_up);
        llsetting.addView(man_up);
        llsetting.addView(about_guide);
    }

    /**
     * Opens the detail screen for one dictionary by key; its result comes back through
     * onActivityResult with REQUIRE_DETAIL.
     */
    private void showDict(ExtendDictionary cd) {
        Intent it = new Intent();
        it.setClass(this, SettingExtDictDetailActivity.class);
        it.putExtra("key_ext_dictname", cd.getKey());
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(it, REQUIRE_DETAIL);
    }

    /**
     * Checks the server dictionary list in the background and rebuilds the rows when done; called
     * at start and after a failed download.
     */
    private void getDictListFromNet() {
        final ExtDictCheckAsyncTask edcat = new ExtDictCheckAsyncTask(this, new ExtDictCheckAsyncTask.IExtDictCheckFinish() {
            @Override
            public void finish() {
                initDictsList();
            }
        });
        AsyncTaskManager.getInstance().push("getDictListFromNet", edcat, new AsyncTaskManager.IAsyncTaskExecute() {
            @Override
            public void run() {
                edcat.execute();
            }
        });
    }

    /**
     * Same server check as getDictListFromNet, but after rebuilding the rows it starts
     * onClickUpdate, so the update loop reads the fresh rows and tags.
     */
    private void onClickCheckUpdate() {
        final ExtDictCheckAsyncTask edcat = new ExtDictCheckAsyncTask(this, new ExtDictCheckAsyncTask.IExtDictCheckFinish() {
            @Override
            public void finish() {
                initDictsList();
                onClickUpdate();
            }
        });
        AsyncTaskManager.getInstance().push("onClickCheckUpdate", edcat, new AsyncTaskManager.IAsyncTaskExecute() {
            @Override
            public void run() {
                edcat.execute();
            }
        });
    }


    /**
     * Opens the guide address from a string resource in an outside viewer; FLAG_ACTIVITY_NEW_TASK
     * starts it as a new task.
     */
    private void goAboutGuideUrl() {
        String url = getString(R.string.setting_extdict_guide_url);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Starts a download for each row whose tag is downloaded and selected but whose file, under a
     * fixed data directory path, fails the MD5 check. needupcount counts candidates, countUpdate
     * counts started tasks, and each task's finish calls setClickEnble. Example: three selected
     * downloaded dictionaries with one stale file give needupcount 3 and countUpdate 1, and the
     * toast shows when that task ends. With no stale file the toast shows at once, and with no
     * candidate no toast shows.
     */
    private void onClickUpdate() {
        // isUpdating blocks a second pass while earlier tasks still run; it clears when
        // countUpdate reaches zero.
        if (isUpdating) {
            return;
        }
        isUpdating = true;

        int needupcount = 0;//需要更新的词典数
        for (int i = 0; i < lldicts.getChildCount(); i++) {
            final ExtendDictionary cd = (ExtendDictionary) lldicts.getChildAt(i).getTag();
            if (cd != null && cd.isDownload() && cd.isSelected()) {
                needupcount++;
                if (!ExtendDictUtils.checkMd5(cd.getMd5(), "/data/data/com.talrabex.android.input.riyu/" + cd.getFilepath())) {
                    countUpdate++;
                    final Holder final_holder = getHolder(lldicts.getChildAt(i));
                    final_holder.btnOperate.setVisibility(View.GONE);
                    final_holder.llProgress.setVisibility(View.VISIBLE);
                    cd.setNeedDown(true);

                    final ExtDictUpdateAsyncTask cdua = new ExtDictUpdateAsyncTask(this, final_holder.progressBar, final_holder.tvProgress, new ExtDictUpdateAsyncTask.ICloudDictFinish() {
                        @Override
                        public void finish() {
                            ExtendDictionary ed = ExtendDictUtils.getExtDictionary(SettingExtDictActivity.this, cd.getKey());

                            final_holder.llProgress.setVisibility(View.GONE);
                            if (ed.isDownload()) {
                                final_holder.cbSelected.setVisibility(View.VISIBLE);
                                final_holder.cbSelected.setChecked(true);

                            } else {
                                // 加载失败
                                final_holder.btnOperate.setVisibility(View.VISIBLE);
                                getDictListFromNet();
                            }
                            setClickEnble();
                        }
                    });
                    AsyncTaskManager.getInstance().push("onClickUpdate" + cd.getKey(), cdua, new AsyncTaskManager.IAsyncTaskExecute() {
                        @Override
                        public void run() {
                            cdua.execute(cd);
                        }
                    });
                }
            }
        }
        // No task was started, so the guard is reset here, since no finish callback will do it.
        if (countUpdate <= 0) {
            countUpdate = 0;
            isUpdating = false;
            if (needupcount > 0) {
                toastFinish();
            }
        }
    }

    /**
     * Picks the message by whether internet access is enabled.
     */
    private void toastFinish() {
        if (BaiduSimeji.enableInternetAccess(getApplicationContext())) {
            Toast.makeText(SettingExtDictActivity.this, R.string.setting_clouddictionary_update_finish, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(SettingExtDictActivity.this, R.string.record_no_internet, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Number of onClickUpdate tasks not yet finished.
     */
    private int countUpdate = 0;
    private boolean isUpdating = false;

    /**
     * Called once per finished onClickUpdate task, on success or failure. The last one clears the
     * guard and shows the finish toast. The floor at zero keeps the count from going negative.
     */
    private void setClickEnble() {
        countUpdate--;
        if (countUpdate <= 0) {
            countUpdate = 0;
            isUpdating = false;
            toastFinish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A changed language alters every row name, so the list is rebuilt; otherwise only stale
        // state forces a rebuild.
        boolean jpLang = ExtendDictUtils.isJapanLang(this);
        if (jpLang != isJpLang) {
            isJpLang = jpLang;
            initDictsList();
        } else {
            refreshDictList();
        }
    }


    /**
     * Runs after the detail screen returns. Posting to a Handler made on this thread defers the
     * work to a later message on it. The work then finds the row by key. If the row exists and its
     * file fails the MD5 check, it downloads. If the file matches and the dictionary was
     * downloaded, it only shows the finish toast. A missing row does nothing.
     */
    private void startDownload(final String strname, final ExtendDictionary cd) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                int position = getListPosition(strname);
                // True when the dictionary was already downloaded, so the finish toast marks an
                // update; a first download shows no toast.
                final boolean isToast = cd.isDownload() ? true : false;
                if (position >= 0) {
                    if (!ExtendDictUtils.checkMd5(cd.getMd5(), "/data/data/com.talrabex.android.input.riyu/" + cd.getFilepath())) {
                        final Holder final_holder = getHolder(lldicts.getChildAt(position));
                        final_holder.btnOperate.setVisibility(View.GONE);
                        final_holder.llProgress.setVisibility(View.VISIBLE);
                        cd.setNeedDown(true);

                        final ExtDictUpdateAsyncTask cdua = new ExtDictUpdateAsyncTask(SettingExtDictActivity.this, final_holder.progressBar, final_holder.tvProgress, new ExtDictUpdateAsyncTask.ICloudDictFinish() {
                            @Override
                            public void finish() {
                                ExtendDictionary ed = ExtendDictUtils.getExtDictionary(SettingExtDictActivity.this, cd.getKey());
                                final_holder.llProgress.setVisibility(View.GONE);
                                if (ed.isDownload()) {
                                    final_holder.cbSelected.setVisibility(View.VISIBLE);
                                    final_holder.cbSelected.setChecked(true);
                                    if (isToast) {
                                        toastFinish();
                                    }
                                } else {
                                    // 加载失败
                                    final_holder.btnOperate.setVisibility(View.VISIBLE);
                                    Toast.makeText(SettingExtDictActivity.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
                                    getDictListFromNet();
                                }
                            }
                        });
                        AsyncTaskManager.getInstance().push("startDownload" + cd.getKey(), cdua, new AsyncTaskManager.IAsyncTaskExecute() {
                            @Override
                            public void run() {
                                cdua.execute(cd);
                            }
                        });

                    } else if (isToast) {
                        toastFinish();
                    }

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUIRE_DETAIL:
                    // data must carry DETAIL_DATA here; cd1 is the stored record for that key.
                    String strname = data.getStringExtra(DETAIL_DATA);
                    final ExtendDictionary cd1 = ExtendDictUtils.getExtDictionary(this, strname);

                    //如果返回改ExtendDictionary为isDownload状态，则直接他选择
                    if (!cd1.isSelected() && cd1.isDownload()) {
                        // A downloaded but unselected dictionary is just selected; otherwise the
                        // download path runs, which also refreshes a stale file.
                        changeSelectedDict(cd1, true);
                        break;
                    }
                    startDownload(strname, cd1);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns the index of the row whose tag has this key, or -1 for an empty key or no match.
     * Example: with rows A, B and the untagged member row, key B gives 1.
     */
    private int getListPosition(String key) {
        if (!TextUtils.isEmpty(key)) {
            int sum = lldicts.getChildCount();
            for (int i = 0; i < sum; i++) {
                ExtendDictionary ed = (ExtendDictionary) lldicts.getChildAt(i).getTag();
                // 会员词典条目没有tag
                if (ed != null && key.equals(ed.getKey())) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * 获得词典数据
     */
    private List<ExtendDictionary> getDictionaryList() {
        // Each read refreshes every dictionary's download flag from ExtendDictUtils.isDownload and
        // saves it, so the stored records follow that check.
        List<ExtendDictionary> cds = ExtendDictUtils.getExtDictList(this);
        for (ExtendDictionary cd : cds) {
            cd.setDownload(ExtendDictUtils.isDownload(cd));
            ExtendDictUtils.saveExtDict(this, cd);
        }
        return cds;
    }

    /**
     * 改变词典选择状态
     */
    private void changeSelectedDict(ExtendDictionary cd, boolean selected) {
        // Selection and the need-download flag move together, and the record is saved before
        // loadExtDict runs.
        cd.setSelected(selected);
        cd.setNeedDown(selected);
        ExtendDictUtils.saveExtDict(this, cd);
        ExtendDictUtils.loadExtDict(this);
    }

    /**
     * Looks up the row widgets by id on each call; nothing is cached on the view, so repeated
     * calls for one row return new holders over the same widgets.
     */
    public Holder getHolder(View view) {
        Holder holder = new Holder();
        holder.cbSelected = (CheckBox) view.findViewById(R.id.cbDicSelected);
        holder.tvName = (TextView) view.findViewById(R.id.tvDicName);
        holder.tvTag = (TextView) view.findViewById(R.id.tvDicSummary);
        holder.btnOperate = (ImageButton) view.findViewById(R.id.btnDicOperate);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.download_progress);
        holder.tvProgress = (TextView) view.findViewById(R.id.tv_download_status);
        holder.llProgress = (LinearLayout) view.findViewById(R.id.download_status_bar);
        return holder;
    }

    private class Holder {
        CheckBox cbSelected;
        TextView tvName;
        TextView tvTag;
        ImageButton btnOperate;
        ProgressBar progressBar;
        TextView tvProgress;
        LinearLayout llProgress;
    }

    public static interface ICloudDictItemClick {
        public void onClick(ExtendDictionary icd);
    }
}
