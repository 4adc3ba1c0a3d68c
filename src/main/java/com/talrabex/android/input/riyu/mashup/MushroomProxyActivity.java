/*
 * Sits between the input method and external plug-in activities. onCreate reads the text to
 * replace and the intent's categories, then shows a chooser dialog of matching activities,
 * launches one directly, or finishes. Activities are found by querying the package manager for a
 * fixed action and category. The adapters filter them and rank them by a per-class pick count kept
 * in default shared preferences. The plug-in's returned text is stored under replace_key or
 * candidate_key; on cancel, back or no match, the original text is written back under replace_key.
 * Destroying the activity without a saved result asks the running OpenWnnSimeji instance to clear
 * its pending mushroom and candy state.
 */
package com.talrabex.android.input.riyu.mashup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public final class MushroomProxyActivity extends Activity {
    /**
     * Intent extra names for the package and class of the target activity; onCreate reads them
     * only on the REPLACE_DIRECT path.
     */
    public static final String MUSHROOM_PACK = "mushroom_pack";
    public static final String MUSHROOM_CLASS = "mushroom_class";
    private View mBase;
    private AlertDialog mMushroomDialog;
    /**
     * Appended to an activity class name to form the preference key for that activity's pick
     * count, so class a.B is counted under a.B_val.
     */
    private static final String VALUE_SUFFIX = "_val";
    /**
     * Text the plug-in is asked to replace. onCreate turns a missing or empty value into "", so it
     * can always be forwarded and saved back.
     */
    private String mMushroomValue;

    /**
     * Set only after a plug-in result has been saved; onDestroy reads it to decide whether to
     * clear the input method's pending state.
     */
    private boolean mResultOK = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simeji_mushroom_proxy);

        mBase = findViewById(R.id.mushroom_ll);
        final Intent it = getIntent();
        mMushroomValue = it.getStringExtra("replace_key");
        Logging.V(MushroomProxyActivity.class, "receive replace value:" + mMushroomValue);
        // A missing or empty extra becomes "", so later saves write an empty string rather than
        // null.
        if (mMushroomValue == null || mMushroomValue.length() <= 0) {
            mMushroomValue = "";
        }

        // Categories are tested in this order, so an intent carrying several takes only the first
        // matching branch. With no categories, or none of the four, nothing is launched or saved
        // here.
        final Set<String> set = it.getCategories();
        if (set != null) {
            if (set.contains("com.talrabex.android.simeji.CANDIDATES")) {
                startCandy();
            } else if (set.contains("com.talrabex.android.simeji.REPLACE_DIRECT")) {
                // Direct mode skips the package query and launches the activity named by the
                // extras. If either extra is missing, startMushroomActivity returns without
                // launching.
                final Intent intent = new Intent("com.talrabex.android.simeji.ACTION_INTERCEPT");
                intent.addCategory("com.talrabex.android.simeji.REPLACE");
                startMushroomActivity(it.getStringExtra(MUSHROOM_PACK), it.getStringExtra(MUSHROOM_CLASS), intent);
            } else if (set.contains("com.talrabex.android.simeji.REPLACE")) {
                final Intent intent = new Intent("com.talrabex.android.simeji.ACTION_INTERCEPT");
                intent.addCategory("com.talrabex.android.simeji.REPLACE");
                startMashup(intent);
            } else if (set.contains("com.talrabex.android.simeji.REPLACE_ALL")) {
                final Intent intent = new Intent("com.talrabex.android.simeji.ACTION_INTERCEPT");
                intent.addCategory("com.talrabex.android.simeji.REPLACE_ALL");
                // REPLACE_ALL also forwards the calling package name and the editor metadata
                // bundle to the plug-in.
                final String pack = it.getStringExtra("package");
                intent.putExtra("package", pack);
                final Bundle editorMeta = it.getBundleExtra("editor_meta");
                intent.putExtra("editor_meta", editorMeta);
                startMashup(intent);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the activity's
        // window.
        if (mMushroomDialog != null && mMushroomDialog.isShowing()) {
            mMushroomDialog.dismiss();
        }
        // Every exit without a saved plug-in result (cancel, back, no match or a non-OK result)
        // clears the pending state in the input method, if an instance is running.
        if (!mResultOK) {
            final OpenWnnSimeji wnn = OpenWnnSimeji.getInstance(MushroomProxyActivity.this);
            if (wnn != null) {
                wnn.clearMushroomAndCandy();
            }
        }
    }

    /**
     * Builds a chooser of all activities for ACTION_INTERCEPT with the REPLACE category.
     * Cancelling it, or pressing the cancel button, writes back the original text and finishes.
     */
    private void startMashup0() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(final DialogInterface dialog) {
                Logging.D("onCancel");
                dialog.dismiss();
                saveAndFinish();
            }

        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                Logging.D("onNegative");
                dialog.dismiss();
                saveAndFinish();
            }
        });
        builder.setIcon(R.drawable.mushroom_icon);
        final CharSequence title = getString(R.string.mushroom_label);
        builder.setTitle(title);

        final Intent it = new Intent("com.talrabex.android.simeji.ACTION_INTERCEPT");
        it.addCategory("com.talrabex.android.simeji.REPLACE");

        // MushroomList
        final PackageManager packman = getPackageManager();
        final List<ResolveInfo> list = packman.queryIntentActivities(it,
                PackageManager.GET_INTENT_FILTERS);
        final MushroomListAdapter adapter = new MushroomListAdapter(this, packman, list, it);
        if (adapter.isEnable()) {
            builder.setAdapter(adapter, null);
        } else {
            saveAndFinish();
        }
        mMushroomDialog = builder.create();
        mMushroomDialog.show();
    }

    /**
     * Shows a cancellable list dialog backed by the given adapter. setAdapter gets no listener
     * because each row's own click listener calls the adapter's clickItem. An empty adapter saves
     * the original text and finishes without showing anything.
     */
    private void startSelection(Intent it, int titleId, int iconId, IconTextListAdapter adapter) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                Logging.D("onCancel");
                dialog.dismiss();
                saveAndFinish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                Logging.D("onNegative");
                dialog.dismiss();
                saveAndFinish();
            }
        });

        builder.setIcon(iconId);
        final CharSequence title = getString(titleId);
        builder.setTitle(title);

        if (adapter.isEnable()) {
            builder.setAdapter(adapter, null);
            mMushroomDialog = builder.create();
            mMushroomDialog.show();
        } else {
            saveAndFinish();
        }
    }

    /**
     * Picks a path by how many activities survive the adapter's filtering. Several open the
     * chooser; exactly one is launched at once, with no dialog and no change to its pick count;
     * none writes back the original text and finishes. For example, two resolved activities, one
     * of them switched off in preferences, leave a count of 1, so the remaining one starts
     * directly.
     */
    private void startMashup(Intent it) {
        final PackageManager packman = getPackageManager();
        final List<ResolveInfo> list = packman.queryIntentActivities(it,
                PackageManager.GET_INTENT_FILTERS);
        if (list.size() == 0) {
            saveAndFinish();
        } else {
            MushroomListAdapter adapter = new MushroomListAdapter(this, packman, list, it);
            if (1 < adapter.getCount()) {
                startSelection(it, R.string.mushroom_label, R.drawable.mushroom_icon, adapter);
            } else if (1 == adapter.getCount()) {
                final MushroomItem item = adapter.getContent(0);
                if (item != null) {
                    startMushroomActivity(item.pack, item.clazz, it);
                }
            } else if (adapter.getCount() == 0) {
                saveAndFinish();
            }
        }
    }

    /**
     * Same flow as startMashup, but for candidate providers, and a single match still opens the
     * chooser instead of launching directly.
     */
    private void startCandy() {
        final Intent it = new Intent("com.talrabex.android.simeji.ACTION_INJECTION");
        it.addCategory("com.talrabex.android.simeji.CANDIDATES");
        final PackageManager packman = getPackageManager();
        final List<ResolveInfo> list = packman.queryIntentActivities(it,
                PackageManager.GET_INTENT_FILTERS);
        if (list.size() == 0) {
            saveAndFinish();
        } else {
            final CandyListAdapter adapter = new CandyListAdapter(this, packman, list);
            if (adapter.getCount() > 0) {
                startSelection(it, R.string.candy_label, R.drawable.candy_icon48, adapter);
            } else if (adapter.getCount() == 0) {
                saveAndFinish();
            }
        }
    }

    /**
     * Sets the given intent's target to pack/clazz, adds the current text and starts it for a
     * result. The caller's intent object itself is changed. A null package or class is ignored. An
     * activity that cannot be found is only logged, and this activity stays open.
     */
    public void startMushroomActivity(final String pack, final String clazz,
            final Intent addcation) {
        if (pack == null || clazz == null) {
            return;
        }
        final Intent it = addcation;

        it.setClassName(pack, clazz);
        // input value
        it.putExtra("replace_key", mMushroomValue);

        try {
            startActivityForResult(it, OpenWnnSimeji.START_MASHROOM_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Logging.D(e.getMessage());
        }
    }

    /**
     * Candidate activities get a fresh ACTION_INJECTION intent carrying the given message as
     * replace_key; the chooser passes "".
     */
    private void startCandyActivity(final String pack, final String clazz,
            final String msg) {
        final Intent it = new Intent("com.talrabex.android.simeji.ACTION_INJECTION");
        it.setClassName(pack, clazz);
        it.addCategory("com.talrabex.android.simeji.CANDIDATES");
        it.putExtra("replace_key", msg);

        startActivityForResult(it, OpenWnnSimeji.START_CANDY_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A mushroom result saves a non-empty replace_key and finishes at once. A candy result
        // saves a non-empty candidate_key and finishes 300 ms later. Any non-OK result code writes
        // back the original text and finishes.
        if (resultCode == RESULT_OK) {
            if (requestCode == OpenWnnSimeji.START_MASHROOM_REQUEST_CODE) {
                if (data != null) {
                    final String replace = data.getStringExtra("replace_key");
                    if (replace != null && replace.length() > 0) {
                        saveData("replace_key", replace);
                        setResult(RESULT_OK);
                        // Must be set before finish(), so that onDestroy sees the success and
                        // leaves the input method's state alone.
                        mResultOK = true;
                        finish();
                    }
                }
            } else if (requestCode == OpenWnnSimeji.START_CANDY_REQUEST_CODE) {
                final String candidates = data != null ? data.getStringExtra("candidate_key") : null;
                if (candidates != null && candidates.length() > 0) {
                    saveData("candidate_key", candidates);
                    // finish after a short delay
                    mBase.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            mResultOK = true;
                            finish();
                        }
                    }, 300L);
                }
            }
        } else {
            saveAndFinish();
        }
    }

    /**
     * Shared exit for cancel, back and no-match cases: the untouched original text goes back under
     * replace_key before the activity closes.
     */
    private void saveAndFinish() {
        saveData("replace_key", mMushroomValue);
        finish();
    }

    /**
     * commit() writes synchronously, so the value is stored before the caller goes on to finish().
     */
    private void saveData(String key, final String data) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = pref.edit();
        Logging.I(MushroomProxyActivity.class, "saveData", new String[]{data});
        editor.putString(key, data);
        editor.commit();
        Logging.D("--replace:" + data);
    }

    /**
     * Appends the separator ":s-m-j:" after every entry, the last one included, and stores the
     * result under candidate_key. For example, {"a","b"} is stored as "a:s-m-j:b:s-m-j:".
     */
    private void saveData(String[] datas) {
        final StringBuilder sb = new StringBuilder();
        final int len = datas.length;
        for (int i = 0; i < len; i++) {
            sb.append(datas[i]).append(":s-m-j:");
        }
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString("candidate_key", sb.toString());
        editor.commit();
        Logging.V(MushroomProxyActivity.class, "saveData", sb.toString());
    }

    /**
     * Back writes back the original text and finishes, and still passes the event on to the
     * superclass.
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveData("replace_key", mMushroomValue);
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * One chooser row: the resolved activity's label, package, class and icon, plus the stored
     * pick count used for ordering.
     */
    private class MushroomItem {
        public final String label;
        public final String pack;
        public final String clazz;
        public final Drawable icon;
        public final int value;

        public MushroomItem(String label, String pack, String clazz, Drawable icon, int value) {
            this.label = label;
            this.pack = pack;
            this.clazz = clazz;
            this.icon = icon;
            this.value = value;
        }
    }

    /**
     * Base adapter for both choosers. The constructor filters and sorts the resolved activities
     * once, so the list stays fixed for the adapter's lifetime. Subclasses decide what a row click
     * does.
     */
    private abstract class IconTextListAdapter extends BaseAdapter {
        protected final Context mContext;
        protected final ArrayList<MushroomItem> mContents;
        private LayoutInflater mInflater;

        public IconTextListAdapter(final Context context, final PackageManager packman,
                final List<ResolveInfo> list) {
            super();
            mContext = context;
            mContents = new ArrayList<MushroomItem>();
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            for (final ResolveInfo ri : list) {
                final String label = ri.loadLabel(packman).toString();
                final String pack = ri.activityInfo.packageName;
                final String clazz = ri.activityInfo.name;
                // skip for justoneplanet if key_mushroom_justoneplanet not true
                if ((pack.contains("justoneplanet") || clazz.contains("justoneplanet"))
                        && !SimejiPreference.getBooleanPreference(context,
                                "key_mushroom_justoneplanet", false)) {
                    continue;
                }
                // skip AsciiArtActivity
                if (clazz.equals(AsciiArtActivity.class.getCanonicalName())) {
                    continue;
                }
                // Each activity can be hidden by a boolean preference keyed by its class name; a
                // missing key counts as enabled.
                final boolean checked = sp.getBoolean(clazz, true);
                if (!checked) {
                    continue;
                }
                int value = 0;
                // Pick count stored under <class>_val, or 0 if the activity has never been picked.
                value = sp.getInt(clazz + VALUE_SUFFIX, 0);
                Drawable icon = null;
                final Intent intent = new Intent();
                intent.setClassName(pack, clazz);
                // Uses the platform's default app icon when the activity cannot be resolved by
                // name.
                try {
                    icon = packman.getActivityIcon(intent);
                } catch (final PackageManager.NameNotFoundException e) {
                    icon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
                }
                final MushroomItem item = new MushroomItem(label, pack, clazz, icon, value);

                mContents.add(item);
            }

            // Sorts by pick count, highest first. Collections.sort is stable, so equal counts keep
            // the package manager's order; for example, counts 3, 7, 0 become 7, 3, 0.
            Collections.sort(mContents, new Comparator<MushroomItem>() {
                @Override
                public int compare(MushroomItem o1, MushroomItem o2) {
                    return o2.value - o1.value;
                }
            });
        }

        @Override
        public int getCount() {
            return mContents.size();
        }

        @Override
        public Object getItem(int position) {
            return mContents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is offered, so the content and listeners are set again
            // on every call.
            final View v = convertView == null ? mInflater.inflate(
                    R.layout.mushroom_list_item, parent, false) : convertView;
            final MushroomItem item = mContents.get(position);
            // Activity を呼び出す
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setBackgroundResource(android.R.drawable.list_selector_background);
                    clickItem(item);
                }
            };
            v.setOnClickListener(click);

            final ImageView iv = (ImageView) v.findViewById(R.id.mushroom_icon);
            iv.setImageDrawable(item.icon);
            iv.setOnClickListener(click);

            final TextView tv = (TextView) v.findViewById(R.id.mushroom_label);
            tv.setText(item.label);
            tv.setOnClickListener(click);

            // onFocus状態を有効にする
            v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        v.setBackgroundResource(android.R.drawable.list_selector_background);
                    } else {
                        v.setBackgroundColor(0x00FFFFFF);
                    }
                    // Padding is applied again after each background change, because setting a
                    // background drawable can replace the view's padding.
                    v.setPadding(8, 8, 8, 8);
                }
            });
            return v;
        }

        /**
         * True when at least one activity survived filtering; callers check this before showing
         * the dialog.
         */
        public boolean isEnable() {
            return mContents.size() > 0;
        }

        /**
         * Returns null for an index at or past the end instead of throwing.
         */
        public MushroomItem getContent(int index) {
            return index < mContents.size() ? mContents.get(index) : null;

        }

        protected abstract void clickItem(MushroomItem item);
    }

    /**
     * Chooser for replace plug-ins. It keeps the query intent, so the chosen activity is launched
     * with the same action, categories and extras.
     */
    private class MushroomListAdapter extends IconTextListAdapter {
        final Intent it;

        public MushroomListAdapter(Context context, PackageManager packman,
                final List<ResolveInfo> list, Intent it) {
            super(context, packman, list);
            this.it = it;
        }

        @Override
        protected void clickItem(MushroomItem item) {
            if (mMushroomDialog != null) {
                mMushroomDialog.dismiss();
            }
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            int value = item.value + 1;
            edit.putInt(item.clazz + VALUE_SUFFIX, value);
            edit.commit();
            startMushroomActivity(item.pack, item.clazz, it);
        }
    }

    /**
     * Chooser for candidate providers; picks here do not change the stored ordering counts.
     */
    private class CandyListAdapter extends IconTextListAdapter {

        public CandyListAdapter(Context context, PackageManager packman, List<ResolveInfo> list) {
            super(context, packman, list);
        }

        @Override
        protected void clickItem(MushroomItem item) {
            if (mMushroomDialog != null) {
                mMushroomDialog.dismiss();
            }
            startCandyActivity(item.pack, item.clazz, "");
        }
    }
}
