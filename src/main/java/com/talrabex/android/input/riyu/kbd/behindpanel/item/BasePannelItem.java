/*
 * Base for behind-panel items. It holds an icon, a label and a click count saved in the default
 * SharedPreferences under TAG_COUNT plus the badge key. It builds its view once and keeps it
 * through a weak reference. The badge view follows BadgeManager's count for the key. A click
 * increments and saves the count, hides a visible badge and removes its key, then calls the
 * listener. The item registers as a badge listener in getView and onPanelOpen, and unregisters in
 * onPanelclose.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel.item;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.kbd.behindpanel.BadgeManager;
import com.talrabex.android.input.riyu.kbd.behindpanel.IPannelItem;

import java.lang.ref.WeakReference;

public class BasePannelItem implements BadgeManager.IOnBadgeStatusChangedListener, IPannelItem {

   
    /**
     * Called after the click count is saved and any visible badge is cleared.
     */
    public interface OnBasePanneItemClickListener {
        void onClicked(BasePannelItem item);
    }

    private static final String TAG_COUNT = "TAG_COUNT";

    private Drawable icon;
    protected String label;
    /**
     * Loaded in the constructor and incremented once per click; getLauchCount returns it.
     */
    private int count;
    /**
     * Stored as the view's tag. Subclasses fill different subsets of these fields, so any of them
     * may be null.
     */
    public static  class ViewHolder {
        public ImageView icon;
        public TextView label;
        public Button btn;
        public View badge;
        public View adview;
    }

    /**
     * Without an explicit key it is the class's full name, so one key serves both the saved count
     * ("TAG_COUNT" plus that name) and the BadgeManager entry.
     */
    protected String badgeKey = null;
    private OnBasePanneItemClickListener listener = null;
    /**
     * Weak, so the view can be collected; every user checks get() for null, and getView inflates
     * again when it is.
     */
    protected WeakReference<View> viewRef = null;
    private Context context;
    
    public BasePannelItem(Context context, Drawable icon, String label, String key, OnBasePanneItemClickListener listener) {
        this.icon = icon;
        this.label = label;
        this.listener = listener;
        this.context = context;
        this.badgeKey = (null==key)?this.getClass().getName():key;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.count = prefs.getInt(TAG_COUNT + badgeKey, 0);
       
    }

    public BasePannelItem(Context context, Drawable icon, String label) {
        this(context, icon, label, null, null);
    }

    public BasePannelItem(Context context, Drawable icon, String label, String key) {
        this(context, icon, label, key, null);
    }

    public BasePannelItem setOnBasePanneItemClickListener(OnBasePanneItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * true maps to 1 and false to 0.
     */
    public BasePannelItem setBadge(boolean show) {
        return setBadge(show ? 1 : 0);
    }

    /**
     * Only updates BadgeManager; the badge view changes through onBadgeStatusChanged or the next
     * onPanelOpen or getView.
     */
    public BasePannelItem setBadge(int i) {

        BadgeManager.getInstance().put(badgeKey, i);

        return this;
    }

    public String getBadgeKey() {
        return badgeKey;
    }

    protected Context getContext() {
        return context;
    }
    
    protected WeakReference<View> getViewRef() {
        return viewRef;
    }

    protected class OnItemClickListener implements View.OnClickListener {
        public OnItemClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Counted and committed before the listener runs, so a click is saved even when no
            // listener is set.
            count++;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BasePannelItem.this.getContext());
            prefs.edit().putInt(TAG_COUNT + badgeKey, count).commit();
            if (viewRef != null && viewRef.get() != null) {

                ViewHolder holder = (ViewHolder) viewRef.get().getTag();
                // The key is removed from BadgeManager only when a badge was actually visible.
                if (holder.badge != null && holder.badge.getVisibility() == View.VISIBLE) {
                    holder.badge.setVisibility(View.GONE);
                    if (badgeKey != null) {
                        BadgeManager.getInstance().remove(badgeKey);
                    }
                }
            }
            if (listener != null) {
                listener.onClicked(BasePannelItem.this);
            }
        }

    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {

        View view;
        // convertView is ignored; the cached view is returned as long as it exists.
        if (viewRef != null && viewRef.get() != null) {
            view = viewRef.get();
        } else {
            ViewHolder holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.keyboard_behind_pannel_item,
                    parent, false);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.badge = view.findViewById(R.id.badge);
            holder.label = (TextView) view.findViewById(R.id.label);
            view.setTag(holder);

            BadgeManager.getInstance().registerOnBadgeStatusChangedListener(this);
            viewRef = new WeakReference<View>(view);

            holder.icon.setImageDrawable(icon);
            holder.label.setText(label);

            holder.badge.setBackgroundResource(R.drawable.newmark);
            // A count of 0 or less hides the badge.
            if (BadgeManager.getInstance().get(badgeKey) > 0) {
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                holder.badge.setVisibility(View.GONE);
            }

            view.setOnClickListener(new OnItemClickListener());
        }

        return view;
    }


    @Override
    public int getLauchCount() {
        return count;
    }

    /**
     * Syncs the badge with BadgeManager, covering changes made while the item was unregistered,
     * then registers again for later changes.
     */
    @Override
    public void onPanelOpen() {
        if (viewRef != null && viewRef.get() != null) {
            ViewHolder holder = (ViewHolder) viewRef.get().getTag();

            if (BadgeManager.getInstance().get(badgeKey) > 0) {
                if (holder.badge != null && holder.badge.getVisibility() != View.VISIBLE) {
                    holder.badge.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.badge != null && holder.badge.getVisibility() == View.VISIBLE) {
                    holder.badge.setVisibility(View.GONE);
                }
            }
        }
        BadgeManager.getInstance().registerOnBadgeStatusChangedListener(this);
    }

    @Override
    public void onPanelclose() {
        BadgeManager.getInstance().unregisterOnBadgeStatusChangedListener(this);
    }

    @Override
    public void onBadgeStatusChanged() {
        if (viewRef != null && viewRef.get() != null) {
            ViewHolder holder = (ViewHolder) viewRef.get().getTag();

            if (BadgeManager.getInstance().get(badgeKey) > 0) {
                if (holder.badge != null && holder.badge.getVisibility() != View.VISIBLE) {
                    holder.badge.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.badge != null && holder.badge.getVisibility() == View.VISIBLE) {
                    holder.badge.setVisibility(View.GONE);
                }
            }
        }
    }

    
   
}
