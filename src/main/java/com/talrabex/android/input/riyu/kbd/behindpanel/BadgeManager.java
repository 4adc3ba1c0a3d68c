/*
 * Keeps two kinds of badge state behind one eagerly created singleton. The first is in-memory
 * per-key counts, where every put or remove pushes a callback to the registered listeners. The
 * second is a set of push badge keys that is saved to preferences as one ';'-joined string and
 * read back in the constructor. Listeners are held only through weak references, so each caller
 * must keep its own strong reference for callbacks to keep arriving.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel;

import android.content.Context;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class BadgeManager {
    /**
     * Built when the class loads, so App.instance must already be set by then, because the
     * constructor reads preferences through it.
     */
    private static BadgeManager INSTANCE = new BadgeManager();
    private static final String KEY_PUSH_BADGES = "key_push_badges";
    private Set<String> pushBadgeSet = new HashSet<String>();
    private Map<String, Integer> badgeMap = new HashMap<String, Integer>();

    /**
     * Cleared references stay in this list and are skipped wherever it is walked.
     */
    private List<WeakReference<IOnBadgeStatusChangedListener>> listeners = new ArrayList<WeakReference<IOnBadgeStatusChangedListener>>();

    public static BadgeManager getInstance() {
        return INSTANCE;
    }

    private BadgeManager() {
        pushBadgeSet =  readPushBadgeSet();
    }

    public void registerOnBadgeStatusChangedListener(IOnBadgeStatusChangedListener listener) {
        // A listener that equals one already held is not added twice.
        if (!contains(listener)) {
            listeners.add(new WeakReference<IOnBadgeStatusChangedListener>(listener));
        }
    }

    private boolean contains(IOnBadgeStatusChangedListener listener) {
        for (WeakReference<IOnBadgeStatusChangedListener> ref : listeners) {
            IOnBadgeStatusChangedListener l = ref.get();
            if (l != null && l.equals(listener)) {
                return true;
            }
        }
        return false;
    }

    public void unregisterOnBadgeStatusChangedListener(IOnBadgeStatusChangedListener listener) {
        for (WeakReference<IOnBadgeStatusChangedListener> ref : listeners) {
            IOnBadgeStatusChangedListener l = ref.get();
            if (l != null && l.equals(listener)) {
                // The break is required, because removing from the list while its for-each loop
                // continued would throw ConcurrentModificationException.
                listeners.remove(ref);
                break;
            }
        }
    }

    public void put(String key, int count) {
        badgeMap.put(key, count);
        notifyDataChanged();
    }

    /**
     * An unknown key reads as 0, the same as a key that was never put.
     */
    public int get(String key) {
        Integer count = badgeMap.get(key);
        if (count == null) {
            count = 0;
        }
        return count;
    }

    public void remove(String key) {
        badgeMap.remove(key);
        notifyDataChanged();
    }

    /**
     * Adds up the counts of all keys; for example {"a": 2, "b": 3} gives 5.
     */
    public int getBadgeSum() {
        int sum = 0;
        for (Integer value : badgeMap.values()) {
            sum += value;
        }
        return sum;
    }

    private void notifyDataChanged() {
        for (WeakReference<IOnBadgeStatusChangedListener> ref : listeners) {
            IOnBadgeStatusChangedListener l = ref.get();
            if (l != null) {
                l.onBadgeStatusChanged();
            }
        }
    }

    /**
     * Expects a JSON array of objects, each with an "id". If parsing fails partway, ids read
     * before the failure stay in memory, but nothing is saved.
     */
    public void addPushBadges(Context context, String newValue) {
        try {
            JSONArray json = new JSONArray(newValue);
            for (int i = 0; i < json.length(); i++) {
                String key = json.getJSONObject(i).getString("id");
                pushBadgeSet.add(key);
                // This key also sets the skin red-point flag in preferences.
                if ("gallery_icon".equals(key)) {
                    SimejiPreference.save(context, "key_skin_red_point_first", true);
                }
            }
            savePushBadgeSet();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isFromBadge(String badgeKey) {
        return pushBadgeSet.contains(badgeKey);
    }

    public void removePushBadge(String badgeKey) {
        // Writes to preferences only when the key was actually present.
        if (pushBadgeSet.remove(badgeKey)) {
            savePushBadgeSet();
        }
    }

    // Persists the push badge keys as a ';'-separated list, or clears the preference when empty
    private void savePushBadgeSet() {
        if (pushBadgeSet != null && pushBadgeSet.size() != 0) {
            StringBuilder sb = new StringBuilder();
            for (String k : pushBadgeSet) {
                sb.append(k).append(";");
            }
            SimejiPreference.save(App.instance.getApplicationContext(), KEY_PUSH_BADGES,
                    sb.substring(0, sb.length() - 1));
        } else {
            SimejiPreference.remove(App.instance.getApplicationContext(), KEY_PUSH_BADGES);
        }
    }

    private Set<String> readPushBadgeSet() {
        Set<String> set = new HashSet<String>();
        String key = SimejiPreference.getPreference(App.instance.getApplicationContext(), KEY_PUSH_BADGES,
                null);
        if (key != null) {
            // For example "a;b" becomes {a, b}, so a key containing ';' would come back split into
            // parts.
            String[] splite = key.split(";");
            for (String s : splite) {
                set.add(s);
            }
        }
        return set;
    }

    public interface IOnBadgeStatusChangedListener {
        public void onBadgeStatusChanged();
    }
}
