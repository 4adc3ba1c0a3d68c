/*
 * Builds a preference row that lists the installed activities answering the intercept action with
 * the replace category. Each activity gets its icon, its label and a checkbox that turns it on or
 * off. Each checkbox state is stored in the default shared preferences under the activity's class
 * name and defaults to on, and every change also sets a refresh flag through SimejiPreference.
 * init builds the view once and onCreateView caches it. When the contact picker activity is
 * present at version code 3 or higher, an extra row beneath it opens SyncContactsActivity, and the
 * shared syncContats field lets the checkbox listener show or hide that row.
 */
package jp.obdanor.simeji.newsetting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.mashup.AsciiArtActivity;
import com.talrabex.android.input.riyu.mashup.SyncContactsActivity;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.Iterator;
import java.util.List;

import jp.obdanor.ime.engine.BaiduImeEngine;

public class SimejiMushroomPreference extends Preference{
	public final static String REPLACE_CATEGORY = "com.talrabex.android.simeji.REPLACE";
	public final static String ACTION_INTERCEPT = "com.talrabex.android.simeji.ACTION_INTERCEPT";
	/**
	 * Extra row under the contact picker entry, set by init only when that entry is found with
	 * version code 3 or more; mChecked reads it to follow the picker's checkbox.
	 */
	private View syncContats;
	public final static String CLAZZ_CONTACTER_PICKER = "jp.simeji.mushroom.contactpicker.ContactsMushroomActivity";
	public SimejiMushroomPreference(Context context) {
		super(context);
	}
	
	public SimejiMushroomPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private View view = null;
	@Override
	protected View onCreateView(ViewGroup parent) {
		// Built only on the first call and returned as-is afterwards, so the installed activities
		// are queried once per preference instance.
		if(view == null){
			view = init();
		}
		return view;
	}
	/**
	 * One listener shared by all item checkboxes; each box's tag holds its activity class name,
	 * which is also the preference key.
	 */
	private CompoundButton.OnCheckedChangeListener mChecked = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Context context = getContext();
			if(context != null){
				String clazz = (String)buttonView.getTag();
				if(clazz.equals("key_app_recommendation_feature") && !isChecked){
					UserLog.addCount(274);
				}
				SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
				e.putBoolean(clazz, isChecked);
				e.commit();
				// Set on every toggle, including toggles fired by setChecked while init restores
				// the stored states.
				SimejiPreference.save(context, "key_isbehind_refresh", true);
				if(syncContats != null && clazz.equals(CLAZZ_CONTACTER_PICKER)){
					if(isChecked){
						syncContats.setVisibility(View.VISIBLE);
					}else{
						syncContats.setVisibility(View.GONE);
					}
					// The environment is reset only when the contact picker's checkbox changes.
					BaiduImeEngine.setEnvironment();
				}
			}
		}
	};
	
	private LinearLayout init(){
		final Context context = getContext();
		final LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		final PackageManager packman = context.getPackageManager();
		Intent it = new Intent(ACTION_INTERCEPT);
		it.addCategory(REPLACE_CATEGORY);
		List<ResolveInfo> list = packman.queryIntentActivities(it, PackageManager.GET_INTENT_FILTERS);
		Iterator<ResolveInfo> ite =  list.iterator();
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		while (ite.hasNext()) {
			final ResolveInfo ri = ite.next();
			CharSequence label = ri.loadLabel(packman);
			String pack = ri.activityInfo.packageName;
			String clazz = ri.activityInfo.name;
			// An entry whose package or class name contains this substring is skipped unless
			// key_mushroom_justoneplanet is true (default false); AsciiArtActivity is always
			// skipped.
			if ((pack.contains("justoneplanet") || clazz.contains("justoneplanet"))
					&& !SimejiPreference.getBooleanPreference(context, "key_mushroom_justoneplanet", false)) {
				continue;
			} else if (clazz.equals(AsciiArtActivity.class.getCanonicalName())) {
				continue;// AsciiArtActivity不显示
			}
			Intent intent1 =new Intent();
			intent1.setClassName(pack, clazz);
			Drawable iconDraw;
			// If the activity cannot be resolved, the system default app icon is used instead.
			try {
				iconDraw = packman.getActivityIcon(intent1);
				
			} catch (PackageManager.NameNotFoundException e) {
			    iconDraw = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
			}
			LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.setting_mushroom_item, null);
			ImageView icon = (ImageView) ll.findViewById(R.id.setting_mushroom_item_icon);
			icon.setImageDrawable(iconDraw);
			TextView name = (TextView) ll.findViewById(R.id.setting_mushroom_item_name);
			name.setText(label);
			final CheckBox cb = (CheckBox) ll.findViewById(R.id.setting_mushroom_item_cb);
			cb.setTag(clazz);
			// The listener is attached before setChecked, so restoring the stored value fires it
			// whenever that value differs from the box's inflated state, which writes the same key
			// back.
			cb.setOnCheckedChangeListener(mChecked);
			// A missing key defaults to true, so an activity that has never been toggled shows as
			// on.
			final boolean checked = sp.getBoolean(clazz, true);
			cb.setChecked(checked);
			// A tap anywhere on the row flips the box, which goes through mChecked just like a
			// direct tap.
			ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cb.setChecked(!cb.isChecked());
				}
			});
			
			if(clazz.equals(CLAZZ_CONTACTER_PICKER)){
				// Stays -1 if the package lookup fails, which fails the check below. For example,
				// version code 2 keeps the plain row, while 3 wraps the row in a vertical layout
				// with the sync row beneath it.
				int versinCode = -1;
				try {
					versinCode = packman.getPackageInfo(pack, 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if(versinCode >= 3){
					LinearLayout linearLayout = new LinearLayout(getContext());
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					linearLayout.addView(ll);
					ll = linearLayout;
					syncContats = (LinearLayout)inflater.inflate(R.layout.setting_mushroom_item, null);
					syncContats.findViewById(R.id.setting_mushroom_item_icon).setVisibility(View.INVISIBLE);
					syncContats.findViewById(R.id.setting_mushroom_item_cb).setVisibility(View.GONE);
					((TextView)syncContats.findViewById(R.id.setting_mushroom_item_name)).setText(R.string.preference_item_name);
					syncContats.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							UserLog.addCount(865);
							context.startActivity(SyncContactsActivity.newIntent(context));
						}
					});
					// The sync row starts visible or hidden to match the picker's stored checkbox
					// state.
					if(checked) syncContats.setVisibility(View.VISIBLE);
					else syncContats.setVisibility(View.GONE);
					linearLayout.addView(syncContats);
				}
			}
			ll.setLayoutParams(new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			body.addView(ll);
		}
		return body;
	}
}
