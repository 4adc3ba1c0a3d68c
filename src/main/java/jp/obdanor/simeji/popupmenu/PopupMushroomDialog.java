/*
 * Lists other installed apps that answer the mushroom intercept action, and lets the user launch
 * one from a popup. The constructor inflates the layout, then setupMushroom calls
 * loadMushroomItems to query the package manager, filter the matches and describe each one. It
 * then inflates one row per result into the container. Each row carries its MushroomApp as its
 * view tag, so the single onClick handler reads the tag, starts that app through the owning input
 * method service and closes the dialog.
 */
package jp.obdanor.simeji.popupmenu;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.mashup.AsciiArtActivity;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PopupMushroomDialog extends Dialog implements View.OnClickListener {

    private OpenWnnSimeji openWnn;
    private ViewGroup container;
    /**
     * Built only from the constructor and recreated on each load, so it is empty rather than null
     * when the query fails or matches nothing.
     */
    private List<MushroomApp> mushrooms;

    public PopupMushroomDialog(OpenWnnSimeji context) {
        super(context, R.style.popupSettingdialogNoTitleDialog);
        openWnn = context;

        setContentView(R.layout.popup_mushroom);
        container = (ViewGroup) findViewById(R.id.container);

        setupMushroom();
    }

    private void setupMushroom() {
        loadMushroomItems();
        LayoutInflater inflater = LayoutInflater.from(openWnn);
        if (mushrooms != null) {
            for (MushroomApp m : mushrooms) {
                // Passing the container as the parent with attachToRoot false gives the row layout
                // params suited to the container, while the explicit addView below attaches it.
                View view = inflater.inflate(R.layout.item_popup_mushroom, container, false);
                TextView labelTextView = (TextView) view.findViewById(R.id.label);
                labelTextView.setText(m.appName);
                ImageView icon = (ImageView) view.findViewById(R.id.icon);
                icon.setImageDrawable(m.icon);
                view.setTag(m);
                view.setOnClickListener(this);
                container.addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        MushroomApp m = (MushroomApp) v.getTag();
        // A view without a MushroomApp tag only dismisses the dialog.
        if (m != null) {
            m.start();
        }
        dismiss();
    }

    /**
     * A non-static inner class, so start can reach the outer dialog's openWnn.
     */
    private class MushroomApp {
        public String clazz;
        public String packageName;
        public String appName;
        public Drawable icon;

        public MushroomApp(String clazz, String packageName, String appName, Drawable icon) {
            this.clazz = clazz;
            this.packageName = packageName;
            this.appName = appName;
            this.icon = icon;
        }

        public void start() {
            openWnn.invokeMushroomDirect(clazz, packageName);
        }
    }

    private void loadMushroomItems() {
        // Reset before the query, so a failure below leaves an empty list and the dialog shows no
        // rows.
        mushrooms = new ArrayList<>();

        final PackageManager packman = getContext().getPackageManager();
        final List<ResolveInfo> list;
        try {
            list = packman.queryIntentActivities(
                    new Intent("com.talrabex.android.simeji.ACTION_INTERCEPT")
                            .addCategory("com.talrabex.android.simeji.REPLACE"),
                    PackageManager.GET_INTENT_FILTERS);
        } catch (Exception e) {
            // Any exception from the query is swallowed, and the popup simply has no entries.
            return;
        }
        final Iterator<ResolveInfo> ite = list.iterator();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        while (ite.hasNext()) {
            final ResolveInfo ri = ite.next();
            String label = ri.loadLabel(packman).toString();
            final String pack = ri.activityInfo.packageName;
            final String clazz = ri.activityInfo.name;
            // Skips the contact picker and this app's own ASCII art activity. The middle test
            // relies on && binding tighter than ||: an entry whose package or class contains the
            // excluded substring passes only when its opt-in boolean preference is true, and that
            // preference defaults to false.
            if (!clazz
                    .equals("jp.simeji.mushroom.contactpicker.ContactsMushroomActivity")
                    && (!pack.contains("justoneplanet") && !clazz.contains("justoneplanet")
                    || SimejiPreference.getBooleanPreference(getContext(), "key_mushroom_justoneplanet",
                    false))
                    && !clazz.equals(AsciiArtActivity.class.getCanonicalName())) {
                // Each class name doubles as a preference key, and a missing key counts as
                // enabled, so an app is hidden only when its key was explicitly stored as false.
                if (!sp.getBoolean(clazz, true)) {
                    continue;
                }
                Intent intent = new Intent();
                intent.setClassName(pack, clazz);
                Drawable icon;
                try {
                    // Falls back to the platform's default app icon when the activity can no
                    // longer be resolved.
                    icon = packman.getActivityIcon(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    icon = openWnn.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
                }
                mushrooms.add(new MushroomApp(clazz, pack, label, icon));
            }
        }
    }
}
